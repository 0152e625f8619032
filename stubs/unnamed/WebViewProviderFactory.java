/*
 * Stand-in for androidx.webkit's WebViewProviderFactory (not served by any registry here): the
 * support glue of the WebView APK, as WebViewFactoryAdapter adapts it. getSupportedFeatures()
 * gives the supported feature names.
 */
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public interface WebViewProviderFactory {
    WebViewProviderBoundaryInterface createWebView(WebView webView);

    String[] getSupportedFeatures();

    StaticsBoundaryInterface getStatics();
}
