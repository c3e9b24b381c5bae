package webkit;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

/**
 * What the WebView provider offers the support library (the merged WebViewProviderFactory copy,
 * app.browser.TaggedWrapper over a WebViewProviderFactoryBoundaryInterface).
 */
public interface WebViewProviderFactory {
    StaticsBoundaryInterface getStatics();

    WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter();

    String[] getSupportedFeatures();
}
