/*
 * A clickable entrance view for the "meal" task. It inflates its layout through the base class and
 * sets a click listener on the container. A requesting flag guards against repeat clicks and is
 * cleared only from the callback given to doTask. Child views looked up by id are kept in a map
 * that is created on first use.
 */
package com.tt.ug.luckycat.game

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bytedance.ug.luckycat_pangle_sdk.R

class MealAllowanceEntrance @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): BaseEntranceView(context, attrs) {
    private lateinit var containerView : View
    private var requesting = false
    private var viewCache : HashMap<Int, View>? = null

    override fun getLayoutId(): Int {
        return R.layout.luckcat_meal_allowance_entrance
    }

    override fun onViewInit(view: View) {
        containerView = findViewById(R.id.container)
        containerView.setOnClickListener(MealClickListener())
    }

    override fun findCachedView(id: Int): View? {
        val cached = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        return cached[id] ?: findViewById<View>(id).also { cached[id] = it }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    inner class MealClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (isClickBlocked()) return
            // Drops clicks while an earlier doTask call has not yet invoked its callback.
            if (requesting) return

            requesting = true
            doTask("meal") {
                requesting = false
            }
            EventReporter.reportEvent("do_task_click", "task_name" to "meal")
        }

    }
}
