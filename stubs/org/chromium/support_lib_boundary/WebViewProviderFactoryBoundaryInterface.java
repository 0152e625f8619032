/*
 * Stand-in for Chromium's support-library boundary interface of the same name (shipped with
 * androidx.webkit, not served by any registry here): the WebView APK's support glue seen as a
 * factory. Only the calls made here are declared; the glue answers them by method name through a
 * java.lang.reflect.Proxy.
 */
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderFactoryBoundaryInterface {
    /** The glue's provider of one WebView, as an InvocationHandler for WebViewProviderBoundaryInterface. */
    InvocationHandler createWebView(WebView webView);

    /** The glue's statics, as an InvocationHandler for StaticsBoundaryInterface. */
    InvocationHandler getStatics();

    /** The feature names this WebView APK supports. */
    String[] getSupportedFeatures();
}
