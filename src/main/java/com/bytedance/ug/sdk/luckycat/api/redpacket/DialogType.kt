/*
 * Identifies which dialog each IRedCallback event refers to.
 */
package com.bytedance.ug.sdk.luckycat.api.redpacket

/**
 * 红包流程中的弹窗：开红包、领取结果、提现结果
 */
enum class DialogType {
    RED_PACKET,
    RED_DONE,
    WITHDRAW
}
