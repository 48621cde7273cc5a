/*
 * Stand-in for the WebView's renderer, which is not rebuilt: on top of Robolectric's
 * ShadowWebView, which records what a page was asked to load, a run or test plays the page's
 * load events to the clients the code set, and getProgress answers with the progress played.
 */
package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowRendererWebView extends ShadowWebView {
    @RealObject
    private WebView realView;
    private int progress;

    @Implementation
    protected int getProgress() {
        return progress;
    }

    /** The page starts loading. */
    public void playPageStarted(String url) {
        // Unlike a real WebView, no onProgressChanged is sent for this step.
        progress = 10;
        getWebViewClient().onPageStarted(realView, url, null);
    }

    /** The page has loaded. */
    public void playPageFinished(String url) {
        progress = 100;
        if (getWebChromeClient() != null) {
            getWebChromeClient().onProgressChanged(realView, 100);
        }
        getWebViewClient().onPageFinished(realView, url);
    }
}
