/*
 * Shows blocked users in the following-list row layout and turns each row's action button into a
 * green remove button. A row click always opens that user's profile. A button click first removes
 * the user from the RongIM client blacklist. Only if that succeeds does it ask the server to
 * unblock through loadUserUnBlack. When the server reports success, the entry is dropped from
 * datas and the list redraws.
 */
package zone.yes.control.adapter.yschat.property;

import android.content.Context;
import android.view.View;

import io.rong.imlib.RongIMClient;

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

public class YSMyBlackListAdapter extends YSMyFollowingAdapter {
  private final String TAG = YSMyBlackListAdapter.class.getName();
  /**
   * Its id is set to Variable.ME_ID by the constructor.
   */
  private YSMeEntity meEntity = new YSMeEntity();

  public YSMyBlackListAdapter(Context context) {
    super(context);
    meEntity.id = Variable.ME_ID;
  }

  @Override
  protected void setHolderValue(ViewHolder holder, YSUserEntity userEntity) {
    // The super call fills the avatar, badge, nickname and signature and applies the showStr and
    // checkbox rules. Only then are the button's text and style overridden, so every bind ends
    // with the remove look.
    super.setHolderValue(holder, userEntity);
    holder.txt_chat.setText(R.string.dialog_btn_remove);
    holder.txt_chat.setBackgroundResource(R.drawable.view_green_board);
    holder.txt_chat.setTextColor(context.getResources().getColor(R.color.ys_green));
  }

  @Override
  protected void setOnItemClickListener(ViewHolder holder, View convertView) {
    // This fully replaces the parent's listener setup. There is no long-click listener and no
    // fragment_callback routing. ints[0] is the position read from the POSITION tag at click time,
    // so a recycled view acts on the row it shows now.
    convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        jumpToUserInfo((YSUserEntity) datas.get(ints[0]));
      }
    });

    holder.ll_chat.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        final YSUserEntity userEntity = (YSUserEntity) datas.get(ints[0]);
        // The loading dialog stays up across both asynchronous steps. It is dismissed in the
        // server success handler or in the IM error handler.
        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
        // IM user ids are the server id with a "YSU" prefix, so id 42 becomes "YSU42". The server
        // unblock is sent only from this callback's onSuccess, after the IM removal has worked.
        RongIMClient.getInstance().removeFromBlacklist("YSU"+userEntity.id, new RongIMClient.OperationCallback() {
          @Override
          public void onSuccess() {
            userEntity.loadUserUnBlack(userEntity.id, new YSJsonHttpResponseHandler() {
              @Override
              public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                LoadDialog.getInstance(null).dismiss();
                boolean success = response.optBoolean("success");
                String message = response.optString("message");
                if (success) {
                  // Removing by object rather than by index still finds the right entry if
                  // positions shifted while the requests were running.
                  datas.remove(userEntity);
                  notifyDataSetChanged();
                  ToastDialog.getInstance(null).setToastText(message)
                          .setIcon(R.drawable.ys_success).show();
                } else {
                  ToastDialog.getInstance(null).setToastText(message).show();
                }
              }
            });
          }

          @Override
          public void onError(RongIMClient.ErrorCode errorCode) {
            LoadDialog.getInstance(null).dismiss();
            ToastDialog.getInstance(null).setToastText(R.string.me_chat_failed).show();
          }
        });
      }
    });
  }
}
