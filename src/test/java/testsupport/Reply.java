/*
 * Records the first answer an SDK callback receives by handing the call a dynamic proxy of the
 * callback interface. of blocks until that answer arrives. ok, code and arg then read it back.
 */
package testsupport;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The first answer an SDK callback gets: which method (onSuccess, onFailed...) and its arguments.
 * One helper for the many callback interfaces of the public API.
 */
public final class Reply {
    public final String method;
    public final Object[] args;

    private Reply(String method, Object[] args) {
        this.method = method;
        // The proxy handler receives null args for a method without parameters, and this turns
        // that into an empty array.
        this.args = args == null ? new Object[0] : args;
    }

    /** Hands a recording callback of the given type to the call, and waits for its first answer. */
    public static <T> Reply of(Class<T> type, Consumer<T> call) throws InterruptedException {
        Reply[] got = new Reply[1];
        T callback = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // Object's own methods are answered without recording: equals compares identity,
                // hashCode is 0 and toString is the interface name.
                return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 0 : type.getName();
            }
            // Later answers are ignored, so a second callback cannot overwrite the first.
            if (got[0] == null) {
                got[0] = new Reply(m.getName(), a);
            }
            return null;
        }));
        call.accept(callback);
        TestSdk.await(() -> got[0] != null);
        return got[0];
    }

    /** The arguments of a success, failing the test with the error otherwise. */
    public Reply ok() {
        assertEquals("answer " + Arrays.toString(args), "onSuccess", method);
        return this;
    }

    /** The error code of a failure. */
    public int code() {
        assertEquals("answer " + Arrays.toString(args), "onFailed", method);
        // The code is taken from the first argument of onFailed, read as an Integer.
        return (Integer) args[0];
    }

    @SuppressWarnings("unchecked")
    public <V> V arg(int i) {
        // An unchecked cast to whatever type the caller assigns the result to, so a wrong type
        // only shows where the value is used.
        return (V) args[i];
    }
}
