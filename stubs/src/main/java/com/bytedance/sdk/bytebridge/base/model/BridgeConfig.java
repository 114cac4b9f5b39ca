// Stand-in for the maker's JS bridge SDK: bridge settings (debug logging, namespace handling, call cost logging).
package com.bytedance.sdk.bytebridge.base.model;

public final class BridgeConfig {
    private final boolean debug;
    private final boolean ignoreNameSpace;
    private final boolean callSuccessCostEnable;

    private BridgeConfig(Builder builder) {
        this.debug = builder.debug;
        this.ignoreNameSpace = builder.ignoreNameSpace;
        this.callSuccessCostEnable = builder.callSuccessCostEnable;
    }

    /** When true, calls and events are logged. */
    public boolean isDebug() {
        return debug;
    }

    /** When true, a call "ns.method" that matches no handler is looked up again as "method". */
    public boolean isIgnoreNameSpace() {
        return ignoreNameSpace;
    }

    /** When true, the time from a page's call to its reply is logged. */
    public boolean isCallSuccessCostEnable() {
        return callSuccessCostEnable;
    }

    public static final class Builder {
        private boolean debug;
        private boolean ignoreNameSpace;
        private boolean callSuccessCostEnable;

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setIgnoreNameSpace(boolean ignoreNameSpace) {
            this.ignoreNameSpace = ignoreNameSpace;
            return this;
        }

        public Builder callSuccessCostEnable(boolean callSuccessCostEnable) {
            this.callSuccessCostEnable = callSuccessCostEnable;
            return this;
        }

        public BridgeConfig build() {
            return new BridgeConfig(this);
        }
    }
}
