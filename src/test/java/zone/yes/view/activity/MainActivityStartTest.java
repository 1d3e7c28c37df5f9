package zone.yes.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zone.yes.R;
import zone.yes.YSAppTestSupport;

/** Jobs 1-3: first start shows the login screen, QQ and Weibo sign in, a second start opens the last tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void qqSignInStoresTheLoginAndSecondStartOpensTheLastTab() {
        MainActivity first = YSAppTestSupport.startFirst();
        assertNotNull(YSAppTestSupport.findViewByText(first.getWindow().getDecorView(), "QQ登录"));

        first.findViewById(R.id.login_show_bt_qq).performClick();
        assertTrue(YSAppTestSupport.idleUntil(() -> YSAppTestSupport.mainFragment(first) != null, 10000));
        assertTrue(new File(first.getFilesDir(), "me/detail.yes").exists());
        for (String tab : new String[]{"首页", "发现", "拍照", "消息", "我的"}) {
            assertNotNull(tab, YSAppTestSupport.findViewByText(first.getWindow().getDecorView(), tab));
        }
        ListView feed = (ListView) first.findViewById(R.id.id_scrolllayout_innerscrollview);
        assertTrue(YSAppTestSupport.idleUntil(() -> feed.getAdapter().getCount() > 0, 10000));

        YSAppTestSupport.clickTab(first, R.id.radio_me);
        MainActivity second = YSAppTestSupport.start();
        assertNotNull(YSAppTestSupport.mainFragment(second));
        assertTrue(YSAppTestSupport.findViewByText(second.getWindow().getDecorView(), "我的").isShown());
    }
}
