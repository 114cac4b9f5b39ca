// Stand-in for the maker's WebView pre-create SDK: keeps pools of WebViews made ahead of use,
// hands one out per get and makes a new one when the main thread is next idle.
package com.bytedance.webx.precreate;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.bytedance.webx.precreate.api.IPreCreateMonitor;
import com.bytedance.webx.precreate.model.PreCreateInfo;
import com.bytedance.webx.precreate.util.PreCreateUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PreCreateWebViewManager {

    private static final PreCreateWebViewManager INSTANCE = new PreCreateWebViewManager();

    private static Context sAppContext;
    private static Handler sMainHandler;
    private static final Map<String, PreCreateInfo> POOLS = new HashMap<>();
    /** Pool ids taken from at least once. */
    private static final Set<String> TAKEN = new HashSet<>();
    /** The context wrapper each pooled WebView was made on, until the view is handed out. */
    private static final Map<WebView, MutableContextWrapper> CONTEXTS = new WeakHashMap<>();
    private static final List<IPreCreateMonitor> MONITORS = new CopyOnWriteArrayList<>();

    private PreCreateWebViewManager() {
    }

    /** Pooled WebViews are made on wrappers of this context's application context. */
    public static PreCreateWebViewManager init(Context context) {
        sAppContext = context.getApplicationContext();
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return INSTANCE;
    }

    public PreCreateWebViewManager registerMonitorCallback(IPreCreateMonitor monitor) {
        MONITORS.add(monitor);
        return this;
    }

    /** Registers a pool under {@code id}, filling it on the main thread if the info asks so. */
    public static void registerWebView(String id, PreCreateInfo info) {
        info.setType(id);
        POOLS.put(id, info);
        if (info.isPreCreateWebViewWhenRegister()) {
            runOnMain(() -> fill(info));
        }
    }

    /**
     * Hands out the oldest ready WebView of pool {@code id}, now running on {@code context}, or
     * null when the pool is empty or unknown. Call on the main thread.
     */
    public static WebView get(Context context, String id) {
        long start = SystemClock.elapsedRealtime();
        PreCreateInfo info = POOLS.get(id);
        boolean isFirst = false;
        WebView webView = null;
        if (info != null) {
            isFirst = TAKEN.add(id);
            Iterator<WebView> it = info.getWebViews().iterator();
            if (it.hasNext()) {
                webView = it.next();
                it.remove();
                CONTEXTS.remove(webView).setBaseContext(context);
            }
            refillWhenIdle(info);
        }
        long duration = SystemClock.elapsedRealtime() - start;
        for (IPreCreateMonitor monitor : MONITORS) {
            monitor.monitorGetWebViewCache(isFirst, webView != null, duration, info);
        }
        return webView;
    }

    private static void fill(PreCreateInfo info) {
        while (info.getWebViews().size() < info.getSize()) {
            MutableContextWrapper wrapper = new MutableContextWrapper(sAppContext);
            WebView webView = info.getWebViewFactory().create(wrapper, true);
            PreCreateUtil.markPreCreate(webView);
            CONTEXTS.put(webView, wrapper);
            info.getWebViews().add(webView);
        }
    }

    private static void refillWhenIdle(PreCreateInfo info) {
        sMainHandler.post(() -> Looper.myQueue().addIdleHandler(() -> {
            fill(info);
            return false;
        }));
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            sMainHandler.post(task);
        }
    }
}
