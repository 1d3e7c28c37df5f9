/*
 * Renders chat messages that carry an item, topic or user, and handles taps and long presses on
 * them. newView inflates the layout, sizes the text cell and stores its views in a ViewHolder tag,
 * which bindView later reads, so bindView depends on views made by newView. bindView picks the
 * bubble side, colors and thumbnail slot from the message direction, and the title format from the
 * object's type. getContentSummary gives the list preview, onItemClick opens a matching fragment
 * in MainActivity and onItemLongClick offers deletion.
 */
package zone.yes.library.rongcloud.provider.message;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.util.YSAndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

import java.util.ArrayList;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.library.rongcloud.message.YSPackageMessage;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.widget.dialog.ListDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.yspackage.YSPackageEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

/**
 * 融云信息提供者-内容
 */
@ProviderTag(messageContent = YSPackageMessage.class, showPortrait = true)
public class YSPackageMessageItemProvider extends IContainerItemProvider.MessageProvider<YSPackageMessage> {

    /**
     * Caches the views found in newView so bindView can reach them through the view tag; bindView
     * shows at most one of the two thumbnail slots.
     */
    class ViewHolder {
        private ImageView avatar_left;
        private ImageView avatar_right;
        private TextView title;
        private TextView intro;
        private LinearLayout package_text_cell;
    }

    @Override
    public void onItemClick(View view, int position, YSPackageMessage content, UIMessage message) {
        // A message with no object does nothing on tap, and neither does a type other than ITEM,
        // TOPIC or USER.
        if (null != content && null != content.getObject()) {
            if (content.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.ITEM) {
                YSItemDetailWrapFragment itemDetailFragment = new YSItemDetailWrapFragment();
                // The detail fragment takes a list, so the single object is wrapped in a
                // one-element list; cellPosition 0 and entity_id both point at that only entry.
                ArrayList<YSObjectEntity> itemLites = new ArrayList<>();
                itemLites.add(content.getObject().object);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("itemLites", itemLites);
                bundle.putInt("cellPosition", 0);
                bundle.putBoolean("backNotByEventBus", true);
                bundle.putInt("entity_id", itemLites.get(0).id);
                itemDetailFragment.setArguments(bundle);
                // The owner context is cast to MainActivity to push the fragment, so the cast
                // fails at run time if it is any other context.
                MainActivity activity = (MainActivity) ToastDialog.getInstance(null).getOwnContext();
                activity.addContent(itemDetailFragment, R.anim.next_right_in);
                // Only the item path clears this shared static flag; the topic and user paths
                // leave it unchanged.
                Variable.measure_flag = false;
            } else if (content.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.TOPIC) {
                // The topic fragment gets a new tag entity with only t set to the object's id, not
                // the shared object itself.
                YSItemTagEntity topic = new YSItemTagEntity();
                topic.t = content.getObject().object.id;
                YSTopicFragment topicFragment = new YSTopicFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", topic);
                topicFragment.setArguments(bundle);
                MainActivity activity = (MainActivity) ToastDialog.getInstance(null).getOwnContext();
                activity.addContent(topicFragment, R.anim.next_right_in);
            } else if (content.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.USER) {
                YSUserFragment userFragment = new YSUserFragment();
                Bundle bundle = new Bundle();
                // Unlike the topic path, the user fragment receives the object as sent, together
                // with its id.
                bundle.putParcelable("userEntity", content.getObject().object);
                bundle.putInt("entity_id", content.getObject().object.id);
                userFragment.setArguments(bundle);
                MainActivity activity = (MainActivity) ToastDialog.getInstance(null).getOwnContext();
                activity.addContent(userFragment, R.anim.next_right_in);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, YSPackageMessage content, final UIMessage message) {
        // Index 0 is the delete label and index 1 the cancel label, in the same order as the ids 0
        // and 1 passed to setListDataStyle.
        String[] items = {view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete), view.getContext().getResources().getString(R.string.dialog_btn_cancel)};
        ListDialog dialogDelete = new ListDialog(view.getContext()) {
            @Override
            public void respondClick(View v) {
                // An id of 0 means delete and any other id only closes the dialog. The dialog is
                // dismissed before the delete call, and because the callback is null, nothing here
                // learns whether the deletion succeeded.
                if (v.getId() == 0) {
                    dismiss();
                    RongIM.getInstance().getRongIMClient().deleteMessages(new int[]{message.getMessageId()}, null);
                } else {
                    dismiss();
                }
            }
        };
        dialogDelete.setListDataStyle("更多操作", null, items, new int[]{0, 1});
        dialogDelete.show();
    }

    @Override
    public View newView(Context context, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_package_message, null);
        ViewHolder holder = new ViewHolder();

        holder.avatar_left = (ImageView) view.findViewById(R.id.img_package_avatar_left);
        holder.avatar_right = (ImageView) view.findViewById(R.id.img_package_avatar_right);
        holder.title = (TextView) view.findViewById(R.id.tv_package_title);
        holder.intro = (TextView) view.findViewById(R.id.tv_package_intro);
        holder.package_text_cell = (LinearLayout) view.findViewById(R.id.ll_package_tv_cell);
        // The cast requires the cell's parent in the layout to be a LinearLayout. The cell's width
        // is set to 40% of the screen-width constant, truncated to an int, so a width of 1080
        // gives 432.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) holder.package_text_cell.getLayoutParams();
        ll.width = (int) (CommonConstant.MOBSCREENWIDTH * 0.4f);
        holder.package_text_cell.setLayoutParams(ll);

        view.setTag(holder);

        return view;
    }

