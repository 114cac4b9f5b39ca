/*
 * Maps a request URL's path to a JSON file under the luckycat_api_data assets folder and reads
 * that file as UTF-8 text. isMockAvailable checks that the file exists by listing the folder,
 * loadMockData reads it, and getMockData turns a missing or empty result into "". Every step reads
 * the context from LuckyCatToBManager, so before init they all report that no mock exists.
 */
package com.tt.ug.luckycat.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public final class MockUtils {

    private static final String TAG = "MockUtils";
    private static final String MOCK_DATA_DIR = "luckycat_api_data";

    /**
     * Returns true only when the mapped name exactly equals an entry in the folder. An empty url,
     * an unmappable path, a missing context or assets, an empty listing or a listing error all
     * give false.
     */
    private static boolean isMockAvailable(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        String mockFileName = toMockFileName(url);
        if (TextUtils.isEmpty(mockFileName))
            return false;
        Logger.debug("MockUtils", "url : " + url);
        Logger.debug("MockUtils", "mock file name : " + mockFileName);
        LuckyCatToBManager luckyCatToBManager = LuckyCatToBManager.getInstance();
        Context context = luckyCatToBManager.context;
        if (context == null)
            return false;
        AssetManager assetManager = context.getAssets();
        if (assetManager == null)
            return false;
        try {
            // The listing holds only the direct children of the folder, so the mapped name must be
            // a flat file name, which the underscore mapping ensures.
            String[] assetNames = assetManager.list("luckycat_api_data");
            if (assetNames == null || assetNames.length == 0)
                return false;
            for (int i = 0; i < assetNames.length; i++) {
                if (mockFileName.equals(assetNames[i]))
                    return true;
            }
            return false;
        } catch (IOException e) {
            Logger.debug("pangrowth-luckycat", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns "" for an empty url, a missing file and an empty file alike, so callers cannot tell
     * these cases apart.
     */
    private static String getMockData(String url){

        if(TextUtils.isEmpty(url)){
            return "";
        }else{
            String mockData=loadMockData(url);
            if(!TextUtils.isEmpty(mockData)){
                return mockData;
            }else{
                return "";
            }
        }
    }

    private static String loadMockData(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        Logger.debug("MockUtils", "mock url : " + url);
        String mockFileName = toMockFileName(url);
        // toMockFileName returns null only when the URL has no path.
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
    private static String toMockFileName(String url) {
        Uri uri = Uri.parse(url);
        // Host, query and fragment are ignored, so two URLs with the same path map to the same
        // file. The encoded path is used, so percent escapes stay in the file name.
        String path = uri.getEncodedPath();
        if (TextUtils.isEmpty(path))
            return null;
        // A path with no slash is used as it is, and "x" becomes "x.json". With slashes,
        // "/luckycat/task/list" loses its leading slash and becomes "luckycat_task_list.json".
        if (path.contains("/")) {
            if (path.startsWith("/"))
                path = path.substring(1);
            path = path.replaceAll("/", "_");
        }
        return path + ".json";
    }


    private static String readAssetFile(String fileName) {
        try {
            // There is no null check on the context here, because both callers check it before
            // calling.
            AssetManager assetManager = LuckyCatToBManager.getInstance().context.getAssets();
            String assetPath = "luckycat_api_data/" + fileName;
            InputStream inputStream = assetManager.open(assetPath);
            // The buffer is sized from available() and filled by a single read call. Any
            // Throwable, including a missing asset, makes the method return null.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            return new String(bytes, "utf8");
        } catch (Throwable throwable) {
            Logger.debug("MockUtils", throwable.getMessage(), throwable);
            return null;
        }
    }
}
