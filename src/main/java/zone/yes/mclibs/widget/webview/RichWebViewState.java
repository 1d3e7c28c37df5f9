/*
 * Load phases tracked by RichWebView to decide which listener callbacks fire.
 */
package zone.yes.mclibs.widget.webview;

public enum RichWebViewState {
    STOP,LOADING,ERROR
}
