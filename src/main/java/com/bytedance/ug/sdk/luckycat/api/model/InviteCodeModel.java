/*
 * Plain mutable bean for the dialog content; all four strings stay null until set, and nothing
 * here checks them.
 */
package com.bytedance.ug.sdk.luckycat.api.model;

/**
 * 邀请码上传成功后弹窗的数据。确认按钮没有被弹窗自己消费时，SDK 打开 schema
 */
public class InviteCodeModel {
    private String mTitle;
    private String mContent;
    private String mButtonText;
    /**
     * Stored and returned unchanged; this class applies no null or empty check before the SDK
     * opens it.
     */
    private String mSchema;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public void setButtonText(String buttonText) {
        mButtonText = buttonText;
    }

    public String getSchema() {
        return mSchema;
    }

    public void setSchema(String schema) {
        mSchema = schema;
    }
}
