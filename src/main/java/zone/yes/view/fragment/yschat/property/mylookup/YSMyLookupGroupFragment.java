/*
 * Group search page that reuses the user search page's layout, nav bar setup and keyboard
 * handling. It changes the hint and prompt text, the list adapter and the request sent. A search
 * runs from the keyboard and appends matching groups to groupAdapter. Tapping a row calls
 * onCallBack, which opens the group's intro page.
 */
package zone.yes.view.fragment.yschat.property.mylookup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyGroupAdapter;
import zone.yes.control.response.ysgroup.YSIMGroupLiteHttpResponseHandler;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupIntroFragment;

/**
 * 群:搜索
 */
public class YSMyLookupGroupFragment extends YSMyLookupUserFragment {
    /**
     * Class name, returned by getFragmentTag.
     */
    public static final String TAG = YSMyLookupGroupFragment.class.getName();

    /**
     * Takes the place of the parent's list adapter; initViewData is overridden without calling
     * super, so the parent's adapter is never created for this page.
     */
    private YSMyGroupAdapter groupAdapter;
    /**
     * Used only to send the group lookup request.
     */
    private YSIMGroupLiteEntity groupLiteEntity = new YSIMGroupLiteEntity();

    @Override
    protected void initView(View view) {
        // Runs first so that editText and promptView are assigned before their text is set.
        super.initView(view);
        editText.setHint("输入名称，搜索Y群");
        promptView.setText("木有搜索到相关Y群");
    }

    @Override
    protected void initViewData() {
        groupAdapter = new YSMyGroupAdapter(mContext,this);
        listView.setAdapter(groupAdapter);
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's search action or a hardware Enter key both submit; event is
                // null for many IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    String searchCur = editText.getText().toString();

                    // A request is sent only for non-empty text that differs from the last
                    // submission; submitting "abc" twice in a row sends one request, although both
                    // key presses are consumed.
                    if (!searchCur.equals(searchStr) && !TextUtils.isEmpty(searchCur)) {
                        groupAdapter.addHeaderItem(null);
                        sendUserSearch(true,searchCur);
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    // Updated even for empty text, so after submitting "" the same earlier term
                    // counts as new again.
                    searchStr = searchCur;
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void sendUserSearch(boolean hasSection,String searchCur){
        // hasSection is not read here; the request type IM_GROUP_LITE_LOOK_UP routes the response
        // to onSuccessGroupLookUp.
        groupLiteEntity.loadLookupGroup(searchCur,new YSIMGroupLiteHttpResponseHandler(YSIMGroupLiteHttpResponseHandler.IM_GROUP_LITE_RESPONSE_TYPE.IM_GROUP_LITE_LOOK_UP) {
            @Override
            public void onSuccessGroupLookUp(int statusCode, List<YSIMGroupLiteEntity> groupLiteEntities) {
                // A null or empty result shows the "not found" prompt and hides the list; the
                // result is passed to addFooterItem in either case.
                if (groupLiteEntities == null || groupLiteEntities.size() == 0) {
                    promptView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    promptView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                groupAdapter.addFooterItem(groupLiteEntities);
            }
        });
    }

    @Override
    public void onCallBack( int pos) {
        /** 进入IM群信息界面 */
        if( pos >= 0 && pos < groupAdapter.getCount() ){
            YSChatGroupIntroFragment fragment = new YSChatGroupIntroFragment();
            Bundle bundle = new Bundle();
            bundle.putString("mTargetId","YSG"+((YSIMGroupLiteEntity) groupAdapter.getItem(pos)).id);
            fragment.setArguments(bundle);
            ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_right_in);
        }
    }
    /**
     * 返回当前Fragment的TAG
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
