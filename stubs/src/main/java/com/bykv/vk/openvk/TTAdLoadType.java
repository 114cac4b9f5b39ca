// Stand-in for the maker's vk ad SDK: a request for an ad to use now.
package com.bykv.vk.openvk;

public enum TTAdLoadType {
    LOAD
}
