package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * 红包弹窗没有展示的原因
 */
enum class Reason {
    /** 之前已经弹过 */
    DONE_BEFORE,
    /** 没有可用的 Activity */
    NO_ACTIVITY
}
