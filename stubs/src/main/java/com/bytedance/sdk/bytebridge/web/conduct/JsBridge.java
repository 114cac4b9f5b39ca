// Stand-in for the maker's JS bridge SDK: the WebView transport. It puts a JavaScript interface on
// each bridged WebView, hands the page's calls to that WebView's handlers on the main thread, and
// writes replies and events back into the page as JavaScript.
//
// Wire format: the page calls
//   LuckyCatBridge.postMessage(JSON.stringify({method: "name", params: {...}, callback_id: "id"}))
// and native answers with window.LuckyCatBridge_onMessage(json), evaluated on the WebView's thread,
// json being a reply {"callback_id":"id","code":1,"data":{...},"message":"..."} (code 1 = success,
// CODE_NO_METHOD when nothing is registered under the name) or an event {"event":"name","data":{...}}.
package com.bytedance.sdk.bytebridge.web.conduct;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bytedance.sdk.bytebridge.base.ByteBridge;
import com.bytedance.sdk.bytebridge.base.context.AbsBridgeContext;
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallHandler;
import com.bytedance.sdk.bytebridge.base.dynamic.JsCallInterceptor;
import com.bytedance.sdk.bytebridge.base.result.BridgeSyncResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class JsBridge {
    /** Name of the JavaScript interface object on every bridged WebView. */
    public static final String INTERFACE_NAME = "LuckyCatBridge";
    /** Page function that receives every reply and event. */
    public static final String PAGE_RECEIVER = "window.LuckyCatBridge_onMessage";
    /** Reply code for a call to a name that nothing registered. */
    public static final int CODE_NO_METHOD = -2;
    public static final int STATUS_EVALUATED = 1;
    public static final int STATUS_NOT_SENT = 0;

    private static final String TAG = "JsBridge";

    private static final Map<WebView, List<JsCallInterceptor>> interceptors = new WeakHashMap<>();
    private static final Map<WebView, Handler> webViewHandlers = new WeakHashMap<>();
    private static final Map<String, String> events = new HashMap<>();
    private static Handler mainThread;

    private JsBridge() {
    }

    /** Adds handlers to a WebView; when two hold the same name, the one added last answers. */
    public static synchronized void addInterceptor(WebView webView, JsCallInterceptor interceptor) {
        List<JsCallInterceptor> list = interceptors.get(webView);
        if (list == null) {
            list = new ArrayList<>();
            interceptors.put(webView, list);
        }
        list.add(interceptor);
    }

    /** Puts the LuckyCatBridge interface on the WebView. Call it on the WebView's thread. */
    public static void delegateJavaScriptInterface(WebView webView) {
        Looper looper = Looper.myLooper();
        synchronized (JsBridge.class) {
            webViewHandlers.put(webView, new Handler(looper != null ? looper : Looper.getMainLooper()));
        }
        webView.addJavascriptInterface(new MessageReceiver(webView), INTERFACE_NAME);
    }

    /** Allows an event name to be sent into pages. */
    public static synchronized void registerEvent(String name, String privilege) {
        events.put(name, privilege);
    }

    public static void sendEvent(String name, JSONObject params, WebView webView) {
        sendEvent(name, params, webView, null);
    }

    /** Sends {"event":name,"data":params} to the page; names never registered are not sent. */
    public static void sendEvent(String name, JSONObject params, WebView webView, IJsLoadUrlResult result) {
        boolean registered;
        synchronized (JsBridge.class) {
            registered = events.containsKey(name);
        }
        if (!registered) {
            if (result != null) {
                result.loadUrlResult(STATUS_NOT_SENT, "event not registered: " + name);
            }
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("event", name);
            message.put("data", params != null ? params : new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (ByteBridge.getConfig().isDebug()) {
            Log.d(TAG, "event -> " + message);
        }
        deliver(webView, message, result);
    }

    private static synchronized Handler mainHandler() {
        if (mainThread == null) {
            mainThread = new Handler(Looper.getMainLooper());
        }
        return mainThread;
    }

    private static Handler handlerOf(WebView webView) {
        Handler handler;
        synchronized (JsBridge.class) {
            handler = webViewHandlers.get(webView);
        }
        return handler != null ? handler : mainHandler();
    }

    private static void deliver(final WebView webView, JSONObject message, final IJsLoadUrlResult result) {
        final String script = PAGE_RECEIVER + "(" + message + ")";
        handlerOf(webView).post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, result == null ? null : value ->
                        result.loadUrlResult(STATUS_EVALUATED, String.valueOf(value)));
            }
        });
    }

    private static JsCallHandler findHandler(WebView webView, String name) {
        List<JsCallInterceptor> list;
        synchronized (JsBridge.class) {
            list = interceptors.get(webView);
            list = list != null ? new ArrayList<>(list) : new ArrayList<JsCallInterceptor>();
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            JsCallHandler handler = list.get(i).getHandler(name);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }

    private static void dispatch(WebView webView, String name, JSONObject params, String callbackId, long startTime) {
        if (ByteBridge.getConfig().isDebug()) {
            Log.d(TAG, "call " + name + " <- " + params);
        }
        WebBridgeContext context = new WebBridgeContext(name, callbackId, webView, startTime);
        JsCallHandler handler = findHandler(webView, name);
        if (handler == null) {
            JSONObject failure = new JSONObject();
            try {
                failure.put("code", CODE_NO_METHOD);
                failure.put("data", new JSONObject());
                failure.put("message", "no method registered: " + name);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            context.monitorAndCallback(BridgeSyncResult.createSyncResult(failure));
            return;
        }
        handler.onCall(params, context);
    }

    /** The object a page sees as LuckyCatBridge. */
    public static final class MessageReceiver {
        private final WebView webView;

        MessageReceiver(WebView webView) {
            this.webView = webView;
        }

        /** Called by the page (on the JavaBridge thread); the call is handled on the main thread. */
        @JavascriptInterface
        public void postMessage(String json) {
            final long startTime = SystemClock.uptimeMillis();
            JSONObject message;
            try {
                message = new JSONObject(json);
            } catch (JSONException e) {
                Log.w(TAG, "dropped a message that is not a JSON object: " + json);
                return;
            }
            final String name = message.optString("method");
            final String callbackId = message.optString("callback_id");
            JSONObject params = message.optJSONObject("params");
            final JSONObject callParams = params != null ? params : new JSONObject();
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatch(webView, name, callParams, callbackId, startTime);
                }
            });
        }
    }

    /** One call of a page, answered with its callback id. */
    private static final class WebBridgeContext extends AbsBridgeContext {
        private final String callbackId;
        private final WebView webView;
        private final long startTime;

        WebBridgeContext(String name, String callbackId, WebView webView, long startTime) {
            super(name);
            this.callbackId = callbackId;
            this.webView = webView;
            this.startTime = startTime;
        }

        @Override
        public void monitorAndCallback(BridgeSyncResult result) {
            JSONObject data = result.getData();
            JSONObject reply = new JSONObject();
            try {
                reply.put("callback_id", callbackId);
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    reply.put(key, data.get(key));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (ByteBridge.getConfig().isDebug()) {
                Log.d(TAG, "reply " + getName() + " -> " + reply);
            }
            if (ByteBridge.getConfig().isCallSuccessCostEnable() && reply.optInt("code") == 1) {
                Log.d(TAG, getName() + " answered in " + (SystemClock.uptimeMillis() - startTime) + " ms");
            }
            deliver(webView, reply, null);
        }
    }
}
