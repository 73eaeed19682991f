package com.text.span

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Builds styled text piece by piece; the builder itself is the text.
 */
class SpanBuilder : SpannableStringBuilder() {
    fun appendText(text: CharSequence) {
        append(text)
    }

    fun appendSpan(text: CharSequence, span: Any) {
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
