/*
 * Parses reward and toast data from server JSON, checks URLs against host lists, and opens them in
 * an in-app browser or through a browser intent. openUrl and openUrlWithListener set the trusted
 * flag from isTrustedUrl. openUrlInternal then rewrites the URL with resolvePolarisUrl only when
 * that flag is set, and launches it. Both the host check and the rewrite use the inner page
 * address of a polaris-scheme URL, decoded through SchemaValidator, while http URLs are used as
 * given.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.model.MoneyType;
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney;
import com.bytedance.ug.sdk.luckycat.api.model.ToastContent;
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener;
import com.bytedance.ug.sdk.luckycat.impl.browser.LuckyCatBrowserExposeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class RewardUtils {
    /**
     * An empty or null type defaults to GOLD, whereas MoneyTypeConverter gives null for empty
     * input. "cash" and "score" are accepted as aliases, and any other text gives null.
     */
    public static MoneyType parseMoneyType(String rewardType) {
        if (TextUtils.isEmpty(rewardType)) {
            return MoneyType.GOLD;
        }
        switch (rewardType) {
            case "cash":
            case "rmb":
                return MoneyType.RMB;
            case "score":
            case "gold":
                return MoneyType.GOLD;
            default:
                return null;
        }
    }

    private static RewardMoney parseRewardMoney(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Both fields have fallbacks: a reward_amount that is zero, negative or absent is replaced
        // by amount, and an empty reward_type by amount_type. For example,
        // {"amount":50,"amount_type":"cash"} gives 50 in RMB. JSON with none of these fields gives
        // amount 0, and through parseMoneyType's empty case, GOLD.
        int rewardAmount = json.optInt("reward_amount", 0);
        String rewardTypeStr = json.optString("reward_type");
        if (rewardAmount <= 0) {
            rewardAmount = json.optInt("amount");
        }
        if (TextUtils.isEmpty(rewardTypeStr)) {
            rewardTypeStr = json.optString("amount_type");
        }
        MoneyType rewardType = parseMoneyType(rewardTypeStr);
        String rewardContent = json.optString("content");
        RewardMoney rewardMoney = new RewardMoney();
        rewardMoney.setMoneyType(rewardType);
        rewardMoney.setAmount(rewardAmount);
        rewardMoney.setContent(rewardContent);
        // Keeps the complete source JSON, including fields not copied into the object above.
        rewardMoney.setRawData(json.toString());
        return rewardMoney;
    }

    public static ToastContent parseToastContent(JSONObject result) {
        if (result == null) {
            return null;
        }
        // Only a toast_config object produces a result. image_type is read as text, defaulting to
        // "0", and parsed to an int; the display time defaults to 0.
        JSONObject toastConfig = result.optJSONObject("toast_config");
        if (toastConfig != null) {
            return new ToastContent(toastConfig.optString("image_url", ""), Integer.parseInt(toastConfig.optString("image_type", "0")), toastConfig.optString("toast_title", ""), toastConfig.optString("toast_title_sub", ""), toastConfig.optInt("toast_display_time", 0));
        }
        return null;
    }

    public static int parseReturnValue(JSONObject result) {
        if (result == null) {
            return 0;
        }
        // The field is decrypted with the package key from AesHexCipher and parsed as an int. An
        // absent field, a decryption error or a non-numeric result all give 0.
        String rawReturnValue = result.optString("return_value", "");
        if (!rawReturnValue.isEmpty()) {
            try {
                return Integer.parseInt(AesHexCipher.decrypt(rawReturnValue, AesHexCipher.getPackageKey()));
            } catch (Exception e) {
            }
        }
        return 0;
    }

    // Formats an amount in cents as a decimal string with at most two fraction digits.
    private static String formatMoney(int amount) {
        // Checks run from coarsest to finest so no trailing zero is printed. For example, 1200
        // gives "12", 1250 gives "12.5" and 1234 gives "12.34".
        if (amount % 100 == 0) {
            return String.valueOf(amount / 100);
        }
        if (amount % 10 == 0) {
            return new DecimalFormat("0.0").format(amount / 100.0F);
        }
        return new DecimalFormat("0.00").format(amount / 100.0F);
    }

    /**
     * Compared with isHostMatch, so subdomains of each entry match too. Hosts from the network
     * config are checked only after these.
     */
    private static List<String> trustedHosts = new ArrayList<String>() {
        {
            add("snssdk.com");
            add("reward-api.csjplatform.com");
        }
    };

    static boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // For a polaris URL the checked host is that of the decoded inner page address, not the
        // outer URL. For an http URL the host is taken directly, and any other scheme gives false.
        boolean isHttp = SchemaValidator.isHttpUrl(url);
        if (isHttp || SchemaValidator.isPolarisUrl(url)) {
            Uri uri = Uri.parse(url);
            Uri pageUri = Uri.parse(isHttp ? url : SchemaValidator.getDecodedUrl(uri));
            String pageHost = pageUri.getHost();
            if (pageHost == null) {
                return false;
            }
            for (String host : trustedHosts) {
                if (isHostMatch(pageHost, host)) {
                    return true;
                }
            }
            LuckyCatConfigManager config = LuckyCatConfigManager.getInstance();
            // When there is no network config, or it returns no host list, only the built-in list
            // applies.
            List<String> configuredHosts = config.networkConfig != null ? config.networkConfig.getSafeHostList() : null;
            if (configuredHosts == null) {
                return false;
            }
            for (String host : configuredHosts) {
                if (isHostMatch(pageHost, host)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the exact host or any subdomain of it. With host "snssdk.com", "ib.snssdk.com"
     * matches but "xsnssdk.com" does not, because the suffix check includes the leading dot.
     */
    private static boolean isHostMatch(String hostname, String host) {
        if (TextUtils.isEmpty(hostname)) {
            return false;
        }
        if (TextUtils.equals(hostname, host) || hostname.endsWith("." + host)) {
            return true;
        }
        return false;
    }

    public static boolean openUrl(Context context, String url) {
        return openUrlInternal(context, url, isTrustedUrl(url), null);
    }

    public static boolean openUrlWithListener(Context context, String url, IViewExposedListener listener) {
        return openUrlInternal(context, url, isTrustedUrl(url), listener);
    }

    // The caller says whether the url is trusted.
    public static boolean openUrlTrusted(Context context, String url, boolean trusted) {
        return openUrlInternal(context, url, trusted, null);
    }

    /**
     * Returns false for an empty url, a null context, or a scheme that is neither polaris nor
     * http; otherwise it returns true after attempting the launch.
     */
    private static boolean openUrlInternal(Context context, String url, boolean trusted, IViewExposedListener listener) {
        if (TextUtils.isEmpty(url) || context == null) {
            return false;
        }
        Logger.debug("===========start polaris===========");
        if (SchemaValidator.isPolarisUrl(url)) {
            Logger.debug("handle polaris url : " + url);
            // Only a URL flagged as trusted goes through resolvePolarisUrl; any other is opened
            // exactly as given.
            if (trusted) {
                url = resolvePolarisUrl(url);
            }
            Uri realUri = Uri.parse(url);
            Logger.debug("polaris", "handle url : " + realUri.toString());
            Intent intent = UrlIntentBuilder.buildBrowserIntent(context, realUri);
            if (intent != null) {
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an activity.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        } else if (SchemaValidator.isHttpUrl(url)) {
            if (trusted) {
                url = resolvePolarisUrl(url);
            }
            Uri realUri = Uri.parse(url);
            Logger.debug("polaris", "handle h5 url : " + realUri.toString());
            // Http URLs open in the in-app browser activity, which receives the listener; the
            // polaris branch above does not use it.
            LuckyCatBrowserExposeActivity.Companion.launch(context, realUri, listener);
        } else {
            return false;
        }
        return true;
    }

    /**
     * For an http URL, the whole URL is replaced by normalizeUrl's result. For a polaris URL, only
     * the decoded inner address is normalised and written back with
     * SchemaValidator.replaceUrlParam, keeping the outer wrapper. Any other URL comes back
     * unchanged.
     */
    public static String resolvePolarisUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        boolean isHttpUrl = SchemaValidator.isHttpUrl(url);
        if (isHttpUrl || SchemaValidator.isPolarisUrl(url)) {
            String realUrl = LuckyCatConfigManager.getInstance().normalizeUrl(isHttpUrl ? url : SchemaValidator.getDecodedUrl(uri), true);
            return isHttpUrl ? realUrl : SchemaValidator.replaceUrlParam(url, realUrl);
        }
        return url;
    }

    /**
     * Rebuilds the URL from its scheme, authority, path and fragment, keeping only the last value
     * of each repeated query parameter. Names keep their first-seen order, so "?a=1&b=2&a=3"
     * becomes "?a=3&b=2".
     */
    public static String keepLastQueryParams(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        Uri originUri = Uri.parse(originUrl);
        Uri.Builder builder = new Uri.Builder().scheme(originUri.getScheme()).encodedAuthority(originUri.getEncodedAuthority()).path(originUri.getPath()).fragment(originUri.getFragment());
        for (String param : originUri.getQueryParameterNames()) {
            List<String> values = originUri.getQueryParameters(param);
            if (values.size() > 0) {
                builder.appendQueryParameter(param, values.get(values.size() - 1));
            }
        }
        return builder.build().toString();
    }
}
