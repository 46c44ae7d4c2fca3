/*
 * Extension helpers that animate views and progress bars. fadeOut and fadeIn each keep one
 * module-level AlphaAnimation shared by every view, so starting a fade cancels the last fade of
 * that kind, even one running on another view. translateView and animateAlpha use ObjectAnimator
 * with a single target value, so each starts from the view's current property value.
 */
package com.calsavik.sharkweather.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar

private var fadeOutAnimation: AlphaAnimation? = null

private var fadeInAnimation: AlphaAnimation? = null

fun View.fadeOut(durationMillis: Int) {
    // A negative duration does nothing, and any running fade is left alone.
    if (durationMillis < 0) return
    fadeOutAnimation?.cancel()
    fadeOutAnimation = AlphaAnimation(1f, 0f)
    fadeOutAnimation?.apply {
        duration = durationMillis.toLong()
        // fillAfter keeps the final alpha once the animation ends.
        fillAfter = true
    }
    startAnimation(fadeOutAnimation)
}

fun View.fadeIn(durationMillis: Int) {
    if (durationMillis < 0) return
    fadeInAnimation?.cancel()
    fadeInAnimation = AlphaAnimation(0f, 1f)
    fadeInAnimation?.apply {
        duration = durationMillis.toLong()
        fillAfter = true
    }
    startAnimation(fadeInAnimation)
}
/**
 * 平移动画
 */
fun View.translateView(
    translateX: Float,
    translateY: Float,
    duration: Long=200,
    listener: Animator.AnimatorListener?=null
){
    // The view is made visible before it moves, so a hidden view can slide into place.
    visibility = View.VISIBLE
    val transX = ObjectAnimator.ofFloat(
        this,
        "translationX",
        translateX
    )
    val transY = ObjectAnimator.ofFloat(
        this,
        "translationY",
        translateY
    )
    val animSet = AnimatorSet().apply {
        setDuration(duration)
        setInterpolator(DecelerateInterpolator())
        playTogether(transX, transY)
        listener?.let {
            addListener(it)
        }
    }
    animSet.start()
}
/**
 * 进度条更新动画
 */
fun ProgressBar.animateProgress(target: Int, duration: Long = 300) {
    // Progress only moves forward: with progress 60 and target 40 nothing happens, while target 80
    // animates from 60 to 80.
    if(this.progress>target) return
    ObjectAnimator.ofInt(this, "progress", this.progress, target).apply {
        this.duration = duration
        this.interpolator = DecelerateInterpolator()
        this.start()
    }
}
/**
 * 透明动画
 */
fun View.animateAlpha(alpha: Float, duration: Long, listener: Animator.AnimatorListener?=null) {
    ObjectAnimator.ofFloat(this, "alpha", alpha).apply {
        this.duration = duration
        this.interpolator = DecelerateInterpolator()
        listener?.let { addListener(it) }
        // The animator is stored in the view's tag, replacing any earlier tag, so callers can
        // reach the running animation.
        this@animateAlpha.tag=this
        this.start()
    }
}
