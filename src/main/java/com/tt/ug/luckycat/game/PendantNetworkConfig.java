/*
 * Interface the pendant calls for its requests. Both request methods take a timeout and a full URL
 * and return the response body as a string.
 */
package com.tt.ug.luckycat.game;

import org.json.JSONObject;

/**
 * The pendant's network: requests under its URL prefix, answered with the response body.
 */
public interface PendantNetworkConfig {
    /**
     * The API base the pendant's paths are appended to, ending with a slash.
     */
    String getUrlPrefix();

    String executeGet(int timeout, String url) throws Exception;

    String executePost(int timeout, String url, JSONObject params) throws Exception;
}
