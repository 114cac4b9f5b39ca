/*
 * Chooses an ad SDK adapter by probing which SDK class is on the classpath, and caches one loader
 * per id. getLoader looks in the cache first and only calls createLoaderForSdk on a miss.
 * createLoaderForSdk maps the detected type to OppoAdLoader, OpenAdLoader or null.
 */
package com.tt.ug.luckycat.game

import android.text.TextUtils
import android.util.Log
import com.bytedance.ug.sdk.luckycat.impl.ad.OpenAdLoader
import com.bytedance.ug.sdk.luckycat.impl.ad.OppoAdLoader
import java.util.concurrent.ConcurrentHashMap

object AdLoaderFactory {
    private val loaderCache =
            ConcurrentHashMap<String?, AdLoader>()

    /**
     * A null or empty id returns null. Each distinct id gets its own loader instance.
     */
    fun getLoader(id: String?): AdLoader? {
        if (id == null || TextUtils.isEmpty(id)) {
            return null
        }
        var loader = loaderCache[id]
        if (loader == null) {
            loader = createLoaderForSdk()
            // A null loader is not cached, so with no SDK present every call probes the classpath
            // again.
            if (loader != null) {
                loaderCache[id] = loader
            }
        }

        return loader
    }

    private fun createLoaderForSdk(): AdLoader? {
        val type: String? = detectAdSdkType()
        return when (type) {
            AdSdkType.OPPO -> {
                OppoAdLoader()
            }
            AdSdkType.OPEN -> {
                OpenAdLoader()
            }
            else -> null
        }
    }

    object AdSdkType {
        const val OPPO = "oppo"
        const val OPEN = "open"
    }

    /**
     * The open SDK class is checked first, so if both classes are present the result is OPEN.
     */
    private fun detectAdSdkType(): String? {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdNative")
            return AdSdkType.OPEN
        } catch (e1: ClassNotFoundException) {
            Log.d("AdTypeUtils", "do not use open ad sdk")
            try {
                Class.forName("com.bykv.vk.openvk.TTVfNative")
                return AdSdkType.OPPO
            } catch (e2: ClassNotFoundException) {
                Log.d("AdTypeUtils", "do not use oppo ad sdk")
            }
        }
        return null;
    }
}
