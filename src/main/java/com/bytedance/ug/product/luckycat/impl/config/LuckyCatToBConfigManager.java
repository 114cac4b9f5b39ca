/*
 * Process-wide singleton that holds the host config and the device and install ids, and is the one
 * HTTP exit for the SDK. Before init, the server base url and aid read as null and 0. Each request
 * is moved to the configured server, tagged with common identity parameters, checked by
 * DealHunterManager, then sent with HttpURLConnection and wrapped in a NetResponse.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.ug.product.depend.account.api.IAccountConfig;
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse;
import com.tt.ug.luckycat.game.DealHunterManager;
import com.tt.ug.luckycat.game.Logger;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;
import com.tt.ug.luckycat.game.LuckyCatToBManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接入层的配置：宿主的 LuckyCatToBConfig、设备 id / 安装 id、登录态、埋点，以及 SDK 所有网络请求的出口
 */
public final class LuckyCatToBConfigManager {

    private static final String TAG = "LuckyCatToBConfigManager";

    /**
     * Used for both the connect and the read timeout whenever a caller passes zero or a negative
     * value; for example 0 gives 15000 ms, while 5000 stays 5000.
     */
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    private Application mApplication;
    /**
     * Null until init; every reader in this class checks for that.
     */
    private LuckyCatToBConfig mConfig;
    /**
     * Volatile and starting empty, so a write from the host or from getDeviceId's lazy lookup is
     * visible to other threads.
     */
    private volatile String mDeviceId = "";
    private volatile String mInstallId = "";

    private LuckyCatToBConfigManager() {
    }

    private static final class InstanceHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and JVM class
         * initialization makes sure that happens once.
         */
        private static final LuckyCatToBConfigManager INSTANCE = new LuckyCatToBConfigManager();
    }

    public static LuckyCatToBConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(Application application, LuckyCatToBConfig config) {
        mApplication = application;
        mConfig = config;
    }

    /**
     * 宿主（onConfigUpdate）或设备注册给出的 id，空值不覆盖已有的 id
     */
    public void onConfigUpdate(String deviceId, String installId) {
        // So onConfigUpdate(null, x) changes only the install id; nothing here can clear an id
        // back to empty.
        if (!TextUtils.isEmpty(deviceId)) {
            mDeviceId = deviceId;
        }
        if (!TextUtils.isEmpty(installId)) {
            mInstallId = installId;
        }
    }

    /**
     * 宿主没有给出设备 id 时，取设备注册的 id
     */
    public String getDeviceId() {
        // The AppLog lookup repeats on every call while neither the host nor AppLog has given an
        // id, and stops once a non-empty did is cached.
        if (TextUtils.isEmpty(mDeviceId)) {
            String did = AppLog.getDid();
            if (!TextUtils.isEmpty(did)) {
                mDeviceId = did;
            }
        }
        return mDeviceId;
    }

    public String getInstallId() {
        return mInstallId;
    }

    /**
     * 设备注册没有给出 ssid，宿主也无处传入，所以为空；为空时不作为参数带上
     */
    public String getSsId() {
        return "";
    }

    public boolean isLogin() {
        IAccountConfig accountConfig = LuckyCatToBManager.getInstance().accountConfig;
        // False while no account service is set.
        return accountConfig != null && accountConfig.isLogin();
    }

    public long getUserId() {
        IAccountConfig accountConfig = LuckyCatToBManager.getInstance().accountConfig;
        return accountConfig != null ? accountConfig.getUserId() : 0;
    }

    public boolean isDebug() {
        return mConfig != null && mConfig.isDebug();
    }

    /**
     * 接入层自己没有 boe 开关，跟随 SDK 的配置
     */
    public boolean isBoe() {
        return LuckyCatConfigManager.getInstance().isBoe();
    }

    /**
     * 应用 id（aid），宿主在 LuckyCatToBConfig 里设置
     */
    public int getAppId() {
        return mConfig != null ? mConfig.getAppId() : 0;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * 服务端地址（scheme://host[:port]），宿主没有设置时为空
     */
    public String getServerBaseUrl() {
        return mConfig != null ? mConfig.getServerBaseUrl() : null;
    }

    /**
     * 埋点：宿主没有埋点通道，记入 logcat（不受 Logger 级别限制，否则非 debug 时事件被丢掉）
     */
    public void onAppLogEvent(String event, JSONObject params) {
        Log.i(TAG, "onAppLogEvent " + event + " " + params);
    }

    public NetResponse executeGet(int timeout, String url, Map<String, String> headers) throws Exception {
        return execute("GET", timeout, url, headers, null);
    }

    public NetResponse executePost(int timeout, String url, JSONObject body) throws Exception {
        // A null body becomes an empty JSON object, so a POST always sends at least {} with a JSON
        // Content-Type.
        return execute("POST", timeout, url, null, body != null ? body : new JSONObject());
    }

    private NetResponse execute(String method, int timeout, String url, Map<String, String> headers,
                                JSONObject body) throws Exception {
        // The host is swapped first and the common parameters are added after, so the blocking
        // check and the debug log both see the final url.
        String requestUrl = addCommonParams(toServerUrl(url));
        // 被判定为羊毛党时，奖励类接口不请求服务端，直接给出“恭喜发财”
        if (DealHunterManager.INSTANCE.awaitIfBlocked(requestUrl)) {
            return DealHunterManager.INSTANCE.buildCongratsResponse();
        }
        int timeoutMs = timeout > 0 ? timeout : DEFAULT_TIMEOUT_MS;
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setRequestProperty("Accept", "application/json");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The length is the UTF-8 byte count rather than the string length, so a body with
                // multibyte characters still matches its Content-Length.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            // Codes 400 and above read the error stream, which can be null; in that case the
            // content is empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String content = in != null ? readFully(in) : "";
            Logger.debug(TAG, method + " " + requestUrl + " -> " + code);
            // A status other than CODE_SUCCESS still returns normally, with its code, message and
            // body, instead of throwing.
            return new NetResponse(code == NetResponse.CODE_SUCCESS, code, connection.getResponseMessage(), content);
        } finally {
            // Runs on every path, including write and read failures.
            connection.disconnect();
        }
    }

    /**
     * 设置了服务端地址时，把请求的 scheme 和 host[:port] 换成它的，保留 path 和 query
     */
    private String toServerUrl(String url) {
        String baseUrl = getServerBaseUrl();
        if (TextUtils.isEmpty(baseUrl)) {
            return url;
        }
        Uri base = Uri.parse(baseUrl.trim());
        Uri uri = Uri.parse(url);
        return uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    /**
     * 服务端区分用户的通用参数：device_id、iid、aid，登录后还有 user_id
     */
    public Map<String, String> getCommonParams() {
        // LinkedHashMap keeps the query order device_id, iid, aid, then user_id.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("device_id", getDeviceId());
        params.put("iid", getInstallId());
        params.put("aid", String.valueOf(getAppId()));
        if (isLogin()) {
            params.put("user_id", String.valueOf(getUserId()));
        }
        return params;
    }

    /**
     * 给 url 加上通用参数，url 里已有的不重复加
     */
    private String addCommonParams(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> param : getCommonParams().entrySet()) {
            // A key already in the url wins even when its value is empty, because
            // getQueryParameter returns an empty string for it rather than null. For example, a
            // url carrying aid=7 keeps 7 and only gets device_id and iid appended.
            if (uri.getQueryParameter(param.getKey()) == null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * Copies in 8 KB chunks and decodes the whole body as UTF-8 only at the end, so multibyte
     * characters split across chunks stay intact; the stream is closed on every path.
     */
    private static String readFully(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
