/*
 * Slides a set of views off screen and back by animating their translation, each view in its own
 * direction. showMenu animates them in and schedules a Timer that hides them after
 * menuShowMaxLongTime. State for each view lives in view tags: whether an animation is running,
 * whether the view is shown, and the cached slide distance. The Timer fires on a background
 * thread, so all animation work is posted to the activity's UI thread.
 */
package cn.com.zalrifen.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View

import cn.com.zalrifen.utils.enums.MenuHiddenDirect

import java.util.Timer
import java.util.TimerTask

/**
 *
 * desc 根据Translation ,多个控件动画一起滑动隐藏及显示
 *
 */
class HiddenOrShowMenu(
    private val activity: Activity,
    private val views: Array<View>,
    private val menuHiddenDirects: Array<MenuHiddenDirect>,
    menuDefaultShow: Boolean = true,//默认是否显示，不支持false
    private val animatorDuring: Long = 500,//动画时长
    private val menuShowMaxLongTime: Long = 5 * 1000//展示时间
) {

    private val screenW = UtilsPic.getScreenWAH(activity)[0]
    private val screenH = UtilsPic.getScreenWAH(activity)[1]

    /**
     * Constructing with menuDefaultShow false throws. Every view starts tagged as idle and shown,
     * and the later isShow comparisons rely on those tags.
     */
    init {
        if (!menuDefaultShow) {
            throw  IllegalArgumentException("not surpport menuDefaultShow=false")
        }
        //默认显示，是否正在执行动画,动画时不做处理
        views.forEach {
            it.setTag(R.id.tag_animator_doing, false)
            it.setTag(R.id.tag_animator_isShow, menuDefaultShow)
        }
    }

    /**
     * Pending auto-hide timer; null when none is scheduled.
     */
    private var timer: Timer? = null

    /**
     * Any earlier countdown is cancelled first, so only the latest showMenu call decides when the
     * views hide.
     */
    private fun startHiddenMenuTimer() {
        stop()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                hiddenMenu()
            }
        }, menuShowMaxLongTime)
    }

    /**
     * Cancels only the pending auto-hide; animations already running carry on.
     */
    fun stop(){
        timer?.cancel()
        timer = null
    }

    fun showMenu() {
        // Restarting the countdown here means each call extends the time the menu stays visible.
        startHiddenMenuTimer()
        startViewsAnimator(true)
    }

    private fun hiddenMenu() {
        startViewsAnimator(false)
    }

    private fun startViewsAnimator(isShow: Boolean) {
        // The arrays are checked on every call, not at construction, so a mismatch throws only
        // when views are first shown or hidden, possibly on the timer thread.
        if (views.size != menuHiddenDirects.size) {
            throw IllegalArgumentException("views.size != menuHiddenDirects.size")
        }

        activity.runOnUiThread {
            views.forEachIndexed { index, v ->
                val isMenuShow = v.getTag(R.id.tag_animator_isShow) as Boolean
                ELog.i("menuAnimator", "isMenuShow:$isMenuShow,isShow:$isShow")
                // Views already in the requested state are skipped, so showMenu while shown only
                // restarts the timer.
                if (isMenuShow != isShow)
                    this.menuAnimator(v, isShow, menuHiddenDirects[index])
            }
        }
    }

    private fun menuAnimator(
        v: View, isShow: Boolean, menuHiddenDirect: MenuHiddenDirect,
        duration: Long = animatorDuring
    ) {

        val tag = v.getTag(R.id.tag_animator_doing) as Boolean
        ELog.i("menuAnimator", "tag:$tag")
        // A view in mid-animation drops new requests rather than queueing them, because its shown
        // tag changes only when the running animation ends.
        if (tag) {
            return
        }
        v.setTag(R.id.tag_animator_doing, true)

        // When showing, the direction is reversed so the view travels back the way it left.
        val hiddenDirect = getHiddenDirect(isShow, menuHiddenDirect)
        // a cached distance is reversed when showing; a freshly computed one is used as is
        val translation = v.getTag(R.id.tag_animator_move)?.let {
            if (isShow) -(it as Float) else it as Float
        } ?: run {
            // The distance takes the view just past the screen edge. For Bottom, a view with top
            // 1700 on a 1920-high screen moves +220 in Y. For Top, a view with bottom 150 moves
            // -150.
            val value = when (hiddenDirect) {
                MenuHiddenDirect.Top ->-v.bottom.toFloat()
                MenuHiddenDirect.Bottom -> screenH - v.top.toFloat()
                MenuHiddenDirect.Right -> screenW - v.left.toFloat()
                MenuHiddenDirect.Left -> -v.right.toFloat()
            }
            // Views start shown, so the first computation is always for a hide. The cached value
            // is therefore the hide distance, and a later show negates it.
            v.setTag(R.id.tag_animator_move, value)
            value
        }

        ELog.i(
            "menuAnimator", "isShow:$isShow,translation:$translation,menuDirect:$hiddenDirect," +
                    "v.translationY:${v.translationY},v.translationY + translation:${v.translationY + translation}"
        )

        val propertyName = when (hiddenDirect) {
            MenuHiddenDirect.Top, MenuHiddenDirect.Bottom -> "translationY"
            MenuHiddenDirect.Right, MenuHiddenDirect.Left -> "translationX"
        }

        val start = when (hiddenDirect) {
            MenuHiddenDirect.Top, MenuHiddenDirect.Bottom -> v.translationY
            MenuHiddenDirect.Right, MenuHiddenDirect.Left -> v.translationX
        }

        // start and end both read the current translation, so the view animates from where it is
        // to that value plus the distance. For example, translationY 0 with distance 220 animates
        // 0 to 220, and the next show animates 220 to 0.
        val end = when (hiddenDirect) {
            MenuHiddenDirect.Top, MenuHiddenDirect.Bottom -> v.translationY
            MenuHiddenDirect.Right, MenuHiddenDirect.Left -> v.translationX
        }

        ObjectAnimator.ofFloat(
            v,
            propertyName,
            start,
            end + translation
        ).apply {
            setDuration(duration)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Only when the animation ends is the view marked idle and its new shown state
                    // recorded.
                    v.setTag(R.id.tag_animator_doing, false)
                    v.setTag(R.id.tag_animator_isShow, isShow)
                }
            })
            start()
        }
    }

    /**
     * Maps the configured hide direction to the direction of travel: unchanged when hiding,
     * opposite when showing.
     */
    private fun getHiddenDirect(isShow: Boolean, menuDirect: MenuHiddenDirect): MenuHiddenDirect {
        return if (!isShow) menuDirect
        else when (menuDirect) {
            MenuHiddenDirect.Bottom -> MenuHiddenDirect.Top
            MenuHiddenDirect.Top -> MenuHiddenDirect.Bottom
            MenuHiddenDirect.Right -> MenuHiddenDirect.Left
            MenuHiddenDirect.Left -> MenuHiddenDirect.Right
        }
    }
}
