/*
 * Lets a topic owner invite users into the topic group, reusing the user-lookup screen. A search
 * submitted from the keyboard looks users up, and the results go into a topic-specific adapter;
 * the "invite from followers" link instead loads the current user's followings into that adapter.
 * Tapping a row sends an invite for that user and, on success, marks the row as invited. The topic
 * id comes from the arguments and the current user id comes from Variable.ME_ID.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile.property;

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
import zone.yes.control.adapter.ysexplore.property.YSTopicSearchMemberAdapter;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.control.response.ysuser.YSUserHttpResponseHandler;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.yschat.property.mylookup.YSMyLookupUserFragment;

/**
 * YESTOPIC修改资料邀请Fragment
 */
public class YSTopicProfileMemberInviteFragment extends YSMyLookupUserFragment {
    public static final String TAG = YSTopicProfileMemberInviteFragment.class.getName();
    private YSTopicSearchMemberAdapter memberAdapter;

    private YSTopicEntity topicEntity=new YSTopicEntity();
    /**
     * Carries only the current user's id, set in initData, and is used to load that user's
     * followings.
     */
    private YSMeEntity meEntity=new YSMeEntity();

    @Override
    protected void initData(){
        Bundle bundle=getArguments();
        if(bundle!=null){
            // A missing key gives 0, and that 0 is then used as the topic id for invites.
            topicEntity.id=bundle.getInt("topic_id");
        }
        meEntity.id=Variable.ME_ID;
    }

    @Override
    protected void initView(View view){
        // The base view setup runs first so that mNav and the other inherited views are assigned
        // before they are used here.
        super.initView(view);
        TextView title=(TextView)mNav.findViewById(R.id.nav_content_txt);
        title.setText(R.string.explore_topic_profile_invite_member);
        title.setVisibility(View.VISIBLE);
        TextView tv_more=(TextView)view.findViewById(R.id.chat_my_look_more_tv);
        tv_more.setVisibility(View.VISIBLE);
        tv_more.setText("从关注者邀请");
    }

    @Override
    protected void initViewData(){
        // Replaces the base adapter; passing this fragment routes row taps to onCallBack.
        memberAdapter=new YSTopicSearchMemberAdapter(mContext,this);
        listView.setAdapter(memberAdapter);
        // The two true flags pause image loading both while scrolling and while flinging.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the search IME action or an Enter key event; event can be null
                // for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {//Do search?
                    String searchCur = editText.getText().toString();
                    // Only a non-empty query that differs from the last submitted one triggers a
                    // request; submitting "abc" twice sends a single search.
                    if (!searchCur.equals(searchStr) && !TextUtils.isEmpty(searchCur)) {
                        memberAdapter.addHeaderItem(null);
                        sendUserSearch(true, searchCur);
                        editText.clearFocus();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // searchStr is updated even for empty or repeated input, so the sequence
                    // "abc", "", "abc" sends "abc" twice.
                    searchStr = searchCur;
                    // Returning true consumes the handled key, while other actions return false
                    // and keep their default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void sendUserSearch(boolean hasSection,String searchCur){
        userEntity.loadLookupUser(searchCur, new YSUserHttpResponseHandler(YSUserHttpResponseHandler.USER_RESPONSE_TYPE.USER_LOOKUP) {
            @Override
            public void onSuccessLookupUser(int statusCode, List userLites) {
                // A null or empty result shows the prompt and hides the list, but addFooterItem is
                // still called with that result.
                if (userLites == null || userLites.size() == 0) {
                    promptView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    promptView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                memberAdapter.addFooterItem(userLites);
            }
        });
    }

    @Override
    public void onCallBack(final int pos) {
        // The loading dialog opens before the invite request and is closed in onSuccessMessage.
        LoadDialog.getInstance(null).show();
        topicEntity.loadTopicGroupInviteMember(((YSUserEntity)memberAdapter.getItem(pos)).id,new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
            @Override
            public void onSuccessMessage(boolean success, String message) {
                LoadDialog.getInstance(null).dismiss();
                // is_invited is set only on success, and the list is redrawn in either case; pos
                // must still point at the same user when the response arrives.
                if (success)
                    ((YSUserEntity)memberAdapter.getItem(pos)).is_invited=true;
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.chat_my_look_more_tv:
                // Each tap on the link fetches the followings again and passes them to
                // addHeaderItem with true.
                meEntity.loadMeFollowingUser(new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_FOLLOWING_USER){
                    @Override
                    public void onSuccessMeFollowingUser(int statusCode, List userLites){
                        memberAdapter.addHeaderItem(userLites,true);
                    }
                });
                break;
            default:break;
        }
    }

    @Override
    public String getFragmentTag(){return TAG;}
}
