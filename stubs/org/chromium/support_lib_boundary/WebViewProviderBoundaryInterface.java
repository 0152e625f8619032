/*
 * Stand-in for Chromium's support-library boundary interface of the same name (shipped with
 * androidx.webkit, not served by any registry here): the support glue of one WebView. Only the
 * call made here is declared.
 */
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
    /** Runs script at document start in frames whose origin matches one of the rules; returns the script's handle. */
    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);
}
