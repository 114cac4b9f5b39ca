/*
 * Tracks whether the account binding report for the logged-in uid is in flight, and tells
 * registered listeners when it starts and ends. onAccountRefresh drives it: a logout or a uid of
 * zero or below resets all state and sends onBindEnd, while a new uid starts a report through
 * bindAccount. AccountBindCompleteCallback then records the result and sends onBindEnd. The state
 * lives in plain fields with no locking, and the report result comes back through
 * BindingCallbackSender's main-thread post.
 */
package com.tt.ug.luckycat.game

object AccountBindingManager {

    private const val TAG = "AccountBindingManager"
    /**
     * Zero means no user; onAccountRefresh compares the current uid with this to decide whether a
     * new report is needed.
     */
    private var userId: Long = 0
    private var binding: Boolean = false
    private var bindSucceeded: Boolean = false
    private val listeners = ArrayList<AccountBindingListener>()

    private object AccountBindCompleteCallback : (Boolean) -> Unit {
        override fun invoke(success: Boolean) {
            notifyBindFinished(success)
        }

        private fun notifyBindFinished(result: Boolean) {
            // bindSucceeded keeps the report result. binding clears whether the report succeeded or not.
            bindSucceeded = result
            binding = false
            Logger.debug(TAG, "onAccountRefresh binding finish, notify onBindEnd")
            for (listener in listeners) {
                listener.onBindEnd()
            }
        }
    }

    fun onAccountRefresh(login: Boolean) {
        if (!login || LuckyCatConfigManager.getInstance().uid <= 0) {
            userId = 0
            binding = false
            bindSucceeded = false
            Logger.debug(TAG, "onAccountRefresh not login, notify onBindEnd")
            for (listener in listeners) {
                listener.onBindEnd()
            }
            return
        }

        // The same uid as last time is skipped, so repeated refreshes send no second report, even
        // when the earlier one failed.
        if (userId == LuckyCatConfigManager.getInstance().uid) {
            return
        }

        userId = LuckyCatConfigManager.getInstance().uid
        bindSucceeded = false
        // binding stays true while the report is in flight. addListener uses it to replay
        // onBindStart to listeners that register late.
        binding = true
        Logger.debug(TAG, "onAccountRefresh login, notify onBindStart")
        for (listener in listeners) {
            listener.onBindStart()
        }
        bindAccount(AccountBindCompleteCallback)
    }

    private fun addListener(listener: AccountBindingListener) {
        if (binding) {
            listener.onBindStart()
        } else {
            listener.onBindEnd()
        }
        // A new listener first gets the current state replayed, then joins the list for later
        // events.
        listeners.add(listener)
    }

    private fun removeListener(listener: AccountBindingListener) {
        listeners.remove(listener)
    }

    fun bindAccount(callback: (Boolean) -> Unit) {
        // The key is the userId current at call time; the accountId echoed in the reply is
        // ignored.
        BindingCallbackSender.reportBinding(userId.toString()) { success, _ -> callback(success) }
    }
}
