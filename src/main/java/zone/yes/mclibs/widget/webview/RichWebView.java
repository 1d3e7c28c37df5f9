/*
 * Extends WebView to report page-load phases to listeners, size its own height to the rendered
 * document, and hand link and image taps to a click listener. The two client classes move the
 * shared state field between STOP, LOADING and ERROR and fan out callbacks. After a page finishes,
 * injected script calls back through the HTMLOUT bridge, which only posts Messages that
 * handleMessage applies. Only the attribute constructors run setupWebSettings, so the bridge and
 * XML settings are absent when built from a Context alone.
 */
package zone.yes.mclibs.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zone.yes.mclibs.R;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.utils.YSLog;

public class RichWebView extends WebView implements Handler.Callback{
    private final String TAG = RichWebView.class.getName();
    public RichWebView(Context context) {
        super(context);
        initialize();
    }

    public RichWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public RichWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * Built with this view as Callback on the constructing thread's Looper, so bridge messages are
     * handled on that thread.
     */
    private Handler mHandler;
    /**
     * Begins at STOP; only onPageStarted leaves STOP and onPageFinished always returns to it, so
     * ERROR lasts until the failed load finishes.
     */
    private RichWebViewState state = RichWebViewState.STOP;
    /**
     * Listeners accumulate in a list and duplicates are kept, each receiving every callback.
     */
    public void addOnWebViewStateListener(RichWebViewStateListener webViewStateListener){
        webViewStateListeners.add(webViewStateListener);
    }

    private final int REFRESH_HEIGHT = 0x01;
    private final int CLICK_IMGVIEW = 0x02;

    private RichWebViewSizeListener onWebViewSizeListener;
    /**
     * Holds one listener; a later call replaces the earlier one instead of adding to it.
     */
    public void addOnWebViewSizeListener(RichWebViewSizeListener onWebViewSizeListener){
        this.onWebViewSizeListener = onWebViewSizeListener;
    }

    private RichWebUrlClickListener onWebUrlClickListener;
    /**
     * Single slot: the newest listener replaces any earlier one and receives both link and image
     * taps.
     */
    public void addOnWebUrlClickListener(RichWebUrlClickListener l) {
        onWebUrlClickListener = l;
    }

