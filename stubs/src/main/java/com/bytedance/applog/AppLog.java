// Stand-in for the maker's device-registration SDK (AppLog): registers this device once, with a
// generated id kept for the life of the process, and answers that id.
package com.bytedance.applog;

import java.security.SecureRandom;

public final class AppLog {

    private static String sDeviceId;

    private AppLog() {
    }

    /** The registered device id: a 19-digit number, made on the first call. */
    public static synchronized String getDid() {
        if (sDeviceId == null) {
            long id = (long) 1e18 + Math.floorMod(new SecureRandom().nextLong(), (long) 8e18);
            sDeviceId = Long.toString(id);
        }
        return sDeviceId;
    }
}
