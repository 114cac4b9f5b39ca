package com.tt.ug.luckycat.game

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 红包发放主弹窗数据
 */
@Parcelize
data class RedPopupModel(
    val errNo: Int = 0,

    /**
     * 是否可以弹窗，默认值给true
     */
    val pop: Boolean = true,

    /**
     * 奖励金额
     */
    val amount: Int = 8,

    /**
     * 是否需要登录，默认不需要
     */
    val needLogin: Boolean = false,

    /**
     * 弹窗title
     */
    val displayTitle: String = "",
    /**
     * 单位
     */
    private val displayUnit: String = "",
    /**
     * 标签
     */
    private val displayTag: String = "",

    /**
     * 开红包图标
     */
    private val displayOpenIconUrl: String = "",

    val dialogKey: String = ""
) : Parcelable