    private void initialize() {
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new WebServiceViewClient());
        setWebChromeClient(new WebServiceChromeClient());
        mHandler = new Handler(this);

    }
    private void initialize(AttributeSet attrs) {
        // Reads the RichWebView styleable attributes; recycle must come after setupWebSettings has
        // read every value.
        TypedArray args = getContext().obtainStyledAttributes(attrs, R.styleable.RichWebView);
        setupWebSettings(args);
        args.recycle();

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new WebServiceViewClient());
        setWebChromeClient(new WebServiceChromeClient());
        mHandler = new Handler(this);

    }

    /**
     * Declared after the constructors but initialised before their bodies call initialize, since
     * Java runs field initialisers right after the superclass constructor.
     */
    private List<RichWebViewStateListener> webViewStateListeners = new ArrayList<RichWebViewStateListener>();

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Strips leading and trailing whitespace before loading; a null data string throws
        // NullPointerException here.
        data = data.trim();
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    protected void setupWebSettings(TypedArray args) {
        // Each attribute falls back to the default given beside it when absent in XML; for example
        // cache_mode defaults to LOAD_DEFAULT.
        boolean allowContentAccess = args.getBoolean(R.styleable.RichWebView_allow_content_access, true);
        boolean allowFileAccess = args.getBoolean(R.styleable.RichWebView_allow_file_access, true);
        boolean allowFileAccessFromFileURLs = args.getBoolean(R.styleable.RichWebView_allow_file_access_from_file_urls, true);
        boolean allowUniversalAccessFromFileURLs = args.getBoolean(R.styleable.RichWebView_allow_universal_access_from_file_urls, false);
        boolean appCacheEnabled = args.getBoolean(R.styleable.RichWebView_app_cache_enabled, false);
        boolean blockNetworkImage = args.getBoolean(R.styleable.RichWebView_block_network_image, false);
        boolean blockBlockNetworkLoads = args.getBoolean(R.styleable.RichWebView_block_network_loads, false);
        boolean builtInZoomControls = args.getBoolean(R.styleable.RichWebView_built_in_zoom_controls, false);
        int cacheMode = args.getInt(R.styleable.RichWebView_cache_mode, WebSettings.LOAD_DEFAULT);
        boolean databaseEnabled = args.getBoolean(R.styleable.RichWebView_database_enabled, false);
        boolean displayZoomControls = args.getBoolean(R.styleable.RichWebView_display_zoom_controls, false);
        boolean domStorageEnabled = args.getBoolean(R.styleable.RichWebView_dom_storage_enabled, false);
        boolean geolocationEnabled = args.getBoolean(R.styleable.RichWebView_geolocation_enabled, true);
        boolean javaScriptCanOpenWindowsAutomatically = args.getBoolean(R.styleable.RichWebView_java_script_can_open_windows_automatically, false);
        // With the false default the scripts injected after each page finishes do not run, so
        // height fitting and image taps need this set in XML.
        boolean jsEnabled = args.getBoolean(R.styleable.RichWebView_java_script_enabled, false);
        boolean loadWithOverviewMode = args.getBoolean(R.styleable.RichWebView_load_with_overview_mode, false);
        boolean loadsImagesAutomatically = args.getBoolean(R.styleable.RichWebView_loads_images_automatically, true);
        boolean needInitialFocus = args.getBoolean(R.styleable.RichWebView_need_initial_focus, false);
        boolean saveFormEnabled = args.getBoolean(R.styleable.RichWebView_save_form_data, true);
        boolean supportMultipleWindows = args.getBoolean(R.styleable.RichWebView_support_multiple_windows, false);
        boolean supportZoom = args.getBoolean(R.styleable.RichWebView_support_zoom, true);
        boolean useWideViewPort = args.getBoolean(R.styleable.RichWebView_use_wide_view_port, true);

        WebSettings s = getSettings();
        s.setAllowContentAccess(allowContentAccess);
        s.setAllowFileAccess(allowFileAccess);
        s.setAllowFileAccessFromFileURLs(allowFileAccessFromFileURLs);
        s.setAllowUniversalAccessFromFileURLs(allowUniversalAccessFromFileURLs);
        s.setAppCacheEnabled(appCacheEnabled);
        s.setBlockNetworkImage(blockNetworkImage);
        s.setBlockNetworkLoads(blockBlockNetworkLoads);
        s.setBuiltInZoomControls(builtInZoomControls);
        s.setCacheMode(cacheMode);
        s.setDatabaseEnabled(databaseEnabled);
        s.setDisplayZoomControls(displayZoomControls);
        s.setDomStorageEnabled(domStorageEnabled);
        s.setGeolocationEnabled(geolocationEnabled);
        s.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
        s.setJavaScriptEnabled(jsEnabled);
        s.setLoadWithOverviewMode(loadWithOverviewMode);
        s.setLoadsImagesAutomatically(loadsImagesAutomatically);
        s.setNeedInitialFocus(needInitialFocus);
        s.setSaveFormData(saveFormEnabled);
        s.setSupportMultipleWindows(supportMultipleWindows);
        s.setSupportZoom(supportZoom);
        s.setUseWideViewPort(useWideViewPort);
        // Overrides the block_network_image attribute: every load starts with network images held
        // back until onPageFinished clears the flag.
        s.setBlockNetworkImage(true);

        // Consuming every long press stops the WebView's own long-press handling such as text
        // selection.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // The name HTMLOUT must match the window.HTMLOUT calls in the injected scripts.
        addJavascriptInterface(new JavaScriptInterface(), "HTMLOUT");

    }

    /**
     * Forwards progress only while LOADING, so progress after an error or after finish reaches no
     * listener.
     */
    private class WebServiceChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(state == RichWebViewState.LOADING){
                for(RichWebViewStateListener listener: webViewStateListeners){
                    listener.onProgressChanged(view,newProgress);
                }
            }

        }
    }

    private class WebServiceViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only a STOP to LOADING change announces a start, so further onPageStarted calls
            // during one load, or after an error, are not reported.
            if(state == RichWebViewState.STOP){
                state = RichWebViewState.LOADING;
                for(RichWebViewStateListener listener: webViewStateListeners){
                    listener.onStartLoading(url,favicon);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Errors are always reported and leave state at ERROR, which suppresses the finish
            // callbacks in onPageFinished.
            state = RichWebViewState.ERROR;
            for(RichWebViewStateListener listener: webViewStateListeners){
                listener.onError(errorCode,description,failingUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Listeners get a final progress of 100 and then the finish call, only when the load
            // was not marked as an error.
            if(state == RichWebViewState.LOADING){
                for(RichWebViewStateListener listener: webViewStateListeners){
                    listener.onProgressChanged(view,100);
                    listener.onFinishLoaded(url);
                }
            }
            state = RichWebViewState.STOP;
            // Lifts the image block set in setupWebSettings so network images can now load.
            view.getSettings().setBlockNetworkImage(false);
            RichWebView.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl("javascript:window.HTMLOUT.getContentHeight(document.getElementsByTagName('html')[0].scrollHeight);");
                    // 200 ms after finish, the page's html scrollHeight is reported, then each img
                    // gets a click handler passing its src to openImage and a load handler that
                    // re-reports the height, so late images grow the view.
                    view.loadUrl("javascript:(function(){ var objs = document.getElementsByTagName(\"img\"); for(var i=0 ; i < objs.length ; i++) { objs[i].onclick = function() { window.HTMLOUT.openImage(this.src); }; objs[i].onload = function() { window.HTMLOUT.getContentHeight(document.getElementsByTagName('html')[0].scrollHeight); };}})()");
                }
            }, 200);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(onWebUrlClickListener !=null){
                onWebUrlClickListener.onClick(url);
            }
            return true;
        }
    }

    /**
     * Bridge methods are called off the UI thread, so each only wraps its argument in a Message
     * for mHandler.
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void getContentHeight(String value) {
            // A null height is dropped; any other string, numeric or not, is queued for parsing in
            // handleMessage.
            if (value == null) {
                return;
            }
            Message msg = new Message();
            msg.what = REFRESH_HEIGHT;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openImage(String imgUrl) {
            // The src is queued unchecked; a null reaches the matcher in handleMessage, whose
            // exception is logged there.
            Message msg = new Message();
            msg.what = CLICK_IMGVIEW;
            msg.obj = imgUrl;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {

            switch (msg.what) {
            case REFRESH_HEIGHT:
                ViewGroup.LayoutParams params = getLayoutParams();
                // The scrollHeight string is parsed and treated as dp, so "640" becomes
                // dp2px(640); a non-integer value, or null layout params before attachment, throws
                // and is caught below, leaving the height unchanged.
                params.height = DisplayUtil.dp2px(Integer.parseInt((String) msg.obj));
                setLayoutParams(params);
                if(onWebViewSizeListener != null){
                    onWebViewSizeListener.onHeightChangerCallback(params.height);
                }
                break;

            case CLICK_IMGVIEW:
                if (onWebUrlClickListener != null) {

                    // Only URLs ending in ! plus word characters count: "pic.jpg!small" matches
                    // and "pic.jpg" is passed on, while a src without such a suffix reports no
                    // tap.
                    Matcher matcher = img_url_pattern.matcher((String) msg.obj);
                    if (matcher.find()) {
                        onWebUrlClickListener.onImgClick(matcher.replaceAll(""));
                    }

                }

                break;

            default:
                break;
            }
        } catch (Exception e) {
            // Any failure in either case is logged and swallowed here.
            YSLog.e(TAG, TAG + ":" + e.toString());
        }

        return false;
    }

    private Pattern img_url_pattern = Pattern.compile("!(\\w+)$");

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }
}
