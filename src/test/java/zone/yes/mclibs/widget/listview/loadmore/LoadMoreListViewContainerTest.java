/*
 * Drives the scroll listener that a LoadMoreListViewContainer leaves on its ListView to check when
 * the load-more handler runs. It runs only after loadMoreFinish reported more items, and once per
 * finish. After an error it waits for a tap on the footer, and once the footer is hidden it does
 * not run at all. mLoads counts handler calls, and mScrollsSeen checks that the screens' own
 * scroll listener still receives events.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zone.yes.mclibs.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paging of the screens' lists: when the next page is asked for, and what stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreListViewContainerTest {

    private LoadMoreListViewContainer mContainer;
    private ListView mList;
    private AbsListView.OnScrollListener mScroll;
    private int mLoads;
    private int mScrollsSeen;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        mContainer = new LoadMoreListViewContainer(context);
        mList = new ListView(context);
        mContainer.addView(mList);
        // Called by hand because no inflater runs for a container built in code.
        mContainer.onFinishInflate();
        // As the screens set it up: footer, handler, then an image-pausing scroll listener.
        mContainer.useDefaultFooter();
        mContainer.setLoadMoreHandler(container -> mLoads++);
        mContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollsSeen++;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                mScrollsSeen++;
            }
        });
        mList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // Read back after the adapter is set, so the test scrolls by calling the listener the list
        // ended up with rather than moving real rows.
        mScroll = shadowOf(mList).getOnScrollListener();
    }

    private void scrollToEnd() {
        // With first 2 and visible 2 the rows 2..3 of total 4 (three items plus the footer) are on
        // screen, so the end is reached; the idle state that follows completes a scroll.
        mScroll.onScroll(mList, 2, 2, 4);
        mScroll.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private View footer() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) mList.getAdapter();
        // The footer is the adapter's last entry: index 3 of 4 with three items.
        return adapter.getView(adapter.getCount() - 1, null, mList);
    }

    private String footerText() {
        return ((TextView) footer().findViewById(R.id.footer_load_more_text_view)).getText().toString();
    }

    @Test
    public void pagesOnlyWhileTheLastPageSaidMoreAndOneAtATime() {
        scrollToEnd();
        // Before any loadMoreFinish has said there is more, reaching the end asks for nothing.
        assertEquals(0, mLoads);

        mContainer.loadMoreFinish(false, true);
        scrollToEnd();
        assertEquals(1, mLoads);
        scrollToEnd();
        // A second scroll while the first page is still loading does not ask again.
        assertEquals(1, mLoads);

        mContainer.loadMoreFinish(false, true);
        scrollToEnd();
        assertEquals(2, mLoads);

        // The second argument false means the last page was the end, so paging stops and the
        // footer shows the no-more text.
        mContainer.loadMoreFinish(false, false);
        scrollToEnd();
        assertEquals(2, mLoads);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.viewlist_load_more_loaded_no_more), footerText());
        assertTrue(mScrollsSeen > 0);
    }

    @Test
    public void failedPageWaitsForATapOnTheFooter() {
        mContainer.loadMoreFinish(false, true);
        scrollToEnd();
        mContainer.loadMoreError(500, "网络错误");
        assertEquals("网络错误", footerText());

        // After an error, scrolling to the end does not retry; only the footer's click does.
        scrollToEnd();
        assertEquals(1, mLoads);
        footer().performClick();
        assertEquals(2, mLoads);
    }

    @Test
    public void shortPageHidesTheFooterAndStopsPaging() {
        mContainer.loadMoreFinish(false, true);
        // Hiding the footer after a page that said more still stops paging, and the footer is left
        // INVISIBLE.
        mContainer.setLoadMoreInVisible();
        scrollToEnd();
        assertEquals(0, mLoads);
        assertEquals(View.INVISIBLE, footer().getVisibility());
    }
}
