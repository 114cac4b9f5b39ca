// Stand-in for the maker's JS bridge SDK: tells the id of the container (page) a method serves.
package com.bytedance.ies.xbridge.api;

public interface IContainerIDProvider {
    String provideContainerID();
}
