package com.galravex.lib.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.ReplacementSpan
import com.galravex.lib.SDKContextHolder

/**
 * Builds styled text piece by piece: each append starts a piece, and the setters that follow style
 * that piece. create() returns the text built so far.
 */
class SpanUtils {

    private val builder = SpannableStringBuilder()
    private var start = 0

    fun append(text: CharSequence?): SpanUtils {
        start = builder.length
        builder.append(text ?: "")
        return this
    }

    fun setForegroundColor(color: Int): SpanUtils = setSpans(ForegroundColorSpan(color))

    // Sets each object as a span over the current piece (nothing for an empty piece).
    fun setSpans(vararg spans: Any): SpanUtils {
        if (start < builder.length) spans.forEach { builder.setSpan(it, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }

    // A blank piece `size` px wide.
    fun appendSpace(size: Int): SpanUtils = append(" ").setSpans(object : ReplacementSpan() {
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?) = size
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {}
    })

    // An image piece; align is a DynamicDrawableSpan.ALIGN_* value (2 = centre).
    fun appendImage(resId: Int, align: Int): SpanUtils =
        append("\uFFFC").setSpans(ImageSpan(SDKContextHolder.getContext(), resId, align))

    fun create(): SpannableStringBuilder = builder
}
