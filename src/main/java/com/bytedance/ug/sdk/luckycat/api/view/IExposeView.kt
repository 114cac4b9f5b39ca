/*
 * Holds one nullable event listener: the one-argument registerListener stores it, while the
 * argument-free overload sets it to null.
 */
package com.bytedance.ug.sdk.luckycat.api.view

interface IExposeView {

    var mEventListener: IEventListener?

    fun registerListener(eventListener: IEventListener) {
        mEventListener = eventListener
    }

    fun registerListener() {
        mEventListener = null
    }

}
