/*
 * A process-wide singleton holds four feature switches read from the Umeng online config. Each
 * setter has to be called with a Context to refresh its switch; until then, the getter returns the
 * field's starting value. Because the current value is passed as the default, a later empty
 * parameter keeps the last value that was read.
 */
package zone.yes.common.constant;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * The online switches. Each setX reads its parameter from the online config ("true" or "1" turns
 * it on, any other value off) and keeps it; an absent parameter keeps the default.
 */
public class CommonOnlineConfig {
    public static final String TAG = CommonOnlineConfig.class.getName();

    private static CommonOnlineConfig instance;

    /**
     * The two index switches start off, and the two create-entry switches start on.
     */
    private boolean mNotShowItemIndex = false;
    private boolean mIndexShowTodaySegment = false;
    private boolean mShowPrivateGroupCreateEntry = true;
    private boolean mShowCommunityCreateEntry = true;

    private CommonOnlineConfig() {
    }

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CommonOnlineConfig getInstance() {
        if (instance == null) {
            instance = new CommonOnlineConfig();
        }
        return instance;
    }

    /**
     * Returns def for a null or empty value. Otherwise, after trimming, only "true" in any case or
     * "1" turns the switch on; "yes" or "0" turn it off.
     */
    private static boolean getParam(Context context, String key, boolean def) {
        String value = OnlineConfigAgent.getInstance().getConfigParams(context, key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    public void setNotShowItemIndex(Context context) {
        mNotShowItemIndex = getParam(context, "not_show_item_index", mNotShowItemIndex);
    }

    public void setIndexShowTodaySegment(Context context) {
        mIndexShowTodaySegment = getParam(context, "index_show_today_segment", mIndexShowTodaySegment);
    }

    public void setShowPrivateGroupCreateEntry(Context context) {
        mShowPrivateGroupCreateEntry = getParam(context, "show_private_group_create_entry", mShowPrivateGroupCreateEntry);
    }

    public void setShowCommunityCreateEntry(Context context) {
        mShowCommunityCreateEntry = getParam(context, "show_community_create_entry", mShowCommunityCreateEntry);
    }

    public boolean getNotShowItemIndex() {
        return mNotShowItemIndex;
    }

    public boolean getIndexShowTodaySegment() {
        return mIndexShowTodaySegment;
    }

    public boolean getShowPrivateGroupCreateEntry() {
        return mShowPrivateGroupCreateEntry;
    }

    public boolean getShowCommunityCreateEntry() {
        return mShowCommunityCreateEntry;
    }
}
