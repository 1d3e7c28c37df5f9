/*
 * Renders user entries from datas into recycled list cells through a ViewHolder and routes taps on
 * those cells. getView inflates a cell and attaches its listeners only once per view. On every
 * call it stores the row position under the POSITION tag and refills the holder through
 * setHolderValue, and the listeners read that tag when clicked. The constructor options pick a
 * mode: showStr relabels the action button and shows it only for group owners or the userId row,
 * and showCheckBox adds a selection checkbox. Subclasses override setHolderValue and
 * setOnItemClickListener to give the button other jobs.
 */
package zone.yes.control.adapter.yschat.property;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.clicker.OnConvertViewLongClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.group.YSGroupMemberEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysuser.YSUserFragment;

public class YSMyFollowingAdapter extends YSObjectAdapter {
  private final String TAG = YSMyFollowingAdapter.class.getName();
  // view tag key holding the item position
  protected final int POSITION = 251658241;
  private boolean showCheckBox = false;
  /**
   * Ids whose checkbox uses the fixed drawable. When showCheckBox is true this must be non-null,
   * because setHolderValue reads its length. Only the constructor that sets showCheckBox also sets
   * this.
   */
  private int[] showNotCheckIds;
  private String showStr;
  /**
   * Used only when showStr is set: the row whose id equals this value keeps its button visible. It
   * defaults to 0.
   */
  private int userId = 0;
  private MyFollowingLongClickListener longClickListener;

  public YSMyFollowingAdapter(Context context) {
    super(context);
  }

  public YSMyFollowingAdapter(Context context, YSOnListListener onListListener) {
    super(context, onListListener);
  }

  public YSMyFollowingAdapter(Context context, YSOnListListener onListListener, String showStr) {
    super(context, onListListener);
    this.showStr = showStr;
  }

  public YSMyFollowingAdapter(Context context, YSOnListListener onListListener, String showStr, int userId) {
    super(context, onListListener);
    this.showStr = showStr;
    this.userId = userId;
  }

  public YSMyFollowingAdapter(Context context, YSOnListListener onListListener, boolean showCheckBox, int[] showNotCheckIds) {
    super(context, onListListener);
    this.showCheckBox = showCheckBox;
    this.showNotCheckIds = showNotCheckIds;
  }

