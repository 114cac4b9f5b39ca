package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Serves canned API responses from the luckycat_api_data assets, keyed by URL path. Missing input,
 * a missing context or an I/O error yields false, null or "" rather than an exception.
 */
public final class MockUtils {

    private static final String TAG = "MockUtils";
    private static final String MOCK_DATA_DIR = "luckycat_api_data";

    private static boolean isMockAvailable(String paramString) {
        if (TextUtils.isEmpty(paramString))
            return false;
        String mockFileName = toMockFileName(paramString);
        if (TextUtils.isEmpty(mockFileName))
            return false;
        Logger.debug("MockUtils", "url : " + paramString);
        Logger.debug("MockUtils", "mock file name : " + mockFileName);
        LuckyCatToBManager luckyCatToBManager = LuckyCatToBManager.getInstance();
        Context context = luckyCatToBManager.context;
        if (context == null)
            return false;
        AssetManager assetManager = context.getAssets();
        if (assetManager == null)
            return false;
        try {
            // Only direct entries of the folder are listed, and the name must match one exactly.
            String[] arrayOfString = assetManager.list("luckycat_api_data");
            if (arrayOfString == null || arrayOfString.length == 0)
                return false;
            for (int i = 0; i < arrayOfString.length; i++) {
                if (mockFileName.equals(arrayOfString[i]))
                    return true;
            }
            return false;
        } catch (IOException iOException) {
            Logger.debug("pangrowth-luckycat", iOException.getMessage(), (Throwable)iOException);
            return false;
        }
    }

    /**
     * Turns null or empty mock data into "", so callers never receive null.
     */
    private static String getMockData(String paramString){

        if(TextUtils.isEmpty(paramString)){
            return "";
        }else{
            String mockData=loadMockData(paramString);
            if(!TextUtils.isEmpty(mockData)){
                return mockData;
            }else{
                return "";
            }
        }
    }

    private static String loadMockData(String paramString) {
        if (TextUtils.isEmpty(paramString))
            return null;
        Logger.debug("MockUtils", "mock url : " + paramString);
        String mockFileName = toMockFileName(paramString);
        if (mockFileName == null)
            return null;
        Logger.debug("MockUtils", "mock file name : " + mockFileName);
        LuckyCatToBManager luckyCatToBManager = LuckyCatToBManager.getInstance();
        Context context = luckyCatToBManager.context;
        if (context == null)
            return null;
        String mockData = readAssetFile(mockFileName);
        Logger.debug("MockUtils", "mock data : " + mockData);
        return mockData;
    }


    // Maps the URL path to an asset file name, e.g. "/a/b" -> "a_b.json"
    private static String toMockFileName(String paramString) {
        Uri uri = Uri.parse(paramString);
        String str = uri.getEncodedPath();
        if (TextUtils.isEmpty(str))
            return null;
        // The leading slash is dropped before slashes become "_", so "/api/v1/task" maps to
        // "api_v1_task.json". A path with no slash only gains ".json".
        if (str.contains("/")) {
            if (str.startsWith("/"))
                str = str.substring(1);
            str = str.replaceAll("/", "_");
        }
        return str + ".json";
    }


    /**
     * Any failure, including a null context, is logged and returns null. Content is decoded as
     * UTF-8.
     */
    private static String readAssetFile(String paramString) {
        try {
            AssetManager assetManager = LuckyCatToBManager.getInstance().context.getAssets();
            paramString = "luckycat_api_data/" + paramString;
            InputStream inputStream = assetManager.open(paramString);
            byte[] arrayOfByte = new byte[inputStream.available()];
            inputStream.read(arrayOfByte);
            return new String(arrayOfByte, "utf8");
        } catch (Throwable throwable) {
            Logger.debug("MockUtils", throwable.getMessage(), throwable);
            return null;
        }
    }
}
