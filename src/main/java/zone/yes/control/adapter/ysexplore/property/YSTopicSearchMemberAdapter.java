/*
 * Reuses the followed-user row of the parent adapter and turns its chat area into an invite
 * button, whose text and colors show whether the user is already invited. Tapping the row opens
 * that user's info screen. Tapping the button passes the row's index to the fragment callback,
 * which handles the invite.
 */
package zone.yes.control.adapter.ysexplore.property;

import android.content.Context;
import android.view.View;

import zone.yes.R;
import zone.yes.control.adapter.yschat.property.YSMyFollowingAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.interfaces.YSOnListListener;

public class YSTopicSearchMemberAdapter extends YSMyFollowingAdapter {
    /**
     * LOG标签
     */
    private final String TAG = YSTopicSearchMemberAdapter.class.getName();

    public YSTopicSearchMemberAdapter(Context context, YSOnListListener callback) {
        super(context, callback);
    }

    @Override
    protected void setHolderValue(ViewHolder holder, YSUserEntity userEntity) {
        super.setHolderValue(holder, userEntity);

        // Both branches make ll_chat visible, so the button shows for every row. Only the label,
        // background and text color differ between the invited and not-invited states.
        if (userEntity.is_invited) {
            holder.ll_chat.setVisibility(View.VISIBLE);
            holder.txt_chat.setText(R.string.me_chat_group_set_invited);
            holder.txt_chat.setBackgroundResource(R.color.ys_white);
            holder.txt_chat.setTextColor(context.getResources().getColor(R.color.ys_black_eight));
        } else {
            holder.ll_chat.setVisibility(View.VISIBLE);
            holder.txt_chat.setText(R.string.me_chat_group_set_invite);
            holder.txt_chat.setBackgroundResource(R.drawable.view_green_board);
            holder.txt_chat.setTextColor(context.getResources().getColor(R.color.ys_green));
        }
    }

    @Override
    protected void setOnItemClickListener(ViewHolder holder, View convertView) {
        //点击item跳转用户信息界面
        convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                // positionIds[0] is the row's index in datas, supplied by
                // OnConvertViewClickListener from the convert view it was built with.
                jumpToUserInfo((YSUserEntity) datas.get(positionIds[0]));
            }
        });

        //点击邀请回调
        holder.ll_chat.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                // With no fragment callback the tap does nothing. The callback gets only the
                // index, not the entity, so the receiver must look the user up in its own list.
                if (fragment_callback != null) {
                    fragment_callback.onCallBack(positionIds[0]);
                }
            }
        });
    }

}
