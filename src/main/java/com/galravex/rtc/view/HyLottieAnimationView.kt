package com.galravex.rtc.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView

/**
 * Stand-in for a Lottie animation view: no Lottie library is used. It is a plain ImageView that
 * shows its layout's src; loadLocal cannot render the JSON animation it is given and pulses the
 * image instead.
 */
class HyLottieAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    fun loadLocal(assetPath: String) {
        playAnimation()
    }

    fun playAnimation() {
        startAnimation(AlphaAnimation(1f, 0.3f).apply {
            duration = 500
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        })
    }

    fun cancelAnimation() {
        clearAnimation()
    }

    companion object {
        const val IMAGE_FOLDER = "lottie/"
    }
}
