package zone.yes.view.fragment.ysexplore.property.topic;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.mclibs.Variable;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysuser.YSMeTestSupport;
import zone.yes.view.fragment.ysexplore.property.topic.profile.YSTopicProfileFragment;

/** Ways to the topic pages as a person goes there, and reading their lists and the server. */
public final class YSTopicTestSupport {

    private YSTopicTestSupport() {
    }

    /** Taps the tag of a home feed cell; returns the topic page once it shows the topic. */
    public static YSTopicFragment openTopicFromFeed(MainActivity a, String name) {
        feedTag(a, name).performClick();
        return shownTopic(a, name);
    }

    /** Scrolls the home feed to the first cell whose tag is name; returns that tag's view. */
    public static TextView feedTag(MainActivity a, String name) {
        ListView feed = (ListView) a.findViewById(R.id.yes_itemlite_loadmore).findViewById(R.id.id_scrolllayout_innerscrollview);
        assertTrue(YSAppTestSupport.idleUntil(() -> {
            for (int i = 0; i < feed.getCount(); i++) {
                Object o = feed.getItemAtPosition(i);
                if (o instanceof YSItemLiteEntity && ((YSItemLiteEntity) o).itemTags != null
                        && !((YSItemLiteEntity) o).itemTags.isEmpty() && name.equals(((YSItemLiteEntity) o).itemTags.get(0).n)) {
                    feed.setSelection(i);
                    return true;
                }
            }
            return false;
        }, 10000));
        assertTrue(YSAppTestSupport.idleUntil(() -> tagView(feed, name) != null, 5000));
        return tagView(feed, name);
    }

    /** Taps a group in the explore tab's ranking. */
    public static YSTopicFragment openGroupFromRank(MainActivity a, String name) {
        YSAppTestSupport.clickTab(a, R.id.radio_explore);
        View rank = a.findViewById(R.id.explore_rank_listview);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(rank, name) != null, 10000));
        View v = YSAppTestSupport.findViewByText(rank, name);
        while (v.getId() != R.id.item_focus_front_layout) {
            v = (View) v.getParent();
        }
        v.performClick();
        return shownTopic(a, name);
    }

    public static YSTopicFragment shownTopic(MainActivity a, String name) {
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicFragment
                && YSAppTestSupport.findViewByText(top(a).getView(), "#" + name) != null, 10000));
        YSAppTestSupport.idle(500);
        return (YSTopicFragment) top(a);
    }

    /** Opens the topic's profile with the topic page's nav bar button. */
    public static YSTopicProfileFragment openProfile(MainActivity a, YSTopicFragment topic) {
        topic.getView().findViewById(R.id.nav_layout_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicProfileFragment, 5000));
        YSAppTestSupport.idle(1000);
        return (YSTopicProfileFragment) top(a);
    }

    /** The profile row whose title is the text, once it shows. */
    public static View row(MainActivity a, YSTopicProfileFragment profile, String title) {
        View rows = profile.getView().findViewById(R.id.topic_profile_layout);
        assertTrue(title, YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(rows, title) != null, 5000));
        return (View) YSAppTestSupport.findViewByText(rows, title).getParent();
    }

    public static TextView tagView(View feed, String name) {
        for (TextView t : YSAppTestSupport.texts(feed)) {
            if (t.getId() == R.id.itemlite_tag && name.contentEquals(t.getText()) && t.isShown()) {
                return t;
            }
        }
        return null;
    }

    /** The screen on top of MainActivity's stack. */
    public static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** The first added child fragment of the class, at any depth. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (f != null && f.isAdded()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
                T deeper = child(f, type);
                if (deeper != null) {
                    return deeper;
                }
            }
        }
        return null;
    }

    /** Titles of the items every list or grid under root holds. */
    public static List<String> titles(View root) {
        List<String> out = new ArrayList<>();
        for (Object o : items(root)) {
            if (o instanceof YSItemLiteEntity) {
                out.add(((YSItemLiteEntity) o).title);
            }
        }
        return out;
    }

    /** Nicknames of the users every list under root holds. */
    public static List<String> nicknames(View root) {
        List<String> out = new ArrayList<>();
        for (Object o : items(root)) {
            if (o instanceof YSUserEntity) {
                out.add(((YSUserEntity) o).nickname);
            }
        }
        return out;
    }

    /** The items every list or grid under root holds. */
    public static List<Object> items(View root) {
        List<Object> out = new ArrayList<>();
        if (root instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) root).getAdapter();
            for (int i = 0; ad != null && i < ad.getCount(); i++) {
                out.add(ad.getItem(i));
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(items(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** A call to the replacement server as the signed-in user. */
    public static JSONObject api(String method, String path, String... kv) throws Exception {
        return call(Variable.BASE_UID_TOKEN, method, path, kv);
    }

    /** The Authorization of a QQ account (a seed user is "seed-1" to "seed-3"). */
    public static String auth(String qqUid) throws Exception {
        JSONObject u = call("", "POST", "/user/sign/qq", "uid", qqUid).getJSONObject("user");
        return "Base " + Base64.getEncoder().encodeToString((u.getInt("_id") + ":" + u.getString("token")).getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject call(String auth, String method, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return YSMeTestSupport.call(auth, method, path, kv.length > 0 ? body.toString() : null);
    }
}
