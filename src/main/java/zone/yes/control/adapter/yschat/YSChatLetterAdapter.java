/*
 * Binds a list of notification entities to reusable chat-letter rows and turns taps on those rows
 * into navigation, replies or join decisions. getView inflates or recycles a row, stores its
 * position under a keyed tag, and fills it through a fixed chain of show methods. Those methods
 * share one growing key string, which they use to skip redundant redraws. A single preview area in
 * each row is claimed by the first of item, ticket, topic or group with a non-zero id, and the
 * click handler for that area tests them in the same order. Row taps dispatch on the notification
 * type to fragments, text dialogs, network requests or accept/refuse menus, and answering a join
 * request updates the entity's status and refreshes the list.
 */
package zone.yes.control.adapter.yschat;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.detail.YSItemEntity;
import zone.yes.modle.entity.ysnotification.YSNotificationEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.yschat.chat.group.YSChatGroupIntroFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysticket.YSTicketDetailFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;
import zone.yes.view.fragment.ysuser.me.set.YSMeSetGuideFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * Extends YSObjectAdapter, from which it uses inflater, datas, context and activity_callback.
 * Every element of datas must be a YSNotificationEntity, because each read casts to that type.
 */
public class YSChatLetterAdapter extends YSObjectAdapter {
    private final String TAG = YSChatLetterAdapter.class.getName();
    /**
     * Key under which each row view stores its adapter position. The same key is passed to every
     * click listener, so a callback can read back the position of its row at the moment of the
     * click.
     */
    private final int POSITION = -268435407;

    /**
     * Reused request carrier for comment replies: responseComment overwrites its id with the
     * notification's item id before each loadItemComment call.
     */
    private YSItemEntity itemEntity = new YSItemEntity();

    /**
     * Reused request carrier for ticket replies: responseTicket overwrites its id with the
     * notification's ticket id before each loadTicketReply call.
     */
    private YSTicketEntity ticketEntity = new YSTicketEntity();

    public YSChatLetterAdapter(Context context) {
        super(context);
    }

    /**
     * Creates a row and its holder only when no recycled view is given, and attaches click
     * listeners only at that point, so those listeners must not capture position. Every call,
     * whether it inflates or recycles, rewrites the position tag and rebinds all holder views from
     * datas.get(position).
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent; the holder goes in the plain tag and the position in the
            // keyed tag, so the two tags never collide.
            view = inflater.inflate(R.layout.cell_listview_chat_letter, null);
            holder = initViewHolder(view);
            view.setTag(holder);
            setOnItemClickListener(holder, view);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Written on every bind because a recycled row keeps the listeners from its first
        // inflation, and those listeners look up datas through the position stored here.
        view.setTag(POSITION, position);
        YSNotificationEntity notificationEntity = (YSNotificationEntity) datas.get(position);
        setHolderValue(holder, notificationEntity);
        return view;
    }

    /**
     * Caches the views of one row so that rebinding skips findViewById. layoutItem, imgItem and
     * txtItem form a single preview area shared by item, ticket, topic and group notifications.
     */
    class ViewHolder {
        private ImageView imgAvatar;
        private ImageView imgBadge;
        private ImageView imgBehavior;
        private TextView txtOperation;
        private TextView txtNickname;
        private TextView txtContent;
        private TextView txtPostdate;
        private TextView txtBadge;

        private LinearLayout layoutItem;
        private ImageView imgItem;
        private TextView txtItem;
    }

    /**
     * Looks up every child view once, right after inflation; getView stores the result as the
     * row's plain tag and reads it back when the row is recycled.
     */
    private ViewHolder initViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.imgAvatar = (ImageView) view.findViewById(R.id.cell_chat_letter_avatar);
        holder.imgBadge = (ImageView) view.findViewById(R.id.cell_chat_letter_img_badge);
        holder.imgBehavior = (ImageView) view.findViewById(R.id.cell_chat_letter_behavior);
        holder.txtOperation = (TextView) view.findViewById(R.id.cell_chat_letter_operation);
        holder.txtNickname = (TextView) view.findViewById(R.id.cell_chat_letter_txt_nickname);
        holder.txtContent = (TextView) view.findViewById(R.id.cell_chat_letter_txt_content);
        holder.txtPostdate = (TextView) view.findViewById(R.id.cell_chat_letter_txt_postdate);
        holder.txtBadge = (TextView) view.findViewById(R.id.cell_chat_letter_txt_badge);

