/*
 * Shows the member list of a topic group on top of the group-chat member screen, and opens a
 * user's profile when a row is tapped. initData must fill topicEntity from the arguments before
 * initView and initViewData run, because both read the member count and owner from it. Members are
 * fetched 200 ms after the adapter is attached and are handed to the adapter as header items. The
 * right nav button opens the invite screen, and it is shown and acted on only when the topic owner
 * is the current user.
 */
package zone.yes.view.fragment.ysexplore.property.topic.profile.property;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyFollowingAdapter;
import zone.yes.control.response.ystopic.detail.YSTopicHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.yschat.chat.set.YSChatDetailGroupSetMemberFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

/**
 * 群话题资料---群成员
 */
public class YSTopicProfileMemberFragment extends YSChatDetailGroupSetMemberFragment{
    public static final String TAG = YSTopicProfileMemberFragment.class.getName();
    /**
     * Holds the topic id, member count and owner taken from the arguments; without an arguments
     * bundle its fields keep whatever YSTopicEntity sets by default.
     */
    private YSTopicEntity topicEntity=new YSTopicEntity();

    @Override
    protected void initData() {
        Bundle bundle=getArguments();
        if(bundle!=null){
            // getInt yields 0 for a missing key, and initViewData treats id 0 as "no topic" and
            // skips the member request.
            topicEntity.id=bundle.getInt("topic_id");
            topicEntity.member=bundle.getInt("topic_member");
            topicEntity.owner=bundle.getParcelable("topic_owner");
        }
    }

    @Override
    protected void initView(View view){
        lvGroupMember=(ListView)view.findViewById(R.id.listview_chat_group_set_member);
        mNav=(LinearLayout)view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        title=(TextView)mNav.findViewById(R.id.nav_content_txt);
        String strTitle=mContext.getResources().getString(R.string.me_chat_group_set_member);
        // The member count is formatted into the title resource, so that string needs a
        // placeholder that accepts an int.
        title.setText(String.format(strTitle,topicEntity.member));
        title.setVisibility(View.VISIBLE);
        //子菜单
        TextView back=(TextView)mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.dialog_btn_back);
        TextView right=(TextView)mNav.findViewById(R.id.nav_btn_right);
        // Removes the right button's drawables so only the invite text is shown there.
        right.setCompoundDrawables(null,null,null,null);
        right.setText(R.string.me_chat_group_set_invite);
        right.setTextColor(mContext.getResources().getColor(R.color.ys_green_sea));
        // Twice the navigation height is applied to both side containers and both buttons; with a
        // 44 px dimension, each of the four widths becomes 88 px.
        int backWidth=mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight)*2;
        LinearLayout navLeftLayout=(LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        // The casts depend on the parent layouts in the XML; a different parent type would throw
        // ClassCastException here.
        RelativeLayout.LayoutParams navLeftParams=(RelativeLayout.LayoutParams)navLeftLayout.getLayoutParams();
        navLeftParams.width=backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);
        LinearLayout.LayoutParams backParams=(LinearLayout.LayoutParams)back.getLayoutParams();
        backParams.width=backWidth;
        back.setLayoutParams(backParams);
        RelativeLayout navRightLayout=(RelativeLayout)mNav.findViewById(R.id.nav_layout_right);
        RelativeLayout.LayoutParams navRightParams=(RelativeLayout.LayoutParams)navRightLayout.getLayoutParams();
        navRightParams.width=backWidth;
        navRightLayout.setLayoutParams(navRightParams);
        RelativeLayout.LayoutParams nextParams=(RelativeLayout.LayoutParams)right.getLayoutParams();
        nextParams.width=backWidth;
        right.setLayoutParams(nextParams);
        // Invite is visible only when the owner is known and the owner's id equals Variable.ME_ID;
        // onClick repeats the same check.
        right.setVisibility((topicEntity.owner!=null&&topicEntity.owner.id==Variable.ME_ID)?View.VISIBLE:View.GONE);
    }

    @Override
    protected void initViewData(){
        // Without an owner no adapter is created and no members are requested, and onCallBack
        // reads from adapter.
        if(topicEntity.owner!=null) {
            // This fragment is passed as the adapter's callback target, which is how row taps
            // reach onCallBack; the label string and owner id go in with it.
            adapter = new YSMyFollowingAdapter(mContext,this, mContext.getResources().getString(R.string.explore_topic_profile_president),topicEntity.owner.id);
            lvGroupMember.setAdapter(adapter);
            if(topicEntity.id!=0) {
                // Posting on mNav with a 200 ms delay means the request starts after initViewData
                // has returned, on the UI thread.
                mNav.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topicEntity.loadTopicGroupMember("", new YSTopicHttpResponseHandler(YSTopicHttpResponseHandler.TOPIC_RESPONSE_TYPE.TOPIC_GROUP_MEMBER) {
                            @Override
                            public void onSuccessTopicGroupMember(int statusCode, List member) {
                                // A null member list is ignored, leaving the adapter as it was.
                                if (member != null) {
                                    adapter.addHeaderItem(member, true);
                                }
                            }
                        });
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onCallBack(int pos){
        YSUserFragment fragment=new YSUserFragment();
        Bundle bundle=new Bundle();
        // The adapter item at pos must be a YSUserEntity; both the entity and its id go into the
        // profile fragment's arguments.
        bundle.putParcelable("userEntity",(YSUserEntity)adapter.getItem(pos));
        bundle.putInt("entity_id", ((YSUserEntity)adapter.getItem(pos)).id);
        fragment.setArguments(bundle);
        mCallback.addContent(fragment, R.anim.next_right_in);
    }

    @Override
    public void onClick(View v){
        // The base class's click handling runs before the cases below.
        super.onClick(v);
        switch(v.getId()){
            case R.id.nav_layout_left://返回
                onBack(R.anim.next_right_out);
                break;
            case R.id.nav_layout_right://邀请
                // Rechecks ownership, so the invite screen opens only for the owner.
                if((topicEntity.owner!=null&&topicEntity.owner.id==Variable.ME_ID)) {
                    YSTopicProfileMemberInviteFragment fragment = new YSTopicProfileMemberInviteFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("topic_id", topicEntity.id);
                    fragment.setArguments(bundle);
                    mCallback.addContent(fragment,R.anim.next_right_in);
                }
                break;
            default:break;
        }
    }

    @Override
    public String getFragmentTag(){return TAG;}
}
