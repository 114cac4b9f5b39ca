/*
 * Shows the treasure chest task entrance and keeps its label in one of three states: done for
 * today, claimable, or an HH:MM:SS countdown. On init and on each refresh it fetches the
 * "treasure" task, and every result goes through handleRewardData, which picks the state from
 * cur_time and next_time. A click claims the task and feeds the claim result through the same
 * handler. isCountingDown is set by the countdown's ticks and blocks both clicks and refresh.
 * isRequesting is set before a claim and cleared only in its result callback.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.ug.luckycat_pangle_sdk.R
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * The entrance view of the current cycle of opening chests.
 *
 * @constructor Create empty Treasure box entrance
 */
class TreasureChestEntrance @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseEntranceView(context, attrs) {

    private lateinit var containerView: View
    private lateinit var taskEntranceTv: TextView
    private lateinit var taskEntranceIcon: ImageView

    private val textTaskDone: String by lazy {
        context.getString(R.string.task_treasure_chest_done)
    }

    private var isCountingDown = false
    /**
     * True from just before claimTask until its result callback runs, so repeated clicks during
     * that time only show a toast.
     */
    private var isRequesting = false

    override fun getLayoutId(): Int {
        return R.layout.luckcat_open_treasure_chest_entrance
    }

    override fun onViewInit(view: View) {
        containerView = findViewById(R.id.container)
        taskEntranceTv = findViewById(R.id.tv_task_entrance)
        taskEntranceIcon = findViewById(R.id.iv_task_entrance)

        fetchTask(
            taskName = "treasure",
            onResult = { handleRewardData(it) }
        )

        containerView.setOnClickListener {
            if (isCountingDown) {
                return@setOnClickListener
            }

            if(isRequesting){
                // The toast is chosen by the label now shown: the done label gets the
                // wait-for-tomorrow message, and any other label gets the wait-for-countdown
                // message.
                if(taskEntranceTv.text == textTaskDone){
                    showToast(
                        context.getString(R.string.task_treasure_chest_toast_waiting_tomorrow)
                    )
                }else{
                    showToast(
                        context.getString(R.string.task_treasure_chest_toast_waiting_count)
                    )
                }
                return@setOnClickListener
            }
            isRequesting = true
            claimTask(
                taskName = "treasure",
                onResult = {
                    handleRewardData(it)
                    isRequesting = false
                }
            )

            // Reported only for clicks that pass both guards and start a claim.
            reportEvent("do_task_click", "task_name" to "treasure")
        }
    }

    override fun refresh() {
        // Skipping the fetch here keeps a second countdown timer from starting while one is
        // already ticking.
        if (isCountingDown) {
            return
        }
        fetchTask(
            taskName = "treasure",
            onResult = { handleRewardData(it) }
        )
    }

    /**
     * Processing box status data
     *
     * @param data
     */
    private fun handleRewardData(data: JSONObject) {
        try {
            // Both values are epoch seconds, scaled to milliseconds for formatting below; a
            // missing key throws and lands in the catch.
            val curTime = data.getLong("cur_time")
            val nextTime = data.getLong("next_time")

            // The day boundary comes from the device's default time zone, not from the locale.
            val simpleDateFormat =
                SimpleDateFormat("yyyyMMdd", Locale.CHINA)
            val curTimeDayStr =
                simpleDateFormat.format(curTime * 1000)
            val nextTimeDayStr =
                simpleDateFormat.format(nextTime * 1000)


            // When next_time falls on a later calendar day than cur_time, the chest is done for
            // today and no timer starts.
            if (curTimeDayStr != nextTimeDayStr) {
                setText(textTaskDone)
                return
            }
            // Example: cur_time 1000 and next_time 4725 give a diff of 3725 s, so the timer runs
            // for 3,725,000 ms; a diff of 0 or 1 shows the claimable label.
            val diff = nextTime - curTime
            if (diff > 1L) {
                TreasureCountDownTimer(diff * 1000L, 1000L).start()
            } else {
                setText(context.getString(R.string.task_treasure_chest))
            }
        } catch (e: Exception) {
            // On failure the label keeps its previous text.
            Logger.error("An exception occurred on process reward data." )
        }
    }

    private fun setText(text: String) {
        taskEntranceTv.text = text
    }


    /**
     * Countdown packet timer.
     *
     * @property millisInFuture The number of millis in the future from the call
     *   to [.start] until the countdown is done and [.onFinish]
     *   is called.
     * @property countDownInterval Not used; [.onTick] is always called once a second.
     * @constructor
     */
    private inner class TreasureCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, 1000L) {

        override fun onTick(millisUntilFinished: Long) {
            // Set on every tick, so the flag stays true for the whole countdown.
            isCountingDown = true
            // Example: 3,725,000 ms gives countTime 3725, so hour 1, minute 2 and second 5, shown
            // as "01:02:05"; hours of 100 or more print in full.
            val countTime = millisUntilFinished / 1000
            val hour = countTime / 3600
            val minute = countTime % 3600 / 60
            val second = countTime % 3600 % 60
            val hourStr = if (hour < 10) "0$hour" else hour.toString()
            val minuteStr = if (minute < 10) "0$minute" else minute.toString()
            val secondStr = if (second < 10) "0$second" else second.toString()
            val countTimeText = "$hourStr:$minuteStr:$secondStr"

            setText(countTimeText)
        }

        override fun onFinish() {
            // Restores the claimable label without fetching again.
            isCountingDown = false
            setText(context.getString(R.string.task_treasure_chest))
        }
    }
}
