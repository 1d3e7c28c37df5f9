/*
 * Callbacks for link taps and image taps, each given the URL.
 */
package zone.yes.mclibs.widget.webview;

public interface RichWebUrlClickListener {
    void onClick(String url);
    void onImgClick(String url);
}
