/*
 * Stand-in for Chromium's support-library boundary interface of the same name (shipped with
 * androidx.webkit, not served by any registry here): the glue's static WebView calls. Nothing
 * here calls one, so none is declared.
 */
package org.chromium.support_lib_boundary;

public interface StaticsBoundaryInterface {
}
