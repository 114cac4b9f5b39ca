/*
 * Builds a two-row sign-in progress display from a list of daily rewards and the index of today.
 * The constructor inflates the fixed layout, and bindDays then creates one item view per day. The
 * first half of the items goes into the top row and the rest into the bottom row in reverse order.
 * Each row gets a matching dot strip and progress bar, and a side view is coloured by whether
 * today lies beyond the top row. The last day's icon is scaled up once by GiftIconScaler at its
 * first pre-draw.
 */
package com.bytedance.ug.sdk.luckycat.impl.signin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bytedance.ug.luckycat_pangle_sdk.R
import com.tt.ug.luckycat.game.DayReward
import com.tt.ug.luckycat.game.ViewUtils

class SigninProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs) {

    /**
     * Copy of the rewards from the most recent bindDays call; the list's size decides which index
     * counts as the last (gift) day.
     */
    private val days = mutableListOf<DayReward>()
    /**
     * Stays -1 until bound, which matches no item index, so nothing is drawn as today and both
     * progress bars compute from zero.
     */
    private var todayIndex = -1

    init {
        // The layout is inflated without a parent, so its root layout params are dropped and
        // MATCH_PARENT is set here instead.
        addView(
            LayoutInflater.from(context).inflate(
                R.layout.pangrowth_luckycat_dialog_singnin_progress,
                null,
                false
            ), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        )
        // 关闭阴影
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_1)?.apply {
            outlineProvider = null
        }
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_2)?.apply {
            outlineProvider = null
        }
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_side)?.apply {
            outlineProvider = null
        }
    }

    /**
     * Row split example with 7 days: the top row gets 7 / 2 = 3 items (indices 0-2) and the bottom
     * row gets the remaining 4 (indices 3-6). With an empty list no items are built, both bars get
     * max 0, and the side view takes the non-highlight colour unless todayIndex exceeds 0.
     */
    fun bindDays(days: List<DayReward>, todayIndex: Int) {
        this.days.clear()
        this.days.addAll(days)
        this.todayIndex = todayIndex
        // view列表
        val allDayItemViews = mutableListOf<View>()

        this.days.forEachIndexed { index, dayReward ->
            val dayItemView = LayoutInflater.from(context).inflate(
                R.layout.pangrowth_luckycat_signin_day_item,
                null,
                false
            )
            dayItemView.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_amount)
                ?.apply {
                    text = dayReward.rewardAmount.toString()
                    setTextColor(if (index == this@SigninProgressView.todayIndex) Color.parseColor("#FF4242") else Color.parseColor(
                        "#8C655680"
                    ))
                }

            dayItemView.findViewById<View>(R.id.pangrowth_luckycat_signin_day_item_v_icon)
                ?.apply {
                    // The last-day check runs first, so if today is also the last day it keeps the
                    // gift icon rather than the today coin.
                    if (index == this@SigninProgressView.days.size - 1) {
                        background = this@SigninProgressView.context.getDrawable(R.drawable.pangrowth_luckycat_signin_icon_gift)
                        // 设置缩放属性
                        this@SigninProgressView.viewTreeObserver.addOnPreDrawListener(
                            GiftIconScaler(
                                this, index, this@SigninProgressView, this@SigninProgressView.todayIndex
                            )
                        )
                    } else {
                        if (index == this@SigninProgressView.todayIndex) {
                            background =
                                this@SigninProgressView.context.getDrawable(R.drawable.pangrowth_luckycat_signin_icon_coin_today)
                        } else {
                            background =
                                this@SigninProgressView.context.getDrawable(R.drawable.pangrowth_luckycat_signin_icon_coin)
                        }
                    }
                }

            dayItemView.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_day)
                ?.apply {
                    text =
                        if (index == this@SigninProgressView.todayIndex) "今日已签" else "${index + 1}天"
                    setTextColor(if (index == this@SigninProgressView.todayIndex) Color.parseColor("#FF4242") else Color.parseColor(
                        "#8C655680"
                    ))
                }

            allDayItemViews.add(dayItemView)
        }

        // 第一排view
        val firstDayItemViews = allDayItemViews.subList(0, allDayItemViews.size / 2)
        // The list is fetched without a null check, so this layout must contain this row id.
        val firstLine = findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_1)
        firstDayItemViews.forEachIndexed { index, view ->
            firstLine.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })

            // 添加进度条分段点
            val dotParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                gravity = Gravity.CENTER_VERTICAL
            }
            val dotView = LayoutInflater.from(context).inflate(
                R.layout.pangrowth_luckycat_signin_dot_item,
                null, false
            )
            // One equally weighted dot is added per item, so the dots line up with the day items
            // above them.
            findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_dot_1)?.addView(dotView, dotParams)

            // 前置
            view.bringToFront()

            // 对齐日期
            view.findViewById<TextView>(R.id.pangrowth_luckycat_signin_day_item_tv_day)
                ?.apply {
                    // 修饰最后一个
                    if (index == firstDayItemViews.size - 1 && index == this@SigninProgressView.todayIndex) {
                        // Only the top row's last item is shifted left by 9dp, and only when it is
                        // today; every other item is reset to 0 so a reused view keeps no offset.
                        translationX = -ViewUtils.dipToPx(this@SigninProgressView.context, 9f)
                    } else {
                        translationX = 0f
                    }
                }
        }
        // 设置第一排进度条
        findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_1)?.apply {
            // 一共有多少段
            max = firstDayItemViews.size * 10
            // 今日可以支持多少
            val todayProgress = (this@SigninProgressView.todayIndex + 1) * 10
            // 进度条多少
            if (todayProgress > max) {
                // Example with 3 top items: max = 30. With todayIndex 5, todayProgress = 60 > 30,
                // so the bar is full.
                progress = max
            } else {
                // 不超过最后一段
                progress = Math.min(todayProgress, (firstDayItemViews.size - 1) * 10 + 7)
            }
        }

        // 第二排view
        val secondDayItemViews = allDayItemViews.subList(
            allDayItemViews.size / 2,
            allDayItemViews.size
        ).reversed()
        // The bottom items are reversed, so the first bottom-row day sits at the right end.
        val secondLine = findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_2)
        // Unlike the top row, no date text offset is applied here.
        secondDayItemViews.forEach { view ->
            secondLine.addView(view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            })

            // 添加进度条分段点
            val dotParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
                gravity = Gravity.CENTER_VERTICAL
            }
            val dotView = LayoutInflater.from(context).inflate(
                R.layout.pangrowth_luckycat_signin_dot_item,
                null, false
            )
            findViewById<LinearLayout>(R.id.pangrowth_luckycat_signin_ll_dot_2)?.addView(dotView, dotParams)

            view.bringToFront()
        }
        // 设置进度条
        findViewById<ProgressBar>(R.id.pangrowth_luckycat_signin_pb_2)?.apply {
            // 一共有多少段
            max = secondDayItemViews.size
            // 今日截止
            progress = Math.max(this@SigninProgressView.todayIndex - (firstDayItemViews.size - 1), 0)
        }

        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = ViewUtils.dipToPx(context, 4f)

        // 设置侧边背景
        findViewById<View>(R.id.pangrowth_luckycat_signin_v_side).apply {
            // The highlight colour applies only when today is past the top row's last index, using
            // the same difference as the bottom bar's progress.
            if (this@SigninProgressView.todayIndex - (firstDayItemViews.size - 1) > 0) {
                gradientDrawable.setColor(Color.parseColor("#FF4242"))
                background = gradientDrawable
            } else {
                gradientDrawable.setColor(Color.parseColor("#FFE8CB"))
                background = gradientDrawable
            }
        }
    }

    /**
     * Pre-draw listener that enlarges the gift icon by 1.4 once the view has been measured, so its
     * width and height are known when the pivot is set.
     */
    class GiftIconScaler(
        private val view: View,
        private val index: Int,
        private val owner: SigninProgressView,
        private val todayIndex: Int
    ) : ViewTreeObserver.OnPreDrawListener {
        /**
         * The pivot is the bottom centre, so the icon grows upward and sideways. The listener
         * removes itself so the scale is set only once, and returning true lets the current frame
         * draw.
         */
        override fun onPreDraw(): Boolean {
            view.scaleX = 1.4f
            view.scaleY = 1.4f
            view.pivotX = view.width / 2f
            view.pivotY = view.height.toFloat()
            owner.viewTreeObserver.removeOnPreDrawListener(this)
            return true
        }
    }
}
