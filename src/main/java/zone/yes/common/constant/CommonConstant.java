package zone.yes.common.constant;

/**
 * App-wide values: screen sizes measured at start (YSApplication), bundled album covers, the HTML
 * frame of item and ticket content, and the hosts the app talks to.
 */
public final class CommonConstant {
    public static final String TAG = CommonConstant.class.getName();

    /**
     * Screen width and height in px (the smaller side first), the status bar height, the rank row
     * height and the home gallery cell height; set once in YSApplication.init.
     */
    public static int MOBSCREENWIDTH;
    public static int MOBSCREENHEIGHT;
    public static int MOBSTATUSHEIGHT;
    public static int EXPLORE_RANK_ITEM_HEIGHT;
    public static int HOMEITEMLITECELLHEIGHT;
    /**
     * Bottom of the visible area, measured once by RevealBackgroundView; 0 until then.
     */
    public static int MOBVIRTUALHEIGHT = 0;

    /**
     * Asset file names of the default album covers (flat names: they are copied to the cache dir
     * under the same name).
     */
    public static final String[] RANDOM_ALBUM = {"album_cover_1.jpg", "album_cover_2.jpg", "album_cover_3.jpg"};

    /**
     * Placeholder captions, indexed by picture type.
     */
    public static final String[] RANDOM_CONTENTS = {"", "分享一张照片", "分享几张照片", "分享一篇文章", "分享一则笔记"};

    /**
     * The system property that points every host below at one server, e.g.
     * -Dyes.host=http://127.0.0.1:8080. Unset, the app uses the hosts as named.
     */
    public static final String HOST_PROPERTY = "yes.host";
    public static final String API_HOST = "http://sample.example";
    private static final String UPYUN_HOST = "http://v0.api.upyun.com";
    private static final String GEOCODER_HOST = "http://api.map.baidu.com";
    /**
     * Under the setting, pictures of every other host are fetched from this path of the server.
     */
    private static final String IMAGE_PATH = "/img/";

    private CommonConstant() {
    }

    /**
     * The host set by HOST_PROPERTY, without a trailing slash, or null.
     */
    private static String getHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.trim().length() == 0) {
            return null;
        }
        host = host.trim();
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * The url to request for an absolute url the code names. With the setting, the API, upload and
     * geocoder hosts keep their paths on the set host, and any other host (pictures) moves under
     * IMAGE_PATH; without it the url is returned as it is.
     */
    public static String getHostUrl(String url) {
        String host = getHost();
        if (host == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        int slash = url.indexOf('/', url.indexOf("://") + 3);
        String origin = slash < 0 ? url : url.substring(0, slash);
        String path = slash < 0 ? "" : url.substring(slash);
        if (origin.equals(API_HOST) || origin.equals(UPYUN_HOST) || origin.equals(GEOCODER_HOST)) {
            return host + path;
        }
        // Picture paths come as "/x" or "//x" (the hosts end with a slash and the paths start with one).
        return host + IMAGE_PATH + path.replaceFirst("^/+", "");
    }

    /**
     * Opens the page that item and ticket content is shown in. RichWebView reads the page height as
     * dp, so the page is laid out at device width.
     */
    public static String getBufferStartHtml() {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
                + "<style>body{margin:0;padding:8px 12px;color:#333333;font-size:15px;line-height:24px;word-wrap:break-word;}"
                + "img{max-width:100%;height:auto;}a{color:#16a085;}</style></head><body>";
    }

    public static String getBufferEndHtml() {
        return "</body></html>";
    }
}