    @Override
    public Spannable getContentSummary(YSPackageMessage data) {
        // Returns null rather than an empty string when the message, its object or its phrase is
        // missing.
        if (data != null && data.getObject() != null) {
            String content = data.getObject().objectPhrase;
            if (content != null) {
                // The phrase is cut to its first 100 chars before emoji handling. A 150-char
                // phrase gives a 100-char summary, and a phrase of 100 chars or fewer is kept
                // whole.
                if (content.length() > 100) {
                    content = content.substring(0, 100);
                }
                return new SpannableString(YSAndroidEmoji.ensure(content));
            }
        }
        return null;
    }

    @Override
    public void bindView(View v, int position, YSPackageMessage data, UIMessage message) {
        // Relies on the holder that newView stored as the tag; a view without it would fail this
        // cast.
        YSPackageMessageItemProvider.ViewHolder holder = (YSPackageMessageItemProvider.ViewHolder) v.getTag();
        // When the object is null, the text is cleared, both thumbnails are hidden and only the
        // bubble side is set.
        if (data.getObject() != null) {
            // A sent message shows its thumbnail in the left slot, with the right-hand bubble and
            // white text. A received one mirrors this, with the right slot, the left-hand bubble
            // and dark text.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                // Each type casts the object to its own entity class, so the type and the object's
                // class must agree. The image URL is the entity's field with "!160h" appended.
                // Titles are plain for items, prefixed with # for topics and with @ for users, so
                // a topic named news shows #news. Any other type leaves the title and thumbnail as
                // this view last had them.
                if (data.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.ITEM) {
                    ImageLoader.getInstance().displayImage(((YSItemLiteEntity) data.getObject().object).thumb + "!160h", new ImageLoaderViewAware(holder.avatar_left));
                    holder.title.setText(((YSItemLiteEntity) data.getObject().object).title);
                } else if (data.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.TOPIC) {
                    ImageLoader.getInstance().displayImage(((YSTopicLiteEntity) data.getObject().object).pic + "!160h", new ImageLoaderViewAware(holder.avatar_left));
                    holder.title.setText("#" + ((YSTopicLiteEntity) data.getObject().object).name);
                } else if (data.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.USER) {
                    ImageLoader.getInstance().displayImage(((YSUserEntity) data.getObject().object).avatar + "!160h", new ImageLoaderViewAware(holder.avatar_left));
                    holder.title.setText("@" + ((YSUserEntity) data.getObject().object).nickname);
                }
                holder.package_text_cell.setBackgroundResource(R.drawable.rc_ic_bubble_right);
                holder.title.setTextColor(holder.intro.getResources().getColor(R.color.ys_white));
                holder.intro.setTextColor(holder.intro.getResources().getColor(R.color.ys_white_light));
                // The intro text and both text colors are set after the type branch, so they are
                // applied whatever the type.
                holder.intro.setText(data.getObject().objectIntro);
                holder.avatar_left.setVisibility(View.VISIBLE);
                holder.avatar_right.setVisibility(View.GONE);
            } else {
                if (data.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.ITEM) {
                    ImageLoader.getInstance().displayImage(((YSItemLiteEntity) data.getObject().object).thumb + "!160h", new ImageLoaderViewAware(holder.avatar_right));
                    holder.title.setText(((YSItemLiteEntity) data.getObject().object).title);
                } else if (data.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.TOPIC) {
                    ImageLoader.getInstance().displayImage(((YSTopicLiteEntity) data.getObject().object).pic + "!160h", new ImageLoaderViewAware(holder.avatar_right));
                    holder.title.setText("#" + ((YSTopicLiteEntity) data.getObject().object).name);
                } else if (data.getObject().type == YSPackageEntity.PACKAGE_TYPE_ENUM.USER) {
                    ImageLoader.getInstance().displayImage(((YSUserEntity) data.getObject().object).avatar + "!160h", new ImageLoaderViewAware(holder.avatar_right));
                    holder.title.setText("@" + ((YSUserEntity) data.getObject().object).nickname);
                }
                holder.package_text_cell.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                holder.title.setTextColor(holder.intro.getResources().getColor(R.color.ys_black));
                holder.intro.setTextColor(holder.intro.getResources().getColor(R.color.ys_black_middle));
                holder.intro.setText(data.getObject().objectIntro);
                holder.avatar_left.setVisibility(View.GONE);
                holder.avatar_right.setVisibility(View.VISIBLE);
            }
        } else {
            holder.title.setText(null);
            holder.intro.setText(null);
            holder.avatar_left.setVisibility(View.GONE);
            holder.avatar_right.setVisibility(View.GONE);
            holder.package_text_cell.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        }
    }
}
