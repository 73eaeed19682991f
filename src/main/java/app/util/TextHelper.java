/*
 * Stateless static helpers, mostly building strings from literals, numbers and objects either in
 * fresh StringBuilders or by appending to a caller's builder, which stays modified afterwards.
 * Others log with the tag passed last, fill maps and lists, fail a future's completer, move a
 * ByteBuffer's position, scale numbers linearly, format epoch times and attach a click listener on
 * the camera activity. No field is shared, so calls need no particular order.
 */
package app.util;

import android.net.Uri;
import android.util.JsonReader;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.SurfaceCombination;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.CameraViewState;

import com.anythink.basead.ui.BannerAdView;
import com.anythink.expressad.foundation.g.n_2;
import com.galmelor.memorycamera.activity.MainCameraActivity;
import com.google.android.exoplayer2.Format;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty1;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import unnamed.CameraControlClickListener;

public class TextHelper {
    /**
     * Mutates the caller's builder and returns all of its text, not only the three parts: a
     * builder holding "x" given "a", "b", "c" returns "xabc".
     */
    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    /**
     * Appends the char instead of passing it to the constructor, since new StringBuilder('a')
     * would pick the int-capacity constructor and start empty.
     */
    public static StringBuilder builderOfChar(char value) {
        return new StringBuilder().append(value);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder().append(text);
    }

