/*
 * Load-lifecycle callbacks fired by RichWebView: start, progress, finish and error, with progress
 * set to 100 just before finish.
 */
package zone.yes.mclibs.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface RichWebViewStateListener {
    void onFinishLoaded(String url);

    void onStartLoading(String url, Bitmap favicon);

    void onError(int code, String description, String failingUrl);

    void onProgressChanged(WebView view,int newProgress);
}