        holder.layoutItem = (LinearLayout) view.findViewById(R.id.cell_chat_letter_layout_item);
        holder.imgItem = (ImageView) view.findViewById(R.id.cell_chat_letter_img_item);
        holder.txtItem = (TextView) view.findViewById(R.id.cell_chat_letter_txt_item);
        return holder;
    }

    /**
     * The call order matters. showItemView sets layoutItem to VISIBLE or GONE outright, and each
     * later show method fills the preview only while it is still GONE. So an item wins over a
     * ticket, a ticket over a topic, and a topic over a group.
     */
    private void setHolderValue(ViewHolder holder, YSNotificationEntity notificationEntity) {
        // One key string grows across all five calls. Each view's tag is the key as it stands
        // after that view's field is appended, so a view redraws when its own field or any earlier
        // field changes. Example: avatar "a.png" and nickname "Ann" give the avatar key "a.png"
        // and the nickname key "a.pngAnn".
        StringBuffer txtTag = new StringBuffer();

        showUserView(holder, notificationEntity, txtTag);
        showItemView(holder, notificationEntity, txtTag);
        showTicketView(holder, notificationEntity, txtTag);
        showTopicLiteView(holder, notificationEntity, txtTag);
        showGroupLiteView(holder, notificationEntity, txtTag);
    }

    /**
     * Fills the sender avatar, nickname, badge image, status label, message text, relative date,
     * unread badge and behavior icon. Most of these are guarded by ViewUtil.shouldRedraw, and a
     * view's tag is set to the new key only when that check returns true.
     */
    private void showUserView(ViewHolder holder, YSNotificationEntity notificationEntity, StringBuffer txtTag) {
        txtTag.append(notificationEntity.user.avatar);
        if (ViewUtil.shouldRedraw(holder.imgAvatar, txtTag.toString())) {
            holder.imgAvatar.setTag(txtTag.toString());
            // When compareAvatarFlag accepts the user's avatarFlag, the URL gets the "!100"
            // suffix, so "a.png" becomes "a.png!100"; otherwise the plain avatar URL is loaded
            // through the round listener.
            String imageUrl = StringUtil.compareAvatarFlag(notificationEntity.user.avatarFlag) ? notificationEntity.user.avatar + "!100" : notificationEntity.user.avatar;//头像
            ImageLoader.getInstance().displayImage(imageUrl, new ImageLoaderViewAware(holder.imgAvatar), new YSImageLoadingRoundListener(200));
        }

        txtTag.append(notificationEntity.user.nickname);
        if (ViewUtil.shouldRedraw(holder.txtNickname, txtTag.toString())) {
            holder.txtNickname.setTag(txtTag.toString());
            holder.txtNickname.setText(notificationEntity.user.nickname);
        }

        // The sender's badge image is keyed by its own URL only, not by the shared key, and is
        // always loaded with the "!60" suffix. An empty or null badge hides the view.
        if (!TextUtils.isEmpty(notificationEntity.user.badge)) {
            holder.imgBadge.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(holder.imgBadge, notificationEntity.user.badge)) {
                holder.imgBadge.setTag(notificationEntity.user.badge);
                ImageLoader.getInstance().displayImage(notificationEntity.user.badge + "!60", new ImageLoaderViewAware(holder.imgBadge), new YSImageLoadingListener(100));
            }
        } else {
            holder.imgBadge.setVisibility(View.GONE);
        }

        // A non-null status shows its label text, text color and background. txtOperation has no
        // redraw key and is set on every bind, so a status changed by a join decision appears on
        // the next refresh.
        if (notificationEntity.status != null) {
            holder.txtOperation.setVisibility(View.VISIBLE);
            holder.txtOperation.setText(notificationEntity.status.strOrdinal);
            holder.txtOperation.setTextColor(notificationEntity.status.txtColor);
            holder.txtOperation.setBackgroundResource(notificationEntity.status.backgroundRes);
        } else {
            holder.txtOperation.setVisibility(View.GONE);
        }

        // Content and prompt both go into the key although only one is shown, and Java
        // concatenation turns a null into "null". Non-empty content wins; otherwise the prompt is
        // shown. Either text passes through StringUtil.setTxetColor and is rendered as HTML.
        txtTag.append(notificationEntity.content + notificationEntity.prompt);
        if (!TextUtils.isEmpty(notificationEntity.content)) {
            if (ViewUtil.shouldRedraw(holder.txtContent, txtTag.toString())) {
                holder.txtContent.setTag(txtTag.toString());
                holder.txtContent.setText(Html.fromHtml(StringUtil.setTxetColor(notificationEntity.content)));
            }
        } else {
            if (ViewUtil.shouldRedraw(holder.txtContent, txtTag.toString())) {
                holder.txtContent.setTag(txtTag.toString());
                holder.txtContent.setText(Html.fromHtml(StringUtil.setTxetColor(notificationEntity.prompt)));
            }
        }

        // The raw cdate string goes into the key, while the view shows the text that
        // DateUtil.strToDateBefore derives from it.
        txtTag.append(notificationEntity.cdate);
        if (ViewUtil.shouldRedraw(holder.txtPostdate, txtTag.toString())) {
            holder.txtPostdate.setTag(txtTag.toString());
            holder.txtPostdate.setText(DateUtil.strToDateBefore(notificationEntity.cdate));
        }

        // The notification's own badge text, separate from the user's badge image, is shown only
        // when non-empty. It is appended to the key either way, so the preview keys built later
        // still depend on it.
        txtTag.append(notificationEntity.badge);
        if (!TextUtils.isEmpty(notificationEntity.badge)) {
            holder.txtBadge.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(holder.txtBadge, txtTag.toString())) {
                holder.txtBadge.setTag(txtTag.toString());
                holder.txtBadge.setText(notificationEntity.badge);
            }
        } else {
            holder.txtBadge.setVisibility(View.GONE);
        }

        // Only commented and liked notifications get a behavior icon, the reply and chat drawables
        // respectively. Every other type, including a null type, hides it.
        if (notificationEntity.type == YSNotificationEntity.NOTIFICATION_TYPE_ENUM.ITEM_GOT_COMMENTED) {
            holder.imgBehavior.setBackgroundResource(R.drawable.img_reply);
            holder.imgBehavior.setVisibility(View.VISIBLE);
        } else if (notificationEntity.type == YSNotificationEntity.NOTIFICATION_TYPE_ENUM.ITEM_GOT_LIKED) {
            holder.imgBehavior.setBackgroundResource(R.drawable.img_chat);
            holder.imgBehavior.setVisibility(View.VISIBLE);
        } else {
            holder.imgBehavior.setVisibility(View.GONE);
        }
    }

    /**
     * Settles the preview area first. A non-zero item id makes layoutItem VISIBLE and fills it; a
     * zero id sets it GONE so that the ticket, topic and group methods may claim it.
     */
    private void showItemView(ViewHolder holder, YSNotificationEntity notificationEntity, StringBuffer txtTag) {
        if (notificationEntity.item.id != 0) {
            txtTag.append(notificationEntity.item.thumb);
            holder.layoutItem.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(holder.imgItem, txtTag.toString())) {
                holder.imgItem.setTag(txtTag.toString());
                // Note-category items load a bundled drawable URI instead of a thumbnail. Other
                // items load the thumb with the "!160h" suffix, so "t.jpg" becomes "t.jpg!160h".
                String imageUrl = (notificationEntity.item.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) ? "drawable://2130837949" : notificationEntity.item.thumb + "!160h";
                ImageLoader.getInstance().displayImage(imageUrl, new ImageLoaderViewAware(holder.imgItem), new YSImageLoadingListener(100));
            }

            // The title key builds on the thumb key, so a new thumb also forces the title text to
            // be reset.
            txtTag.append(notificationEntity.item.title);
            if (ViewUtil.shouldRedraw(holder.txtItem, txtTag.toString())) {
                holder.txtItem.setTag(txtTag.toString());
                holder.txtItem.setText(notificationEntity.item.title);
            }
        } else {
            holder.layoutItem.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when no item claimed the preview. A non-zero ticket id then shows a bundled
     * drawable and the ticket title; a zero id leaves the area GONE for the topic and group
     * methods.
     */
    private void showTicketView(ViewHolder holder, YSNotificationEntity notificationEntity, StringBuffer txtTag) {
        if (holder.layoutItem.getVisibility() == View.GONE) {
            if (notificationEntity.ticket.id != 0) {
                holder.layoutItem.setVisibility(View.VISIBLE);

                // The ticket id, not an image URL, goes into the image key, because every ticket
                // shows the same bundled drawable.
                txtTag.append(notificationEntity.ticket.id);
                if (ViewUtil.shouldRedraw(holder.imgItem, txtTag.toString())) {
                    holder.imgItem.setTag(txtTag.toString());
                    ImageLoader.getInstance().displayImage("drawable://2130837995", new ImageLoaderViewAware(holder.imgItem), new YSImageLoadingListener(100));
                }

                txtTag.append(notificationEntity.ticket.title);
                if (ViewUtil.shouldRedraw(holder.txtItem, txtTag.toString())) {
                    holder.txtItem.setTag(txtTag.toString());
                    holder.txtItem.setText(notificationEntity.ticket.title);
                }
            }
        }
    }

    /**
     * Third in the preview order: used only when neither an item nor a ticket claimed the area. It
     * shows the topic picture with the "!160h" suffix and the topic name.
     */
    private void showTopicLiteView(ViewHolder holder, YSNotificationEntity notificationEntity, StringBuffer txtTag) {
        if (holder.layoutItem.getVisibility() == View.GONE) {
            if (notificationEntity.topicLite.id != 0) {
                holder.layoutItem.setVisibility(View.VISIBLE);

                // The image key changes with the topic id, not with the picture URL that is
                // loaded.
                txtTag.append(notificationEntity.topicLite.id);
                if (ViewUtil.shouldRedraw(holder.imgItem, txtTag.toString())) {
                    holder.imgItem.setTag(txtTag.toString());
                    ImageLoader.getInstance().displayImage(notificationEntity.topicLite.pic + "!160h", new ImageLoaderViewAware(holder.imgItem), new YSImageLoadingListener(100));
                }

                txtTag.append(notificationEntity.topicLite.name);
                if (ViewUtil.shouldRedraw(holder.txtItem, txtTag.toString())) {
                    holder.txtItem.setTag(txtTag.toString());
                    holder.txtItem.setText(notificationEntity.topicLite.name);
                }
            }
        }
    }

    /**
     * Last in the preview order: fills the area with the group avatar ("!160h" suffix) and the
     * group name only when item, ticket and topic all had zero ids. If the group id is zero too,
     * the area stays GONE.
     */
    private void showGroupLiteView(ViewHolder holder, YSNotificationEntity notificationEntity, StringBuffer txtTag) {
        if (holder.layoutItem.getVisibility() == View.GONE) {
            if (notificationEntity.groupLite.id != 0) {
                holder.layoutItem.setVisibility(View.VISIBLE);

                txtTag.append(notificationEntity.groupLite.id);
                if (ViewUtil.shouldRedraw(holder.imgItem, txtTag.toString())) {
                    holder.imgItem.setTag(txtTag.toString());
                    ImageLoader.getInstance().displayImage(notificationEntity.groupLite.avatar + "!160h", new ImageLoaderViewAware(holder.imgItem), new YSImageLoadingListener(100));
                }

                txtTag.append(notificationEntity.groupLite.name);
                if (ViewUtil.shouldRedraw(holder.txtItem, txtTag.toString())) {
                    holder.txtItem.setTag(txtTag.toString());
                    holder.txtItem.setText(notificationEntity.groupLite.name);
                }
            }
        }
    }

    /**
     * Attaches three listeners once per inflated row: on the avatar, on the preview area and on
     * the whole row. Each is built with the row view and the POSITION key, and each callback
     * resolves its notification from datas through positionIds[0] at click time. A row recycled to
     * another position therefore needs no new listeners.
     */
    private void setOnItemClickListener(ViewHolder holder, View convertView) {
        holder.imgAvatar.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                YSNotificationEntity notificationEntity = (YSNotificationEntity) datas.get(positionIds[0]);
                // Opens the sender's profile, passing the whole user entity as "userEntity" and
                // its id as "entity_id"; nothing happens when user is null.
                if (notificationEntity.user != null) {
                    YSUserFragment userFragment = new YSUserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userEntity", notificationEntity.user);
                    bundle.putInt("entity_id", notificationEntity.user.id);
                    userFragment.setArguments(bundle);
                    activity_callback.addContent(userFragment, R.anim.next_right_in);
                }
            }
        });
        holder.layoutItem.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                // The preview tap is handed on as the entity alone; onLayoutItemClick decides what
                // the preview stands for.
                YSNotificationEntity notificationEntity = (YSNotificationEntity) datas.get(positionIds[0]);
                onLayoutItemClick(notificationEntity);
            }
        });
        convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                YSNotificationEntity notificationEntity = (YSNotificationEntity) datas.get(positionIds[0]);
                // A null type is filtered out here because onConvertClick switches on the enum,
                // and a switch on a null enum reference throws NullPointerException.
                if (notificationEntity.type != null) {
                    onConvertClick(notificationEntity);
                }
            }
        });
    }

    /**
     * Tests item, ticket, topic and group in the same order in which the show methods claimed the
     * preview area, so a tap opens whatever the row displays. Each test needs a non-null entity
     * with a non-zero id, and nothing opens when all four fail.
     */
    private void onLayoutItemClick(YSNotificationEntity notificationEntity) {
        if ((notificationEntity.item != null) && (notificationEntity.item.id != 0)) {
            YSItemDetailWrapFragment itemDetailWrapFragment = new YSItemDetailWrapFragment();
            // The detail fragment takes a list plus a start index. Here it gets a one-element list
            // with cellPosition 0, and entity_id repeats that single item's id.
            ArrayList<YSObjectEntity> itemLites = new ArrayList<YSObjectEntity>();
            itemLites.add(notificationEntity.item);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("itemLites", itemLites);
            bundle.putInt("cellPosition", 0);
            bundle.putBoolean("backNotByEventBus", true);
            bundle.putInt("entity_id", itemLites.get(0).id);

            itemDetailWrapFragment.setArguments(bundle);
            activity_callback.addContent(itemDetailWrapFragment, R.anim.next_right_in);
            // The global static flag is set to false on the item path only, after the detail
            // fragment has been added.
            Variable.measure_flag = false;
        } else if ((notificationEntity.ticket != null) && (notificationEntity.ticket.id != 0)) {
            YSTicketDetailFragment ticketDetailFragment = new YSTicketDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ticketEntity", notificationEntity.ticket);
            ticketDetailFragment.setArguments(bundle);
            activity_callback.addContent(ticketDetailFragment, R.anim.next_right_in);
        } else if ((notificationEntity.topicLite != null) && (notificationEntity.topicLite.id != 0)) {
            //初始化参数
            YSItemTagEntity itemTagEntity = new YSItemTagEntity();
            // The topic fragment receives a tag entity whose t field carries only the topic id.
            itemTagEntity.t = notificationEntity.topicLite.id;

            //加载Fragment
            YSTopicFragment topicFragment = new YSTopicFragment();
            Bundle bundle = new Bundle();

            bundle.putParcelable("topic", itemTagEntity);
            topicFragment.setArguments(bundle);

            activity_callback.addContent(topicFragment, R.anim.next_right_in);
        } else if ((notificationEntity.groupLite != null) && (notificationEntity.groupLite.id != 0)) {
            YSChatGroupIntroFragment fragment = new YSChatGroupIntroFragment();
            Bundle bundle = new Bundle();
            // The target id is the group id prefixed with "YSG", so group 42 becomes "YSG42".
            bundle.putString("mTargetId", "YSG" + notificationEntity.groupLite.id);
            // This branch adds the fragment through the context held by the ToastDialog instance,
            // cast to MainActivity, instead of through activity_callback. The cast requires that
            // context to be a MainActivity.
            fragment.setArguments(bundle);
            ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_right_in);
        }
    }

    /**
     * Maps each notification type to one action: a chat, a profile, a guide, a reply dialog, a
     * static web page or an accept/refuse menu. Types that are not listed reach default and do
     * nothing. The caller guarantees that type is non-null.
     */
    private void onConvertClick(YSNotificationEntity notificationEntity) {
        switch (notificationEntity.type) {
            // Liked notifications start a conversation with the sender through RongCloudEvent when
            // the user is present.
            case ITEM_GOT_LIKED: {
                if (notificationEntity.user != null) {
                    RongCloudEvent.getInstance().startConversation(notificationEntity.user);
                }
            }
            break;
            // New-follower notifications open the follower's profile with the same arguments as an
            // avatar tap.
            case ITEM_GOT_FOLLOWER: {
                if (notificationEntity.user != null) {
                    YSUserFragment userFragment = new YSUserFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("userEntity", notificationEntity.user);
                    bundle.putInt("entity_id", notificationEntity.user.id);
                    userFragment.setArguments(bundle);
                    activity_callback.addContent(userFragment, R.anim.next_right_in);
                }
            }
            break;
            // Welcome and deleted-item notifications share one case and open the settings guide
            // fragment without arguments.
            case USER_WELCOME: //欢迎
            case ITEM_WAS_DELETED:
            {
                YSMeSetGuideFragment meSetGuideFragment = new YSMeSetGuideFragment();
                activity_callback.addContent(meSetGuideFragment, R.anim.next_right_in);
            }
            break;
            // Comment notifications open a reply dialog addressed to the commenter.
            case ITEM_GOT_COMMENTED: //评论
                responseComment(notificationEntity);
                break;
            // This case and the two similar ones below open YSAboutFragment with the same back
            // icon, back animation and title resources; only urlStr differs, and it chooses the
            // page to load.
            case ITEM_WAS_SETTOPOSTCARD:
            {
                YSAboutFragment fragment = new YSAboutFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_set_back);
                bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                bundle.putString("urlStr", "http://static.example/community/item-intro-card.html");

                fragment.setArguments(bundle);
                activity_callback.addContent(fragment, R.anim.next_right_in);
            }
            break;
            // Ticket responses open a reply dialog for that ticket.
            case TICKET_GOT_RESPOND: //工单
                responseTicket(notificationEntity);
                break;
            case USER_WAS_AUTHED_AS_TOPICOP: //认证用户
            {
                YSAboutFragment fragment = new YSAboutFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_set_back);
                bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                bundle.putString("urlStr", "http://static.example/community/topic-intro-op-guide.html");

                fragment.setArguments(bundle);
                activity_callback.addContent(fragment, R.anim.next_right_in);
            }
            break;
            case ITEM_WAS_SHIFTEDBYOP: //帖子转圈
            {
                YSAboutFragment fragment = new YSAboutFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackIcon", true);
                bundle.putInt("backAnim", R.anim.next_right_out);
                bundle.putInt("backRes", R.string.nav_bar_set_back);
                bundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                bundle.putString("urlStr", "http://static.example/community/item-intro-shift.html");

                fragment.setArguments(bundle);
                activity_callback.addContent(fragment, R.anim.next_right_in);
            }
            break;
            // The three join cases check the lite entity they need for a non-null value and a
            // non-zero id before opening the menu, because the accept and reject requests are made
            // on that entity.
            case GOT_TOPIC_JOIN_REQUEST: // 加圈请求
            {
                if ((notificationEntity.topicLite != null) && (notificationEntity.topicLite.id != 0)) {
                    responseJoinTopic(notificationEntity);
                }
            }
            break;
            case GOT_IM_GROUP_JOIN_REQUEST: //加群请求
            {
                if ((notificationEntity.groupLite != null) && (notificationEntity.groupLite.id != 0)) {
                    responseJoinGroup(notificationEntity);
                }
            }
            break;
            case GOT_IM_GROUP_JOIN_INVITE:// 群聊邀请
            {
                if ((notificationEntity.groupLite != null) && (notificationEntity.groupLite.id != 0)) {
                    responseInviteGroup(notificationEntity);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens a text dialog titled with the sender's nickname. The right button sends the typed text
     * as a reply to the comment that raised the notification; the left button only closes the
     * dialog.
     */
    private void responseComment(final YSNotificationEntity notificationEntity) {
        final EditDialog dialog = new EditDialog(context);
        dialog.setTitleText(context.getResources().getString(R.string.dialog_response_user_title, notificationEntity.user.nickname));
        dialog.setEditHint(R.string.app_str_null);
        dialog.setIntroText("(┬＿┬)");
        dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                dialog.dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                dialog.dismiss();

                // Shown once the dialog is gone and before the request starts; either the success
                // or the failure callback closes it.
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();

                // The reply is prefixed with an @-mention and two spaces: nickname "Ann" and text
                // "hi" give "@Ann  hi".
                String content = "@" + notificationEntity.user.nickname + "  " + dialog.getEditContent();
                // The shared itemEntity is pointed at this notification's item before the request,
                // which also carries the sender id and the notification's cid.
                itemEntity.id = notificationEntity.item.id;
                itemEntity.loadItemComment(notificationEntity.user.id, notificationEntity.cid, content, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {

                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        LoadDialog.getInstance(null).dismiss();
                    }

                    // On failure the loading dialog is closed first, then the base handler
                    // processes the error.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Follows the same flow as responseComment, for ticket replies: a fixed title, the raw typed
     * text with no prefix, and the shared ticketEntity retargeted to the notification's ticket id
     * before loadTicketReply.
     */
    private void responseTicket(final YSNotificationEntity notificationEntity) {
        final EditDialog dialog = new EditDialog(context);
        dialog.setTitleText(R.string.dialog_response_ticket_title);
        dialog.setEditHint(R.string.app_str_null);
        dialog.setIntroText("#^_^#");
        dialog.setButtonOnClickListener(new EditDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {

                dialog.dismiss();
            }

            @Override
            public void setRightBtnClickListener() {
                dialog.dismiss();

                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();

                String content = dialog.getEditContent();
                ticketEntity.id = notificationEntity.ticket.id;
                ticketEntity.loadTicketReply(content, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {

                    @Override
                    public void onSuccessMessage(boolean success, String message) {
                        LoadDialog.getInstance(null).dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Offers accept and refuse only while the request status is BEGIN. Any other status, including
     * null, makes the tap do nothing, so each request is answered once.
     */
    private void responseJoinTopic(final YSNotificationEntity notificationEntity) {
        if (notificationEntity.status == YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.BEGIN) {
            int[] ress = new int[]{R.drawable.as_done, R.drawable.as_user_mute};
            String[] names = new String[]{context.getResources().getString(R.string.dialog_btn_accept), context.getResources().getString(R.string.dialog_btn_refuse)};
            int[] colors = new int[]{Color.WHITE, Color.WHITE};

            // MoreDialog is a shared instance, so the buttons are rebuilt and the listener
            // replaced on every call, which ties both buttons to this notification. The id array
            // pairs each button with an id tested in onClick.
            MoreDialog.getInstance(null).resetMenuDialogButton(R.string.me_ticket_join_topic, names, ress, colors, new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02}, new boolean[]{true, true}).show();
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_user_data_01:// 接受
                        {
                            MoreDialog.getInstance(null).dismiss();
                            LoadDialog.getInstance(null).show();
                            // The notification id, not the topic id, identifies the request. On
                            // success status becomes ACCEPTED, and the list is refreshed in either
                            // case so that showUserView redraws the status label.
                            notificationEntity.topicLite.loadApplyFollowingAccept(notificationEntity.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                @Override
                                public void onSuccessMessage(boolean success, String message) {
                                    LoadDialog.getInstance(null).dismiss();

                                    if (success)
                                        notificationEntity.status = YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.ACCEPTED;
                                    YSChatLetterAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                        case R.id.id_morelayout_user_data_02: //拒绝
                        {
                            MoreDialog.getInstance(null).dismiss();
                            LoadDialog.getInstance(null).show();
                            notificationEntity.topicLite.loadApplyFollowingReject(notificationEntity.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                @Override
                                public void onSuccessMessage(boolean success, String message) {
                                    LoadDialog.getInstance(null).dismiss();

                                    if (success)
                                        notificationEntity.status = YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.REJECTED;
                                    YSChatLetterAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Uses the same BEGIN guard and accept/refuse menu as responseJoinTopic, for group join
     * requests. Accept and refuse go through loadJoinAccept and loadJoinReject on the group
     * entity, with the notification id.
     */
    private void responseJoinGroup(final YSNotificationEntity notificationEntity) {
        if (notificationEntity.status == YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.BEGIN) {
            int[] ress = new int[]{R.drawable.as_done, R.drawable.as_user_mute};
            String[] names = new String[]{context.getResources().getString(R.string.dialog_btn_accept), context.getResources().getString(R.string.dialog_btn_refuse)};
            int[] colors = new int[]{Color.WHITE, Color.WHITE};

            MoreDialog.getInstance(null).resetMenuDialogButton(R.string.me_ticket_joined_group, names, ress, colors, new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02}, new boolean[]{true, true}).show();
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_user_data_01:// 接受
                        {
                            MoreDialog.getInstance(null).dismiss();
                            LoadDialog.getInstance(null).show();
                            notificationEntity.groupLite.loadJoinAccept(notificationEntity.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                @Override
                                public void onSuccessMessage(boolean success, String message) {
                                    LoadDialog.getInstance(null).dismiss();

                                    if (success)
                                        notificationEntity.status = YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.ACCEPTED;
                                    YSChatLetterAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                        case R.id.id_morelayout_user_data_02: //拒绝
                        {
                            MoreDialog.getInstance(null).dismiss();
                            LoadDialog.getInstance(null).show();
                            notificationEntity.groupLite.loadJoinReject(notificationEntity.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                @Override
                                public void onSuccessMessage(boolean success, String message) {
                                    LoadDialog.getInstance(null).dismiss();

                                    if (success)
                                        notificationEntity.status = YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.REJECTED;
                                    YSChatLetterAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Handles an invitation to a group with the same BEGIN guard and accept/refuse menu; the
     * answers go through loadInviteAccept and loadInviteReject.
     */
    private void responseInviteGroup(final YSNotificationEntity notificationEntity) {
        if (notificationEntity.status == YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.BEGIN) {
            boolean[] bols = new boolean[]{true, true};
            int[] ress = new int[]{R.drawable.as_done, R.drawable.as_user_mute};
            String[] names = new String[]{context.getResources().getString(R.string.dialog_btn_accept), context.getResources().getString(R.string.dialog_btn_refuse)};
            int[] colors = new int[]{Color.WHITE, Color.WHITE};
            int[] ids = new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02};
            String title = context.getResources().getString(R.string.me_ticket_invited_group);
            // The title format receives the group name cut to six characters plus "..." when it is
            // longer: "Weekend Hikers" becomes "Weeken...", while a name of six or fewer
            // characters is used whole.
            MoreDialog.getInstance(null).resetMenuDialogButton(String.format(title, notificationEntity.groupLite.name.length() > 6 ? notificationEntity.groupLite.name.substring(0, 6) + "..." : notificationEntity.groupLite.name), names, ress, colors, ids, bols).show();
            MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.id_morelayout_user_data_01:// 接受
                        {
                            MoreDialog.getInstance(null).dismiss();
                            LoadDialog.getInstance(null).show();
                            notificationEntity.groupLite.loadInviteAccept(notificationEntity.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                @Override
                                public void onSuccessMessage(boolean success, String message) {
                                    LoadDialog.getInstance(null).dismiss();

                                    // Success moves status out of BEGIN, so the guard above
                                    // ignores later taps on this row, and the refresh shows the
                                    // new status label.
                                    if (success)
                                        notificationEntity.status = YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.ACCEPTED;
                                    YSChatLetterAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                        case R.id.id_morelayout_user_data_02: //拒绝
                        {
                            MoreDialog.getInstance(null).dismiss();
                            LoadDialog.getInstance(null).show();
                            notificationEntity.groupLite.loadInviteReject(notificationEntity.id, new YSJsonHttpResponseHandler(YSJsonHttpResponseHandler.JSON_RESPONSE_TYPE.JSON_SUCCESS_TOAST) {
                                @Override
                                public void onSuccessMessage(boolean success, String message) {
                                    LoadDialog.getInstance(null).dismiss();

                                    if (success)
                                        notificationEntity.status = YSNotificationEntity.NOTIFICATION_STATUS_TYPE_ENUM.REJECTED;
                                    YSChatLetterAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        }
    }
}
