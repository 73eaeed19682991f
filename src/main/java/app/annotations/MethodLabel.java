/*
 * Declares a method-only annotation holding one optional string, empty by default, kept at run
 * time so reflection can read it.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented // 指示某一类型的注释将通过 javadoc 和类似的默认工具进行文档化
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD) // 注解可以用什么元素进行标注
public @interface MethodLabel {
    String value() default "";
}
