/*
 * Adapts an untyped delegate to WebViewProviderFactory by casting it to WebViewProviderFactoryBoundaryInterface on
 * every call. createWebView and getStatics forward to the delegate and wrap what it returns in a
 * ProxyFactory proxy for the matching boundary interface; getSupportedFeatures gives its supported
 * feature names unwrapped. Because the cast happens per call, a delegate of the wrong type fails
 * at first use, not at construction.
 */
package unnamed;

import android.webkit.WebView;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public final class WebViewFactoryAdapter implements WebViewProviderFactory {

    public final Object delegate;

    public WebViewFactoryAdapter(Object delegate) {
        this.delegate = delegate;
    }


    @Override
    public final WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return (WebViewProviderBoundaryInterface) ProxyFactory.createProxy(WebViewProviderBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).createWebView(webView));
    }

    @Override
    public final String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.delegate).getSupportedFeatures();
    }

    @Override
    public final StaticsBoundaryInterface getStatics() {
        return (StaticsBoundaryInterface) ProxyFactory.createProxy(StaticsBoundaryInterface.class, ((WebViewProviderFactoryBoundaryInterface) this.delegate).getStatics());
    }
}
