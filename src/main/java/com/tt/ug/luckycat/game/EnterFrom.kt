package com.tt.ug.luckycat.game

/**
 * Where a red packet flow was started; its name goes into the red packet events as "enter_from".
 * Not to be confused with [WithdrawManager.EnterFrom], which says where a withdraw started.
 */
enum class EnterFrom {
    /**
     * RedManager.init with autoShow.
     */
    SDK_INIT,

    /**
     * RedManager.tryShowRedPacket called by the host.
     */
    DEV_API,

    /**
     * luckycatShowRedPacket from a page, asking the server whether to show.
     */
    JSB_NORMAL,

    /**
     * luckycatShowRedPacket from a page with force set: shown without asking the server.
     */
    JSB_FORCE
}
