// Stand-in for the maker's JS bridge SDK: the platforms a method is offered on.
package com.bytedance.ies.xbridge;

public enum XBridgePlatformType {
    ALL,
    WEB
}
