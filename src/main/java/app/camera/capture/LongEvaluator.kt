/*
 * Interpolates Long animator values linearly, taking nulls as 0: start 0, end 1000 and fraction
 * 0.25 give 250.
 */
package app.camera.capture

import android.animation.TypeEvaluator

object LongEvaluator : TypeEvaluator<Long> {
    override fun evaluate(fraction: Float, startValue: Long?, endValue: Long?): Long? {
        val start = startValue ?: 0L
        val end = endValue ?: 0L

        val delta = (end - start) * fraction + start
        return delta.toLong()
    }
}
