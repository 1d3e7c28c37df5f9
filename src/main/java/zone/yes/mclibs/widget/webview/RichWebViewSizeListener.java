/*
 * Receives the new pixel height after the web content is measured.
 */
package zone.yes.mclibs.widget.webview;

public interface RichWebViewSizeListener {
    void onHeightChangerCallback(int height);
}
