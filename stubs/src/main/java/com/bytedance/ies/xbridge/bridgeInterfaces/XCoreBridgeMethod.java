// Stand-in for the maker's JS bridge SDK: base of the bridge methods, answering in {"code", "data", "message"}.
package com.bytedance.ies.xbridge.bridgeInterfaces;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class XCoreBridgeMethod extends XBridgeMethod {
    private static final int CODE_SUCCESS = 1;

    private XContextProviderFactory contextProviderFactory;

    @Override
    public Access getAccess() {
        return Access.PRIVATE;
    }

    @Override
    public void setProviderFactory(XContextProviderFactory factory) {
        this.contextProviderFactory = factory;
    }

    public XContextProviderFactory getContextProviderFactory() {
        return contextProviderFactory;
    }

    public void onSuccess(Callback callback, Map<String, ? extends Object> data) {
        onSuccess(callback, data, "success");
    }

    public void onSuccess(Callback callback, Map<String, ? extends Object> data, String message) {
        callback.invoke(result(CODE_SUCCESS, data, message));
    }

    public void onFailure(Callback callback, int code, String message) {
        onFailure(callback, code, message, new LinkedHashMap<String, Object>());
    }

    public void onFailure(Callback callback, int code, String message, Map<String, ? extends Object> data) {
        callback.invoke(result(code, data, message));
    }

    private static Map<String, Object> result(int code, Map<String, ? extends Object> data, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("data", data);
        result.put("message", message);
        return result;
    }
}
