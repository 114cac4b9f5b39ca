// Stand-in for the maker's JS bridge SDK: told how an event sent into a WebView went.
package com.bytedance.sdk.bytebridge.web.conduct;

public interface IJsLoadUrlResult {
    /**
     * status JsBridge.STATUS_EVALUATED with the value the page's script returned, or
     * JsBridge.STATUS_NOT_SENT with the reason when the event was not sent.
     */
    void loadUrlResult(int status, String value);
}
