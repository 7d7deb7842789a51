package com.galravex.rtc.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text with an icon (room number, online count): the icon is the layout's drawableStart /
 * drawableLeft.
 */
class ImageTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs)
