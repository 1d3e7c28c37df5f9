/*
 * User search page that can run on its own or as a page inside YSMyLookupFragment; when nested
 * there it hides its own nav bar. onCreateView builds the view once, calling initData, initView
 * and initViewData in that order. These are hook methods; the group page overrides initView,
 * initViewData and sendUserSearch. Submitting from the keyboard calls sendUserSearch, which loads
 * matches through userEntity, appends them to the adapter and shows either the list or the prompt.
 */
package zone.yes.view.fragment.yschat.property.mylookup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyLookupAdapter;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 好友&群:搜索
 */
public class YSMyLookupUserFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMyLookupUserFragment.class.getName();

    /**
     * Created only in this class's initViewData; subclasses that override initViewData without
     * calling super leave it null.
     */
    private YSMyLookupAdapter adapter;
    /** 模型实体 */
    protected YSUserEntity userEntity = new YSUserEntity();

    /** 控件 */
    protected EditText editText;
    protected ListView listView;
    protected TextView promptView;
    protected LinearLayout mNav;
    /**
     * Last submitted search text; it starts empty, so the first non-empty search is always sent.
     */
    protected String searchStr = "";

    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Caching contentView means the hooks run only the first time the view is created.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_chat_my_lookup,container,false);
            initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    /**
     * Empty hook, called before any view is looked up.
     */
    protected void initData(){

    }

    protected void initView(View view) {
        // Looks views up in contentView rather than the view parameter; from onCreateView both are
        // the same object.
        editText = (EditText) contentView.findViewById(R.id.chat_my_lookup_search_edit);
        listView = (ListView) contentView.findViewById(R.id.chat_my_lookup_result_listview);
        promptView = (TextView) contentView.findViewById(R.id.chat_my_lookup_null_tv);

        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));

        TextView title = (TextView) mNav.findViewById(R.id.nav_content_txt);
        title.setText(R.string.me_chat_more_lookup);
        title.setVisibility(View.VISIBLE);

        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);

        TextView right = (TextView) mNav.findViewById(R.id.nav_btn_right);
        right.setVisibility(View.GONE);


        /** 修正 back样式 */
        int backWidth =mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight)*2;
        LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams =(RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
        navLeftParams.width =backWidth ;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams =(LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);


        //嵌入搜索主页时隐藏自身导航栏
        if( getParentFragment()!=null && getParentFragment() instanceof YSMyLookupFragment ){
            mNav.setVisibility(View.GONE);
        }
    }

    protected void initViewData(){
        adapter = new YSMyLookupAdapter(mContext);
        listView.setAdapter(adapter);
        // PauseOnScrollListener pauses image loading while the list scrolls and while it flings,
        // since both flags are true.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    String searchCur = editText.getText().toString();

                    // A request is sent only for non-empty text that differs from searchStr;
                    // addHeaderItem(null) is called on the adapter before the request.
                    if (!searchCur.equals(searchStr) && !TextUtils.isEmpty(searchCur)) {
                        adapter.addHeaderItem(null);
                        sendUserSearch(true,searchCur);
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    // Updated even for empty text, so after submitting "" the earlier term is sent
                    // again.
                    searchStr = searchCur;
                    return true;
                }
                return false;
            }
        });
    }

    protected void sendUserSearch(boolean hasSection,String searchCur){
         // The USER_LOOKUP response type routes the result to onSuccessLookupUser. The list is
         // raw, and null or empty shows the prompt instead of the list. hasSection is not read.
         userEntity.loadLookupUser(searchCur, new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_LOOKUP) {
             @Override
             public void onSuccessLookupUser(int statusCode, List userLites) {
                 if (userLites == null || userLites.size() == 0) {
                     promptView.setVisibility(View.VISIBLE);
                     listView.setVisibility(View.GONE);
                 } else {
                     promptView.setVisibility(View.GONE);
                     listView.setVisibility(View.VISIBLE);
                 }
                 adapter.addFooterItem(userLites);
             }
         });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            // Clearing empties the box but leaves searchStr unchanged, so submitting the same term
            // again right after sends no request.
            case R.id.chat_my_lookup_clear_ll:
                editText.setText("");
                break;
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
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
