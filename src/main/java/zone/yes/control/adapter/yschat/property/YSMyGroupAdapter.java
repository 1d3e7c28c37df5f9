/*
 * Renders group entries into the same cell layout as the following list. The badge and action
 * button are hidden once on each inflated view and never shown again. getView follows the same
 * pattern as the user list: it inflates and wires listeners once, then refreshes the POSITION tag
 * and the holder on every call. setHolderValue draws the group avatar at a "!360x360" size, the
 * group name and the intro. A row click only passes the position to fragment_callback. When no
 * callback is set, clicks do nothing.
 */
package zone.yes.control.adapter.yschat.property;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysgroup.YSIMGroupLiteEntity;
import zone.yes.modle.interfaces.YSOnListListener;

public class YSMyGroupAdapter extends YSObjectAdapter {
  private final String TAG = YSMyFollowingAdapter.class.getName();
  // view tag key holding the item position
  private final int POSITION = 251658241;

  public YSMyGroupAdapter(Context context) {
    super(context);
  }

  public YSMyGroupAdapter(Context context, YSOnListListener onListListener) {
    super(context, onListListener);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.cell_listview_chat_my_following, null);
      holder = initViewHolder(convertView);
      convertView.setTag(holder);
      // Listeners are attached once per inflated view and read the current position from the tag
      // when clicked.
      setOnItemClickListener(holder, convertView);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // This runs on every bind so that a recycled view reports the row it shows now.
    convertView.setTag(POSITION, position);
    final YSIMGroupLiteEntity groupLiteEntity = (YSIMGroupLiteEntity) datas.get(position);
    setHolderValue(holder, groupLiteEntity);
    return convertView;
  }

  private ViewHolder initViewHolder(View convertView) {
    ViewHolder holder = new ViewHolder();
    holder.img_avatar = (ImageView) convertView.findViewById(R.id.iv_my_following_user_avatar);
    holder.img_badge = (ImageView) convertView.findViewById(R.id.iv_my_following_user_badge);
    holder.txt_nickname = (TextView) convertView.findViewById(R.id.tv_my_following_user_nickname);
    holder.txt_signature = (TextView) convertView.findViewById(R.id.tv_my_following_user_signature);
    holder.txt_chat = (TextView) convertView.findViewById(R.id.tv_my_following_user_chat);
    holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_my_following_user_chat);
    // Hiding these here is enough, because setHolderValue never changes their visibility. They
    // therefore stay hidden after recycling.
    holder.img_badge.setVisibility(View.GONE);
    holder.ll_chat.setVisibility(View.GONE);
    return holder;
  }

  protected void setHolderValue(ViewHolder holder, YSIMGroupLiteEntity groupLiteEntity) {
    // The tag records what is drawn, so the load is skipped when the same avatar is bound again.
    // For example, "g.png" loads as "g.png!360x360".
    if (ViewUtil.shouldRedraw(holder.img_avatar, groupLiteEntity.avatar)) {
      holder.img_avatar.setTag(groupLiteEntity.avatar);
      ImageLoader.getInstance().displayImage(groupLiteEntity.avatar + "!360x360", new ImageLoaderViewAware(holder.img_avatar), new YSImageLoadingListener(200));
    }
    if (ViewUtil.shouldRedraw(holder.txt_nickname, groupLiteEntity.name)) {
      holder.txt_nickname.setTag(groupLiteEntity.name);
      holder.txt_nickname.setText(groupLiteEntity.name);
    }
    if (ViewUtil.shouldRedraw(holder.txt_signature, groupLiteEntity.intro)) {
      holder.txt_signature.setTag(groupLiteEntity.intro);
      holder.txt_signature.setText(groupLiteEntity.intro);
    }
  }

  /**
   * Only a row click is wired. There is no long-click handling and no action-button handling.
   */
  private void setOnItemClickListener(ViewHolder holder, View convertView) {
    convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        if (fragment_callback != null) {
          fragment_callback.onCallBack(ints[0]);
        }
      }
    });
  }

  class ViewHolder {
    ImageView img_avatar;
    ImageView img_badge;
    TextView txt_nickname;
    TextView txt_signature;
    TextView txt_chat;
    LinearLayout ll_chat;
  }
}
