/*
 * Maps between lowercase wire names and MoneyType values in both directions. An unknown or empty
 * name gives null.
 */
package com.tt.ug.luckycat.game;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;

public final class MoneyTypeConverter {
    /**
     * Matching is case-sensitive, so "RMB" gives null.
     */
    public static MoneyType parseMoneyType(String moneyType) {
        if (TextUtils.isEmpty(moneyType)) {
            return null;
        }
        switch (moneyType) {
            case "rmb":
                return MoneyType.RMB;
            case "gold":
                return MoneyType.GOLD;
            default:
                return null;
        }
    }

    public static String moneyTypeToString(MoneyType moneyType) {
        if (moneyType == null) {
            return "";
        }
        switch (moneyType) {
            case RMB:
                return "rmb";
            case GOLD:
                return "gold";
            default:
                return null;
        }
    }
}
