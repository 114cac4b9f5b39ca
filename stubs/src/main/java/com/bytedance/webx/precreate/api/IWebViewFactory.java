// Stand-in for the maker's WebView pre-create SDK: the factory a pool uses to make its WebViews.
package com.bytedance.webx.precreate.api;

import android.content.Context;
import android.webkit.WebView;

public interface IWebViewFactory {

    /**
     * Makes one WebView on the main thread. {@code preCreate} is true when the view is made ahead
     * of time for the pool.
     */
    WebView create(Context context, boolean preCreate);
}
