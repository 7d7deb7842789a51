/*
 * Loads a Lottie animation by asset path and plays it in an endless loop; loadLocal uses the path
 * exactly as passed and does not prepend IMAGE_FOLDER.
 */
package com.galravex.rtc.view

import android.content.Context
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * Lottie animation view that plays an animation from the assets, looping.
 */
class HyLottieAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs) {

    fun loadLocal(assetPath: String) {
        setAnimation(assetPath)
        repeatCount = LottieDrawable.INFINITE
        playAnimation()
    }

    companion object {
        const val IMAGE_FOLDER = "lottie/"
    }
}
