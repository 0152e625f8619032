/*
 * Stand-in for androidx.webkit's BoundaryInterfaceReflectionUtil.castToSuppLibClass and media3's
 * DataSourceUtil.closeQuietly (not served by any registry here): createProxy makes a
 * java.lang.reflect.Proxy of a boundary interface whose calls go to the glue's InvocationHandler;
 * closeQuietly closes a source and ignores its IOException.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public final class ProxyFactory {
    /** A proxy of iface over handler, or null for a null handler. */
    public static Object createProxy(Class iface, InvocationHandler handler) {
        if (handler == null) return null;
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, handler);
    }

    public static void closeQuietly(StreamSource source) {
        try {
            if (source != null) source.close();
        } catch (IOException ignored) {
        }
    }
}
