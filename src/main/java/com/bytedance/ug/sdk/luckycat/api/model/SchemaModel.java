package com.bytedance.ug.sdk.luckycat.api.model;

import android.net.Uri;
import android.text.TextUtils;

import com.tt.ug.luckycat.game.LuckyCatConfigManager;

/**
 * 包装Schema
 */
public class SchemaModel {

    /**
     * Zero, the default, makes toSchema use mUrl instead of a page path.
     */
    private int mPageType;
    private String mUrl;
    private boolean mHideBar;
    /**
     * Both color flags start true, meaning black, so a model built without their setters still
     * emits black for both color parameters.
     */
    private boolean mBackButtonColor = true;
    private boolean mStatusBarTextColor = true;
    private boolean mHideStatusBar;
    private boolean mNeedEncode;
    private String mEnterFrom;

    private SchemaModel() {

    }

    public int getPageType() {
        return mPageType;
    }

    public static class Builder {
        private SchemaModel schemaModel;

        public Builder() {
            schemaModel = new SchemaModel();
        }

        /**
         * 页面类型，已有的
         *
         * @param pageType
         */
        public Builder setPageType(int pageType) {
            schemaModel.mPageType = pageType;
            return this;
        }

        public Builder setNeedEncode(boolean needEncode) {
            schemaModel.mNeedEncode = needEncode;
            return this;
        }

        public Builder setEnterFrom(String enterFrom) {
            schemaModel.mEnterFrom = enterFrom;
            return this;
        }

        public Builder setHideStatusBar(boolean isHide) {
            schemaModel.mHideStatusBar = isHide;
            return this;
        }

        /**
         * URL
         *
         * @param url
         * @return
         */
        public Builder setUrl(String url) {
            schemaModel.mUrl = url;
            return this;
        }

        /**
         * HideBar
         *
         * @param hideBar
         * @return
         */
        public Builder setHideBar(boolean hideBar) {
            schemaModel.mHideBar = hideBar;
            return this;
        }

        /**
         * True selects black and false white for back_button_color in toSchema.
         */
        public Builder setBackButtonColor(boolean isBlack) {
            schemaModel.mBackButtonColor = isBlack;
            return this;
        }

        public Builder setStatusBarTextColor(boolean isBlack) {
            schemaModel.mStatusBarTextColor = isBlack;
            return this;
        }

        public SchemaModel build() {
            return schemaModel;
        }
    }

    /**
     * Example: page type 7 with enter_from set to home and no other setters gives the base URL
     * plus page/feedback?enter_from=home&back_button_color=black&status_bar_text_color=black.
     */
    public String toSchema() {
        String url = "";
        // Positive types missing from the switch, such as 11, fall to default and leave url as the
        // empty string.
        if (mPageType > 0) {
            String baseWebUrl = LuckyCatConfigManager.getInstance().getPageBaseUrl();
            switch (mPageType) {
                case 3:
                    url = baseWebUrl + "page/profits";
                    break;
                case 4:
                    url = baseWebUrl + "page/profits?record_active_type=gold";
                    break;
                case 5:
                    url = baseWebUrl + "page/profits?record_active_type=cash";
                    break;
                case 2:
                    // Type 2 is the only case that ignores the base URL and takes the task tab URL
                    // as a whole.
                    url = LuckyCatConfigManager.getInstance().getTaskTabUrl();
                    break;
                case 13:
                    url = baseWebUrl + "page/task_meal";
                    break;
                case 9:
                    url = baseWebUrl + "page/withdraw";
                    break;
                case 7:
                    url = baseWebUrl + "page/feedback";
                    break;
                case 8:
                    url = baseWebUrl + "page/questions";
                    break;
                case 1:
                    url = baseWebUrl + "page/invitation_code";
                    break;
                case 6:
                    url = baseWebUrl + "page/apprentices";
                    break;
                // Types 6 and 10 produce the same path.
                case 10:
                    url = baseWebUrl + "page/apprentices";
                    break;
                case 12:
                    url = baseWebUrl + "pop_up/treasure";
                    break;
                default:
                    break;
            }
        } else {
            url = mUrl;
        }

        Uri.Builder builder = null;
        // When encoding, the whole target, including its enter_from, becomes one value of the
        // outer url parameter, so Uri.Builder percent-encodes its ?, & and = characters.
        if (mNeedEncode) {
            Uri sslocalUri = Uri.parse("sslocal://polaris");
            Uri targetUri = Uri.parse(url);
            builder = sslocalUri.buildUpon();
            Uri.Builder tempBuilder = targetUri.buildUpon();

            if (!TextUtils.isEmpty(mEnterFrom)) {
                tempBuilder.appendQueryParameter("enter_from", mEnterFrom);
            }

            builder.appendQueryParameter("url", tempBuilder.toString());
        } else {
            Uri targetUri = Uri.parse(url);
            builder = targetUri.buildUpon();

            if (!TextUtils.isEmpty(mEnterFrom)) {
                builder.appendQueryParameter("enter_from", mEnterFrom);
            }
        }

        if (builder == null) {
            return "";
        }

        // In the encoded case these parameters go on the outer sslocal URI after url, not inside
        // the nested target.
        if (mHideBar) {
            builder.appendQueryParameter("hide_bar", "1");
        }

        if (mHideStatusBar) {
            builder.appendQueryParameter("hide_status_bar", "1");
        }

        if (mBackButtonColor) {
            builder.appendQueryParameter("back_button_color", "black");
        } else {
            builder.appendQueryParameter("back_button_color", "white");
        }

        if (mStatusBarTextColor) {
            builder.appendQueryParameter("status_bar_text_color", "black");
        } else {
            builder.appendQueryParameter("status_bar_text_color", "white");
        }

        return builder.toString();
    }
}
