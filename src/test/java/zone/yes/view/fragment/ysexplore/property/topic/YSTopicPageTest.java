/*
 * Robolectric tests of topic pages, private groups and tag pages. A @Before gives each test method
 * its own QQ account id through a system property, and an @After clears it. Tests reach screens
 * through YSTopicTestSupport helpers: openTopicFromFeed, openGroupFromRank, feedTag, child, titles
 * and top. They check server state with its api, call and auth helpers, which can also act as a
 * seeded account. The photo and camera flows read the intents the main activity starts from its
 * Robolectric shadow instead of running the target activities.
 */
package zone.yes.view.fragment.ysexplore.property.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.api;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.auth;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.call;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.child;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.openGroupFromRank;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.openTopicFromFeed;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.feedTag;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.titles;
import static zone.yes.view.fragment.ysexplore.property.topic.YSTopicTestSupport.top;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zone.yes.R;
import zone.yes.YSAppTestSupport;
import zone.yes.YSLocalPhotos;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yscamera.AlbumActivity;
import zone.yes.view.activity.yscamera.FeatureActivity;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.YSTopicPhotoFragment;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.YSTopicPhotoTimeLineFragment;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.elite.YSTopicEliteFragment;
import zone.yes.view.fragment.ysexplore.property.topic.photo.topic.photo.nice.YSNiceTopicPhotoFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/** A topic's photos, nice photos and elite, following it, posting into it or a tag, and a tag page. */
@RunWith(RobolectricTestRunner.class)
public class YSTopicPageTest {

    @Rule
    public TestName mName = new TestName();

    @Before
    public void freshUser() {
        // each test signs in as a new QQ account, so follows made by one test do not leak into another
        System.setProperty("sharesdk.QQ.userId", "topic-" + mName.getMethodName());
    }

    @After
    public void clearUser() {
        // Removes the per-test account id so it does not apply to tests in other classes.
        System.clearProperty("sharesdk.QQ.userId");
    }

