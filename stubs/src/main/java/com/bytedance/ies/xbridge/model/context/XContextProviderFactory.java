// Stand-in for the maker's JS bridge SDK: the objects of one page (context, WebView, listeners...) by class.
package com.bytedance.ies.xbridge.model.context;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XContextProviderFactory {
    private final Map<Class<?>, Object> holders = new ConcurrentHashMap<>();

    /** Keeps the instance under the class. */
    public <T> void registerHolder(Class<T> clazz, T instance) {
        holders.put(clazz, instance);
    }

    /** Keeps the instance under the class without keeping it alive. */
    public <T> void registerWeakHolder(Class<T> clazz, T instance) {
        holders.put(clazz, new WeakHolder(instance));
    }

    /** The instance registered under exactly this class, or null. */
    public <T> T provideInstance(Class<T> clazz) {
        Object value = holders.get(clazz);
        if (value instanceof WeakHolder) {
            value = ((WeakHolder) value).get();
        }
        return clazz.cast(value);
    }

    public void removeProvider(Class<?> clazz) {
        holders.remove(clazz);
    }

    /** Copies the other factory's entries into this one, replacing those under the same class. */
    public void merge(XContextProviderFactory other) {
        holders.putAll(other.holders);
    }

    private static final class WeakHolder extends WeakReference<Object> {
        WeakHolder(Object referent) {
            super(referent);
        }
    }
}
