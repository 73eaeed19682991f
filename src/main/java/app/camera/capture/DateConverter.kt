/*
 * Formats animated millisecond values with the given SimpleDateFormat for an animator, and a null
 * value is formatted as 0.
 */
package app.camera.capture

import android.animation.TypeConverter
import java.text.SimpleDateFormat

class DateConverter(private val dateFormat: SimpleDateFormat, fromClass: Class<Long>, toClass: Class<String>) : TypeConverter<Long, String>(fromClass, toClass) {
    override fun convert(value: Long?): String? {
        return dateFormat.format(value ?: 0L)
    }
}