  public void setLongClickListener(MyFollowingLongClickListener longClickListener) {
    this.longClickListener = longClickListener;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.cell_listview_chat_my_following, null);
      holder = initViewHolder(convertView);
      convertView.setTag(holder);
      // Listeners are attached once per inflated view. They look up the position when clicked, so
      // they never need to be rebound.
      setOnItemClickListener(holder, convertView);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // This must run on every call, not only on inflate. Otherwise a recycled view would report the
    // position of the row it showed before.
    convertView.setTag(POSITION, position);
    final YSUserEntity userEntity = (YSUserEntity) datas.get(position);
    setHolderValue(holder, userEntity);
    return convertView;
  }

  private ViewHolder initViewHolder(View convertView) {
    ViewHolder holder = new ViewHolder();
    holder.divider = convertView.findViewById(R.id.view_chat_follow_divider);
    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_chose_item);
    holder.img_avatar = (ImageView) convertView.findViewById(R.id.iv_my_following_user_avatar);
    holder.img_badge = (ImageView) convertView.findViewById(R.id.iv_my_following_user_badge);
    holder.txt_nickname = (TextView) convertView.findViewById(R.id.tv_my_following_user_nickname);
    holder.txt_signature = (TextView) convertView.findViewById(R.id.tv_my_following_user_signature);
    holder.txt_chat = (TextView) convertView.findViewById(R.id.tv_my_following_user_chat);
    holder.ll_chat = (LinearLayout) convertView.findViewById(R.id.ll_my_following_user_chat);
    if (this.showCheckBox) {
      holder.checkBox.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
      // Indents the divider to make room for the checkbox, so a 40px margin becomes 60px. It runs
      // only on inflate, so recycling never multiplies the margin again.
      p.leftMargin = (int) (p.leftMargin * 1.5f);
      holder.divider.setLayoutParams(p);
    } else {
      holder.checkBox.setVisibility(View.GONE);
    }
    // showStr is fixed for the adapter's life, so the label is set once per inflated view.
    if (!TextUtils.isEmpty(showStr)) {
      holder.txt_chat.setText(showStr);
    }
    return holder;
  }

  protected void setHolderValue(ViewHolder holder, YSUserEntity userEntity) {
    // Each redraw stores the drawn value in the view's tag, and that tag view is passed to
    // shouldRedraw with the new value on later binds.
    if (ViewUtil.shouldRedraw(holder.img_avatar, userEntity.avatar)) {
      holder.img_avatar.setTag(userEntity.avatar);
      // When compareAvatarFlag is true, the "!100" suffix is appended, so "a.jpg" loads as
      // "a.jpg!100". Otherwise the raw avatar URL is used.
      final String url = StringUtil.compareAvatarFlag(userEntity.avatarFlag) ?
              userEntity.avatar + "!100" :
              userEntity.avatar;
      ImageLoader.getInstance().displayImage(url, new ImageLoaderViewAware(holder.img_avatar), new YSImageLoadingListener(200));
    }
    if (!TextUtils.isEmpty(userEntity.badge)) {
      holder.img_badge.setVisibility(View.VISIBLE);
      if (ViewUtil.shouldRedraw(holder.img_badge, userEntity.badge)) {
        holder.img_badge.setTag(userEntity.badge);
        ImageLoader.getInstance().displayImage(userEntity.badge + "!60", new ImageLoaderViewAware(holder.img_badge), new YSImageLoadingListener(200));
      }
    } else {
      holder.img_badge.setVisibility(View.GONE);
    }
    if (ViewUtil.shouldRedraw(holder.txt_nickname, userEntity.nickname)) {
      holder.txt_nickname.setTag(userEntity.nickname);
      holder.txt_nickname.setText(userEntity.nickname);
    }
    if (ViewUtil.shouldRedraw(holder.txt_signature, userEntity.signature)) {
      holder.txt_signature.setTag(userEntity.signature);
      holder.txt_signature.setText(userEntity.signature);
    }
    // With a fragment_callback set, the action button is hidden. Nothing in this method shows it
    // again unless the showStr branch below does.
    if (fragment_callback != null && holder.ll_chat.getVisibility() == View.VISIBLE) {
      holder.ll_chat.setVisibility(View.GONE);
    }

    // In showStr mode the button shows only for group-member entries marked owner or for the
    // userId row. For example, with userId 7 the row with id 7 shows it and the row with id 8
    // hides it unless it is an owner.
    if (!TextUtils.isEmpty(showStr)) {
      if (userEntity instanceof YSGroupMemberEntity && ((YSGroupMemberEntity) userEntity).owner) {
        holder.ll_chat.setVisibility(View.VISIBLE);
      } else if (userId == userEntity.id) {
        holder.ll_chat.setVisibility(View.VISIBLE);
      } else {
        holder.ll_chat.setVisibility(View.GONE);
      }
    }

    if (this.showCheckBox) {
      holder.checkBox.setChecked(userEntity.is_check);
      // The green drawable is reset on every bind before the scan. This is needed because a
      // recycled view may still carry the fixed drawable from another row.
      holder.checkBox.setButtonDrawable(R.drawable.checkbox_green_selector);
      final int size = showNotCheckIds.length;
      for (int i = 0; i < size; i++) {
        if (userEntity.id == showNotCheckIds[i]) {
          holder.checkBox.setButtonDrawable(R.drawable.checkbox_fixed);
          break;
        }
      }
    }
  }

  /**
   * Opens the profile fragment with the entity as a parcelable and its id, and pushes it through
   * activity_callback with a slide-in animation.
   */
  protected void jumpToUserInfo(YSUserEntity userEntity) {
    YSUserFragment userFragment = new YSUserFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("userEntity", userEntity);
    bundle.putInt("entity_id", userEntity.id);
    userFragment.setArguments(bundle);
    activity_callback.addContent(userFragment, R.anim.next_right_in);
  }

  protected void setOnItemClickListener(ViewHolder holder, View convertView) {
    convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        // With a fragment_callback, the row position is handed back to it instead of opening the
        // profile.
        if (fragment_callback == null) {
          jumpToUserInfo((YSUserEntity) datas.get(ints[0]));
        } else {
          fragment_callback.onCallBack(ints[0]);
        }
      }
    });
    convertView.setOnLongClickListener(new OnConvertViewLongClickListener(convertView, POSITION) {
      @Override
      public void onLongClickCallBack(View convertView, int... ints) {
        // Long clicks are passed on only while a listener is set through setLongClickListener.
        if (longClickListener != null) {
          longClickListener.onLongClickListener(convertView, ints);
        }
      }
    });
    holder.ll_chat.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
      @Override
      public void onClickCallBack(View registedView, int... ints) {
        // In showStr mode the button does not start a conversation here.
        if (TextUtils.isEmpty(showStr)) {
          RongCloudEvent.getInstance().startConversation((YSUserEntity) datas.get(ints[0]));
        }
      }
    });
  }

  public class ViewHolder {
    ImageView img_avatar;
    ImageView img_badge;
    TextView txt_nickname;
    TextView txt_signature;
    public TextView txt_chat;
    public LinearLayout ll_chat;
    CheckBox checkBox;
    View divider;
  }

  /**
   * Receives the row view and the ints taken from its POSITION tag, with the position first.
   */
  public interface MyFollowingLongClickListener {
    void onLongClickListener(View convertView, int... ints);
  }
}
