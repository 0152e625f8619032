/*
 * Stand-in for androidx.webkit's WebViewFeature and WebViewGlueCommunicator (not served by any
 * registry here): looks once for the support glue in the WebView APK's class loader and tells
 * whether the glue supports a feature. Where the WebView has no glue (as under Robolectric) it
 * supports none, and glueMissing keeps why.
 */
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import java.lang.reflect.InvocationHandler;

public final class FeatureFlags {
    /** The WebView's support glue, or null when it has none. */
    public static WebViewProviderFactory provider;
    public static Throwable glueMissing;
    public static boolean looked;

    /** The support glue, looked up on first use. */
    public static synchronized WebViewProviderFactory provider() {
        if (!looked) {
            looked = true;
            try {
                Class<?> util = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false,
                        WebView.getWebViewClassLoader());
                InvocationHandler factory = (InvocationHandler) util.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
                provider = new WebViewFactoryAdapter(
                        ProxyFactory.createProxy(WebViewProviderFactoryBoundaryInterface.class, factory));
            } catch (ReflectiveOperationException e) {
                glueMissing = e;
            }
        }
        return provider;
    }

    public static boolean enabled(String name) {
        WebViewProviderFactory glue = provider();
        if (glue == null) return false;
        for (String feature : glue.getSupportedFeatures()) {
            // The WebView names some features with a version, as DOCUMENT_START_SCRIPT:1.
            if (feature.equals(name) || feature.startsWith(name + ":")) return true;
        }
        return false;
    }
}
