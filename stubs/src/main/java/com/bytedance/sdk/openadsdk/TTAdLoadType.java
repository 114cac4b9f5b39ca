// Stand-in for the maker's open ad SDK: whether a request is for use now or ahead of use.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD,
    PRELOAD
}
