package zone.yes.view.fragment.ysuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zone.yes.YSAppTestSupport.clickTab;
import static zone.yes.YSAppTestSupport.idleUntil;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.album;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.call;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.click;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickDialog;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickInRow;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.clickText;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.listed;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.me;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.screen;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.shows;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.shownFragment;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.signInAs;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.signUp;
import static zone.yes.view.fragment.ysuser.YSMeTestSupport.waitTop;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zone.yes.R;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysuser.photo.me.YSMePhotoTimeLineFragment;
import zone.yes.view.fragment.ysphoto.YSPhotoLocalSingleTabMeFragment;
import zone.yes.view.fragment.ysuser.me.like.YSMeLikeFragment;

/** The me tab with its albums and photos, the banner, the photo styles and the likes. */
@RunWith(RobolectricTestRunner.class)
public class YSTabMeTest {

    /** The me tab shows my nickname, signature, albums and photos from the server. */
    @Test
    public void meTabShowsMyProfileAlbumsAndPhotos() {
        // on the server before the app starts: the me tab loads with the main screen
        String me = signUp("me-page", "小页");
        album(me, "我的旅行", "湖边", "山顶");
        call(me, "POST", "/i/signature", "signature=在路上");
        MainActivity a = signInAs("me-page", "小页");
        clickTab(a, R.id.radio_me);
        View root = a.getWindow().getDecorView();
        assertTrue(screen(root), idleUntil(() -> listed(root, "我的旅行") && listed(root, "湖边") && listed(root, "山顶"), 10000));
        assertTrue(shows(root, "@小页"));
        assertTrue(idleUntil(() -> shows(root, "在路上"), 5000));
    }

    /** A picked picture becomes my banner on the server; "默认" resets it. */
    @Test
    public void bannerIsChangedFromAPickedPhotoAndReset() {
        MainActivity a = signInAs("me-banner", "横幅");
        clickTab(a, R.id.radio_me);
        YSMeTestSupport.devicePhoto("banner.png", 0xFF22AA66);
        click(a, R.id.id_scrolllayout_topview);
        clickDialog(a, R.id.id_morelayout_user_data_01);
        assertTrue(waitTop(a, YSPhotoLocalSingleTabMeFragment.class));
        YSMeTestSupport.pickFirstPhoto(a);
        assertTrue(idleUntil(() -> !me().optString("banner").isEmpty(), 10000));
        assertTrue(me().optBoolean("bannerBlur"));

        click(a, R.id.id_scrolllayout_topview);
        clickDialog(a, R.id.id_morelayout_user_data_02);
        assertTrue(idleUntil(() -> me().optString("banner").isEmpty(), 10000));
    }

    /** Tapping the shown photo tab again offers the styles; the timeline is kept on the server. */
    @Test
    public void photoStyleIsSwitchedToTimelineAndSaved() {
        album(signUp("me-style"), "样式", "湖边", "山顶");
        MainActivity a = signInAs("me-style", "样式");
        clickTab(a, R.id.radio_me);
        View root = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> listed(root, "山顶"), 10000));
        clickText(a, "照片");
        clickText(a, "照片");
        clickDialog(a, R.id.id_morelayout_user_data_02);
        int timeline = YSMeEntity.ME_SHOW_STYLE.TIMELINE.styleOrdinal;
        assertTrue(idleUntil(() -> me().optInt("sssmi") == timeline, 10000));
        assertTrue(idleUntil(() -> shownFragment(a, YSMePhotoTimeLineFragment.class) && listed(root, "山顶"), 5000));
    }

    /** My likes list a liked photo; one that turned private is invalid and can be dropped. */
    @Test
    public void likesListAndADeadLikeIsDropped() throws Exception {
        String poster = signUp("me-poster");
        int id = call(poster, "PUT", "/item", "cat=1&title=会变私密&thumb=/seed/item/1.png&w=640.0&h=480.0&scope=256&aid=0")
                .getJSONObject("item").getInt("_id");
        MainActivity a = signInAs("me-liker", "喜欢");
        call("POST", "/item/" + id + "/like", "");
        call(poster, "POST", "/item/" + id + "/scope", "scope=1");
        clickTab(a, R.id.radio_me);
        clickText(a, "我的");
        click(a, R.id.gbtn_mine_02);
        assertTrue(waitTop(a, YSMeLikeFragment.class));
        View root = a.getWindow().getDecorView();
        assertTrue(screen(root), idleUntil(() -> shows(root, "会变私密"), 10000));
        clickInRow(a, "会变私密", R.id.itemlite_img_photo);
        clickDialog(a, R.id.dialog_btn_right);
        assertTrue(idleUntil(() -> call("GET", "/i/like", null).optJSONArray("items").length() == 0, 10000));
        // the app drops the row on its own answer, which may come after the server's
        assertTrue(idleUntil(() -> !shows(root, "会变私密"), 5000));
        assertFalse(idleUntil(() -> shows(root, "会变私密"), 500));
    }
}