    @Test
    public void topicPhotosSwitchStyleAndNicePhotos() {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        Fragment photos = child(topic, YSTopicPhotoFragment.class);
        // Waits for the topic's photo list to load; both seeded titles must be present before the
        // view style is switched.
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(photos.getView()).contains("断桥"), 10000));
        assertTrue(titles(photos.getView()).contains("西湖的早晨"));

        // re-tapping the shown tab opens the style menu; timeline is stored for the user
        YSAppTestSupport.findViewByText(topic.getView(), "照片").performClick();
        YSAppTestSupport.idle(300);
        // Picks the timeline style; the choice is checked in the locally stored profile, whose
        // sssti must become TIMELINE.
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_02).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> new YSMeEntity().getLocalMe(null).sssti == YSMeEntity.ME_SHOW_STYLE.TIMELINE, 10000));
        // The photo fragment swaps in a timeline child fragment, which must show the same photos.
        Fragment timeline = child(photos, YSTopicPhotoTimeLineFragment.class);
        assertNotNull(timeline);
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(timeline.getView()).contains("断桥"), 10000));

        // nice photos: only the item marked nice
        YSAppTestSupport.findViewByText(topic.getView(), "精选").performClick();
        Fragment nice = child(topic, YSNiceTopicPhotoFragment.class);
        // The 精选 tab shows only photos marked nice, so one title is present and the other is
        // absent.
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(nice.getView()).contains("西湖的早晨"), 10000));
        assertFalse(titles(nice.getView()).contains("断桥"));
    }

    @Test
    public void topicElite() {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        YSAppTestSupport.findViewByText(topic.getView(), "精选").performClick();
        Fragment nice = child(topic, YSNiceTopicPhotoFragment.class);
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.findViewByText(nice.getView(), "精华内容") != null, 10000));
        ((View) YSAppTestSupport.findViewByText(nice.getView(), "精华内容").getParent()).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTopicEliteFragment, 5000));
        // The elite screen must list the same nice photo and leave out the other one.
        View elite = top(a).getView();
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(elite).contains("西湖的早晨"), 10000));
        assertFalse(titles(elite).contains("断桥"));
    }

    @Test
    public void followTopic() throws Exception {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment topic = openTopicFromFeed(a, "旅行");
        TextView focus = (TextView) topic.getView().findViewById(R.id.txt_topic_focus);
        focus.performClick();
        // The follow button's text becomes empty once the topic is followed.
        assertTrue(YSAppTestSupport.idleUntil(() -> focus.getText().length() == 0, 10000));
        // The server's topic detail for the signed-in user must report following as true.
        assertTrue(api("GET", "/topic/" + topic.entity_id).getJSONObject("topic").getBoolean("following"));
    }

    @Test
    public void privateGroupAsksToApply() throws Exception {
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment group = openGroupFromRank(a, "胶片小组");
        // Opening a private group shows the apply prompt; its right button sends the request, and
        // the group screen then leaves the top.
        assertTrue(YSAppTestSupport.idleUntil(() -> ButtonDialog.getInstance(null).isShowing(), 10000));
        ButtonDialog.getInstance(null).findViewById(R.id.dialog_btn_right).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> !(top(a) instanceof YSTopicFragment), 10000));
        // the owner (seed user 木木) gets the request
        JSONArray notes = call(auth("seed-3"), "GET", "/i/notification").getJSONArray("notifications");
        boolean asked = false;
        for (int i = 0; i < notes.length(); i++) {
            JSONObject n = notes.getJSONObject(i);
            // Any notification of type 70 from the signed-in user about this group sets asked,
            // because of the "|=" across the loop.
            asked |= n.getInt("type") == 70 && n.getJSONObject("user").getInt("_id") == Variable.ME_ID
                    && n.getJSONObject("topic").getInt("_id") == group.entity_id;
        }
        assertTrue(asked);
    }

    @Test
    public void postIntoFollowedTopicOpensAlbumAndCamera() throws Exception {
        YSLocalPhotos.install();
        // One photo on the device gives the album picker a single entry to tap.
        File photo = YSLocalPhotos.add("DCIM/Camera", "a.png", 0x33CC66);
        MainActivity a = YSAppTestSupport.signIn();
        YSTopicFragment topic = openTopicFromFeed(a, "美食");
        TextView focus = (TextView) topic.getView().findViewById(R.id.txt_topic_focus);
        focus.performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> focus.getText().length() == 0, 10000));

        // Once the topic is followed, the same button opens the post menu; data_02 opens the album
        // picker.
        focus.performClick();
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_02).performClick();
        YSAppTestSupport.idle(300);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), pick.getComponent().getClassName());
        // Posting records the topic as the most recent search tag, so entry 0 must be 美食.
        List<?> recent = new YSTopicEntity().getLocalTopicSearchTag(null);
        assertEquals("美食", ((YSTopicLiteEntity) recent.get(0)).name);
        // the picked photo goes on to the editor (through the camera tab, never opened)
        AlbumActivity picker = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        assertTrue(YSAppTestSupport.idleUntil(() -> picker.findViewById(R.id.item_photo_local_single_img) != null, 8000));
        picker.findViewById(R.id.item_photo_local_single_img).performClick();
        YSAppTestSupport.idle(300);
        Intent picked = shadowOf(a).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), picked.getComponent().getClassName());
        // The editor's data Uri must carry the path of the photo added above.
        assertEquals(photo.getPath(), picked.getData().getPath());

        // camera: the taken picture goes on to the editor
        focus.performClick();
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_01).performClick();
        YSAppTestSupport.idle(300);
        // The camera choice starts an IMAGE_CAPTURE request for a result; the test answers
        // RESULT_OK with no data intent.
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(a).receiveResult(capture, android.app.Activity.RESULT_OK, null);
        YSAppTestSupport.idle(300);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(FeatureActivity.class.getName(), edit.getComponent().getClassName());
        // With no returned data, the editor must open on the EXTRA_OUTPUT Uri given to the camera.
        assertEquals(((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), edit.getData().getPath());
    }

    @Test
    public void browseTag() throws Exception {
        // someone's photo under a free tag (no topic of that name)
        String mumu = auth("seed-3");
        // Tags are sent as a JSON array of objects with an "n" field, here one tag that matches no
        // topic name.
        JSONArray tags = new JSONArray().put(new JSONObject().put("n", "西湖"));
        // Creates an item as seed-3 through the API and keeps its id for the delete at the end.
        int item = call(mumu, "PUT", "/item", "cat", "1", "title", "湖边", "thumb", "/seed/item/1.png", "w", "640.0", "h", "480.0",
                "scope", "256", "aid", "0", "tags", tags.toString()).getJSONObject("item").getInt("_id");
        MainActivity a = YSAppTestSupport.signIn();
        // The tag is reached from the feed, and the tag page must show "#西湖" and only items under
        // that tag.
        feedTag(a, "西湖").performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> top(a) instanceof YSTagFragment, 5000));
        View tag = top(a).getView();
        assertNotNull(YSAppTestSupport.findViewByText(tag, "#西湖"));
        assertTrue(YSAppTestSupport.idleUntil(() -> titles(tag).contains("湖边"), 10000));
        assertFalse(titles(tag).contains("断桥"));

        // posting under the tag: the album opens and the tag leads the recent tags
        tag.findViewById(R.id.nav_layout_right).performClick();
        YSAppTestSupport.idle(300);
        MoreDialog.getInstance(null).findViewById(R.id.id_morelayout_user_data_02).performClick();
        YSAppTestSupport.idle(300);
        assertEquals(AlbumActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("西湖", ((YSTopicLiteEntity) new YSTopicEntity().getLocalTopicSearchTag(null).get(0)).name);
        // Deletes the item made at the start, using the same seeded account's token.
        call(mumu, "DELETE", "/item/" + item);
    }
}
