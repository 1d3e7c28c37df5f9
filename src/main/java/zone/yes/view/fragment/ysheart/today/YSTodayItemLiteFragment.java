/*
 * Shows today's day events in a pull-to-refresh list. The view is built only on the first
 * onCreateView call. That call wires the adapter and refresh handler, schedules an automatic
 * refresh, and fills the adapter from locally stored events so the list has content before the
 * network answers. Every refresh goes through loadHeaderData, whether it comes from a pull, the
 * startup schedule or a tab-click callback. Its response feeds the adapter's header and ends the
 * refresh animation. A click on the right nav area opens an about screen.
 */
package zone.yes.view.fragment.ysheart.today;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.ysheart.today.YSTodayItemLiteAdapter;
import zone.yes.control.response.ystoday.YSDayEventHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ystoday.YSDayEventEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;

public class YSTodayItemLiteFragment extends YSAbstractMainFragment
{

    public static final String TAG = YSTodayItemLiteFragment.class.getName();

    private PtrClassicYesFrameLayout ptrFrame;
    private ListView listView;
    private YSTodayItemLiteAdapter adapter;

    private YSDayEventEntity dayEventEntity = new YSDayEventEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // contentView is reused once it exists, so inflation and setup run only on the first call
        // and later calls return the same view with its loaded data.
        if (contentView == null) {
            mInflater = inflater;
            contentView = mInflater.inflate(R.layout.fragment_heart_today, container, false);
            initView(contentView);
            initViewData();
            // Local data must be added after initViewData, because the adapter it uses is created
            // there.
            initLocalData();
        }
        return contentView;
    }

    private void initView(View contentView) {
        ptrFrame = (PtrClassicYesFrameLayout)contentView.findViewById(R.id.today_itemlite_frame);
        listView = (ListView) contentView.findViewById(R.id.id_scrolllayout_innerscrollview);
    }

    private void initViewData() {
        adapter = new YSTodayItemLiteAdapter(mContext, this);
        listView.setAdapter(adapter);

        // A pull is allowed only while listView can be pulled down, that is, while it sits at its
        // top. The check uses listView, not the content view the frame passes in.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // The first refresh is posted 150 ms later instead of running during view creation. It
        // then reaches onRefreshBegin, which calls loadHeaderData.
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrFrame.autoRefresh(false);
            }
        }, 150L);
    }

    private void initLocalData() {
        // Cached events are shown at once, and the network refresh scheduled above adds fresh ones
        // later.
        List<YSDayEventEntity> dayEvents = dayEventEntity.getLocalDataTodayIndex(null);
        adapter.addHeaderItem(dayEvents, true);
    }

    private void loadHeaderData() {
        dayEventEntity.loadDateTodayIndex(new YSDayEventHttpResponseHandler(YSDayEventHttpResponseHandler.DAY_RESPONSE_TYPE.DATA_TODAY) {
            @Override
            public void onSuccessDataToday(int statusCode, List<YSDayEventEntity> dayEvents) {
                // The refresh animation is stopped before the list is checked, so it ends even
                // when the server returns nothing. A null or empty result leaves the current items
                // untouched.
                ptrFrame.refreshComplete();
                if(dayEvents != null && dayEvents.size()>0) {
                    adapter.addHeaderItem(dayEvents, true);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failure must also end the refresh, or the header would stay in its refreshing
                // state.
                ptrFrame.refreshComplete();
            }
        });
    }

    @Override
    public void onCallBack(int action) {
        switch (action) {
            // Action 0 only scrolls to the top, action 1 also refreshes 100 ms later, and any
            // other value is ignored.
            case 0:
                YSLog.i(TAG, TAG + "------------>nav tab click");
                listView.smoothScrollToPosition(0);
                break;
            case 1:
                YSLog.i(TAG, TAG + "------------>tab click");

                if (ptrFrame != null) {
                    listView.smoothScrollToPosition(0);
                    ptrFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ptrFrame.autoRefresh(false);
                        }
                    }, 100L);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_right:
                YSAboutFragment fragment = new YSAboutFragment();
                Bundle bundle = new Bundle();
                // The about screen gets a back icon, an exit animation, back and title string
                // resources, and a URL string.
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_set_back);
                bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                bundle.putString("urlStr", "http://cdn.example/community/today-intro.html");
                fragment.setArguments(bundle);
                mCallback.addContent(fragment, R.anim.next_right_in);

                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
