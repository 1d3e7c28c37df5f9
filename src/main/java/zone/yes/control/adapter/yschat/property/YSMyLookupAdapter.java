/*
 * Reuses the following-list row and turns its action button into a follow button. The button's
 * label and style reflect each entry's follow state. A row click opens the user's profile. A
 * button tap calls addUserFocus, which sends a follow request only for users not already followed.
 * On success the entry is marked FOLLOWING and the list redraws, so the next bind shows the
 * followed style.
 */
package zone.yes.control.adapter.yschat.property;

import android.content.Context;
import android.view.View;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;

public class YSMyLookupAdapter extends YSMyFollowingAdapter {
  private final String TAG = YSMyLookupAdapter.class.getName();
  /**
   * Its id is set to the current user's id, and it is the entity that sends the follow request.
   */
  private YSMeEntity meEntity = new YSMeEntity();

  public YSMyLookupAdapter(Context context) {
    super(context);
    meEntity.id = Variable.ME_ID;
  }

  @Override
  protected void setHolderValue(ViewHolder holder, YSUserEntity userEntity) {
    super.setHolderValue(holder, userEntity);
    // Both branches set the text, background and color. This keeps a recycled view from keeping
    // the other state's look.
    if (userEntity.follow == YSUserEntity.USER_FOLLOW_ENUM.FOLLOWING) {
      holder.txt_chat.setText(R.string.explore_label_focused);
      holder.txt_chat.setBackgroundResource(R.color.ys_white);
      holder.txt_chat.setTextColor(context.getResources().getColor(R.color.ys_black_eight));
    } else {
      holder.txt_chat.setText(R.string.explore_label_focus);
      holder.txt_chat.setBackgroundResource(R.drawable.view_green_board);
      holder.txt_chat.setTextColor(context.getResources().getColor(R.color.ys_green));
    }
  }

  @Override
  protected void setOnItemClickListener(ViewHolder holder, View convertView) {
    // This replaces the parent's listener setup, so there is no long-click or fragment_callback
    // routing.
    convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        jumpToUserInfo((YSUserEntity) datas.get(ints[0]));
      }
    });

    holder.ll_chat.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        addUserFocus(ints[0]);
      }
    });
  }

  private void addUserFocus(int pos) {
    final YSUserEntity userEntity = (YSUserEntity) datas.get(pos);
    // For users already followed, a tap does nothing and no request is sent.
    if (userEntity.follow != YSUserEntity.USER_FOLLOW_ENUM.FOLLOWING) {
      LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
      meEntity.loadUserFollow(userEntity.id, new YSJsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          LoadDialog.getInstance(null).dismiss();
          boolean success = response.optBoolean("success");
          String message = response.optString("message");
          if (success) {
            // The local entity is updated instead of reloading the list. notifyDataSetChanged then
            // rebinds the rows so the button switches style.
            userEntity.follow = YSUserEntity.USER_FOLLOW_ENUM.FOLLOWING;
            notifyDataSetChanged();
          } else {
            ToastDialog.getInstance(null).setToastText(message).show();
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          LoadDialog.getInstance(null).dismiss();
          // The dialog is dismissed first, and then the base handler's failure handling runs.
          super.onFailure(statusCode, headers, responseString, throwable);
        }
      });
    }
  }
}
