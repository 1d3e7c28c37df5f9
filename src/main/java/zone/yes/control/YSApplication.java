/*
 * Android Application subclass that stores itself as a static Context and sets up app-wide
 * services in onCreate. Order matters: init fills the CommonConstant screen metrics first, and
 * initImageLoader later reads MOBSCREENWIDTH and MOBSCREENHEIGHT for its memory-cache size.
 * Instant-messaging setup runs only in the main process or the push process, which
 * getCurProcessName identifies. The class also implements IAviaryClientCredentials by returning
 * its constant client ID, its secret and an empty billing key.
 */
package zone.yes.control;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import cn.smssdk.gui.SMSSdk;

import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMContext;
import io.rong.imlib.ipc.RongExceptionHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.common.constant.CommonOnlineConfig;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;

public class YSApplication extends MultiDexApplication implements IAviaryClientCredentials {
    private final static String TAG = YSApplication.class.getName();
    private final static String CREATIVE_SDK_SAMPLE_CLIENT_ID = "YOUR_CREATIVE_SDK_CLIENT_ID";
    private static final String CREATIVE_SDK_SAMPLE_CLIENT_SECRET = "YOUR_CREATIVE_SDK_CLIENT_SECRET";
    /**
     * Set in onCreate; getAppContext returns null until that has happened.
     */
    private static Context mContext;

    @Override
    public String getClientID() {
        return CREATIVE_SDK_SAMPLE_CLIENT_ID;
    }

    @Override
    public String getClientSecret() {
        return CREATIVE_SDK_SAMPLE_CLIENT_SECRET;
    }

    @Override
    public String getBillingKey() {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        YSLog.d(TAG, "YSApplication开始初始化");
        // Assigned before the initializers run, because init, initSms and parts of initImageLoader
        // read mContext rather than this.
        mContext = this;
        init();
        initSms();
        initImageLoader();
        initImKit();
        initUmeng();
    }


    /**
     * 全局信息初始化
     */
    private void init() {
        CommonConstant.MOBSCREENWIDTH = ViewUtil.getWidthMin(mContext);
        CommonConstant.MOBSCREENHEIGHT = ViewUtil.getHeightMin(mContext);
        CommonConstant.MOBSTATUSHEIGHT = ViewUtil.getStatusHeight(mContext);
        CommonConstant.EXPLORE_RANK_ITEM_HEIGHT = (int) mContext.getResources().getDimension(R.dimen.item_focus_height);
        // The lite cell height is 0.6875 of the screen width. For example, a width of 720 gives
        // (int) 495.0 = 495. YSObjectAdapter adds this value to the list height when computing
        // parallax.
        CommonConstant.HOMEITEMLITECELLHEIGHT = (int) (CommonConstant.MOBSCREENWIDTH * 0.6875f);
    }

    /**
     * 短信SDK初始化
     */
    private void initSms() {
        // 初始化短信SDK
        SMSSdk.init(mContext);
    }

    /**
     * 友盟相关初始化
     */
    private void initUmeng() {
        // 初始化友盟统计
        AnalyticsConfig.setChannel("");
        // Analytics is configured with an empty channel and encrypted reporting, and MobclickAgent
        // is then set to capture uncaught exceptions.
        AnalyticsConfig.setAppkey(mContext, "YOUR_UMENG_APPKEY");
        AnalyticsConfig.enableEncrypt(true);
        //开启错误统计
        MobclickAgent.setCatchUncaughtExceptions(true);
        // 初始化友盟更新
        UmengUpdateAgent.setChannel("");
        UmengUpdateAgent.setAppkey("YOUR_UMENG_APPKEY");

        //在线参数初始化
        OnlineConfigAgent.getInstance().updateOnlineConfig(mContext);
        // The four CommonOnlineConfig setters run after the online-config update has been
        // requested, each taking the application context.
        CommonOnlineConfig.getInstance().setNotShowItemIndex(mContext);
        CommonOnlineConfig.getInstance().setIndexShowTodaySegment(mContext);
        CommonOnlineConfig.getInstance().setShowPrivateGroupCreateEntry(mContext);
        CommonOnlineConfig.getInstance().setShowCommunityCreateEntry(mContext);

    }


    /**
     * 缓存图片
     */
    public void initImageLoader() {
        // Failed or empty URIs show img_load_failed. Images are cached in memory and on disk and
        // decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_load_failed).showImageForEmptyUri(R.drawable.img_load_failed)
                .imageScaleType(ImageScaleType.EXACTLY)
                //设置加载前是否重置View
                .resetViewBeforeLoading(false).cacheInMemory(true)
                //设置是否使用SD卡做缓存
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // 配置ImageLoader
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), FileUtil.IMAGE_CACHE_PATH);
        // Decoded images for the memory cache are capped at the screen size computed in init.
        // Downloads use a 5 s connect timeout and a 30 s read timeout. The disk cache is limited
        // to 50 MB and 200 files, and the memory cache to 30 MB with first-in first-out eviction.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(CommonConstant.MOBSCREENWIDTH, CommonConstant.MOBSCREENHEIGHT)
                .imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Pictures come from the host CommonConstant points at.
                        return super.getStreamFromNetwork(CommonConstant.getHostUrl(imageUri), extra);
                    }
                })
                .diskCache(new UnlimitedDiskCache(cacheDir))
                // 设置磁盘缓存大小
                .diskCacheSize(50 * 1024 * 1024)
                // 缓存的文件数量
                .diskCacheFileCount(200).memoryCache(new FIFOLimitedMemoryCache(30 * 1024 * 1024))
                .build();
        // ImageLoader must be initialized before it loads any image, which is why this runs during
        // onCreate.
        ImageLoader.getInstance().init(config);
        // 启用慢网络加载模式
        ImageLoader.getInstance().handleSlowNetwork(true);
    }

    // 即时通讯初始化
    private void initImKit() {
        // 仅在主进程和推送进程中初始化
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {

            // RongIM.init runs in both processes. Event listeners, the IM context and the default
            // uncaught-exception handler are installed only in the main process, whose name equals
            // the package name.
            RongIM.init(this);
            if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
                RongCloudEvent.init(this);
                RongIMContext.init(this);
                // This replaces the process-wide default uncaught-exception handler for the main
                // process.
                Thread.setDefaultUncaughtExceptionHandler(new RongExceptionHandler(this));
            }
        }
    }


    /**
     * Finds the current process name by matching this pid against the running app processes. It
     * returns null when no entry matches, and initImKit then skips all IM setup because neither
     * equals check succeeds on null.
     */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;

    }

    public static Context getAppContext() {
        return mContext;
    }
}
