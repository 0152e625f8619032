/*
 * Stand-in for androidx.webkit's WebViewCompat.addDocumentStartJavaScript (not served by any
 * registry here): hands the script and its origin rules to the support glue of the WebView,
 * through WebViewFactoryAdapter. Without the glue's DOCUMENT_START_SCRIPT it throws
 * UnsupportedOperationException.
 */
package unnamed;

import android.webkit.WebView;

import java.util.Set;

public final class ScriptInjector {
    public static void inject(WebView webView, String script, Set<String> allowedOriginRules) {
        if (!FeatureFlags.enabled("DOCUMENT_START_SCRIPT")) {
            throw new UnsupportedOperationException("This WebView does not support DOCUMENT_START_SCRIPT",
                    FeatureFlags.glueMissing);
        }
        FeatureFlags.provider().createWebView(webView)
                .addDocumentStartJavaScript(script, allowedOriginRules.toArray(new String[0]));
    }
}