    public static StringBuilder builderOfIntBetween(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    /**
     * Resolves the ID by name and type in the view's own package at run time; getIdentifier yields
     * 0 when no such resource exists.
     */
    public static View findAdViewById(BannerAdView bannerAdView, String name, String type) {
        return bannerAdView.findViewById(bannerAdView.getResources().getIdentifier(name, type, bannerAdView.getContext().getPackageName()));
    }

    public static StringBuilder builderOfTwoInts(String prefix, int first, String middle, int second, String suffix) {
        return new StringBuilder().append(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static StringBuilder builderOfLongBetween(String prefix, long value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder builderOfTwo(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }

    public static StringBuilder builderOfThree(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    // Moves the builder's text into the buffer and starts a new builder.
    public static StringBuilder flushToBuffer(StringBuilder builder, String first, String second, StringBuffer buffer, String next) {
        // Example: builder "ab", first "c", second "d", next "e" puts "abcd" into buffer and
        // returns a builder holding "e"; the old builder keeps "abcd".
        builder.append(first);
        builder.append(second);
        buffer.append(builder.toString());
        return new StringBuilder(next);
    }

    public static KProperty1 propertyReference(Class owner, String name, String signature, int flags) {
        return Reflection.property1(new PropertyReference1Impl(owner, name, signature, flags));
    }

    /**
     * Ints are autoboxed to Integer and puts run in argument order, so if firstKey equals thirdKey
     * the map keeps thirdValue.
     */
    public static void putFour(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey, int thirdValue, String thirdKey, int fourthValue, String fourthKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        map.put(thirdKey, thirdValue);
        map.put(fourthKey, fourthValue);
    }

    /**
     * Adds config to list, then returns a fresh config of the given type and size that is not
     * itself added.
     */
    public static SurfaceConfig addAndCreateConfig(List list, SurfaceConfig config, SurfaceConfig.ConfigType type, SurfaceConfig.ConfigSize size) {
        list.add(config);
        return SurfaceConfig.create(type, size);
    }

    public static void appendClassName(Class cls, StringBuilder builder, String suffix) {
        builder.append(cls.getName());
        builder.append(suffix);
    }

    /**
     * Tag comes last, unlike Log.d; the int follows message, so ("count=", 5, tag) logs "count=5".
     */
    public static void logDebugWithInt(String message, int value, String tag) {
        Log.d(tag, message + value);
    }

    public static void logWarnWithInt(String message, int value, String tag) {
        Log.w(tag, message + value);
    }

    /**
     * Completes the future exceptionally with an OperationCanceledException carrying message, so
     * its listeners see a cancellation failure instead of a value.
     */
    public static void failWith(String message, CallbackToFutureAdapter.Completer completer) {
        completer.setException(new CameraControl.OperationCanceledException(message));
    }

    public static void logWarnConcat(String message, String detail, String tag) {
        Log.w(tag, message + detail);
    }

    /**
     * Appends the throwable's message, written as "null" when getMessage returns null, then passes
     * tag and the whole builder text to n_2.a.
     */
    public static void logThrowableMessage(Throwable e, StringBuilder builder, String tag) {
        builder.append(e.getMessage());
        n_2.a(tag, builder.toString());
    }

    /**
     * The cast binds the call to Buffer.position(int) rather than the ByteBuffer override that
     * only Java 9 and later provide. Example: position 4, count 6 gives 10; a result past the
     * limit or below zero throws IllegalArgumentException.
     */
    public static void skipBytes(ByteBuffer buffer, int count) {
        ((Buffer) buffer).position(buffer.position() + count);
    }

    /**
     * Maps value linearly: subtract origin, scale, then shift; (5, 1, 2, 3) gives (5-1)*2+3 = 11.
     */
    public static float scaleAndShift(float value, float origin, float scale, float offset) {
        return (value - origin) * scale + offset;
    }

    /**
     * The Boolean is passed with message to Intrinsics.checkNotNullExpressionValue before
     * unboxing; a null reaching the return would throw NullPointerException.
     */
    public static boolean getCheckedFlag(Flags.BooleanFlagField flag, int flags, String message) {
        Boolean value = flag.get(flags);
        Intrinsics.checkNotNullExpressionValue(value, message);
        return value;
    }

    /**
     * Multiplies before dividing, then truncates toward zero: (7, 3, 2, 1) gives 21/2 = 10, plus 1
     * = 11; (-7, 3, 2, 1) gives -9. A zero denominator throws ArithmeticException; a large product
     * overflows int.
     */
    public static int scaleInt(int value, int numerator, int denominator, int offset) {
        return value * numerator / denominator + offset;
    }

    /**
     * Both lists receive their item; the returned combination is new and not yet added.
     */
    public static SurfaceCombination addAndCreateCombination(List configs, SurfaceConfig config, ArrayList combinations, SurfaceCombination combination) {
        configs.add(config);
        combinations.add(combination);
        return new SurfaceCombination();
    }

    /**
     * time is milliseconds since the epoch; SimpleDateFormat holds mutable state, so one format
     * must not serve several threads at once.
     */
    public static String formatDate(long time, SimpleDateFormat format) {
        return format.format(new Date(time));
    }

    public static Format.Builder newBuilderWithId(int id) {
        Format.Builder builder = new Format.Builder();
        builder.setId(id);
        return builder;
    }

    /**
     * nextName throws IllegalStateException unless the reader sits at a property name, and
     * consumes it so the next read gets the value.
     */
    public static String nextJsonName(JsonReader jsonReader) throws IOException {
        String nextName = jsonReader.nextName();
        nextName.hashCode();
        return nextName;
    }

    /**
     * setOnClickListener replaces any earlier listener on the view; the returned value is the
     * activity's getBinding result.
     */
    public static CameraViewState bindClickListener(int action, MainCameraActivity activity, TextView view) {
        view.setOnClickListener(new CameraControlClickListener(action, activity));
        return activity.getBinding();
    }

    /**
     * Appends a leading space and the toString of the view, adapter, layout manager and context;
     * an unset one prints "null".
     */
    public static String appendRecyclerLabel(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:" + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return builder.toString();
    }

    /**
     * capacity only presizes: ("id", 12) gives "id12" for any non-negative capacity; a negative
     * one throws NegativeArraySizeException.
     */
    public static String concatWithCapacity(int capacity, String text, int value) {
        return new StringBuilder(capacity).append(text).append(value).toString();
    }

    public static String appendClassNameAndGet(Class cls, StringBuilder builder) {
        builder.append(cls.getName());
        return builder.toString();
    }

    public static String appendClassNameWithSuffix(Class cls, StringBuilder builder, String suffix) {
        builder.append(cls.getName());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The simple name is written twice around middle: String with ", " and ")" appends "String,
     * String)"; anonymous classes have an empty simple name.
     */
    public static String appendSimpleNames(Class cls, StringBuilder builder, String middle, String suffix) {
        builder.append(cls.getSimpleName());
        builder.append(middle);
        builder.append(cls.getSimpleName());
        builder.append(suffix);
        return builder.toString();
    }

    public static String concatInt(String text, int value) {
        return text + value;
    }

    public static String concatIntBetween(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Concatenation runs left to right from a String, so the ints are printed, not summed: ("a",
     * 1, "b", 2) gives "a1b2".
     */
    public static String concatTwoInts(String prefix, int first, String middle, int second) {
        return prefix + first + middle + second;
    }

    public static String concatTwoIntsWithSuffix(String prefix, int first, String middle, int second, String suffix) {
        return prefix + first + middle + second + suffix;
    }

    public static String concatLong(String text, long value) {
        return text + value;
    }

    public static String concatLongBetween(String prefix, long value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatUri(String text, Uri uri) {
        return text + uri;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatObject(String text, Object value) {
        return text + value;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatType(String text, Type type) {
        return text + type;
    }

    /**
     * append(char) writes the character itself, not its code: (12, '%') appends "12%".
     */
    public static String appendIntChar(StringBuilder builder, int value, char suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendIntString(StringBuilder builder, int value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The replacement is the builder's full text, including earlier content, and replaceAll treats
     * '$' and '\' in it specially. Example: empty builder, 3, "a{n}b", regex \{n\} gives "a3b".
     */
    public static String replaceWithInt(StringBuilder builder, int value, String text, String regex) {
        builder.append(value);
        return text.replaceAll(regex, builder.toString());
    }

    public static String appendObjectString(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendTwo(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
