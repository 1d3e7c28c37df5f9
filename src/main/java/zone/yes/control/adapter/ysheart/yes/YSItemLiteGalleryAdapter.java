/*
 * Adapter that binds a gallery list of lite items to rows with a parallax photo, a title or note
 * line, a first-tag badge, a picture count and, for the signed-in user's own photos, a scope
 * button. getView inflates each row once, sizes it from the screen width, wires its click
 * listeners once and stores the row position on every bind. Clicks on the photo, tag and scope
 * areas recover that position and open detail, tag or topic fragments through activity_callback,
 * or the manage dialog that can move or delete a photo. fragment_callback, when present, decides
 * which rows show the scope button and how clicks on invalid items are handled.
 */
package zone.yes.control.adapter.ysheart.yes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.ParallaxImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.yscamera.photos.YSAddPhotoToAlbumFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTagFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.album.me.photo.YSMeAlbumPhotoGalleryFragment;
import zone.yes.view.fragment.ysuser.me.like.YSMeLikeGralleryFragment;
import zone.yes.view.fragment.ysuser.photo.me.YSMePhotoGalleryFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * Extends YSObjectAdapter, whose shared datas list, inflater, context and activity_callback all
 * the methods below use; every element bound here is cast to YSItemLiteEntity.
 */
public class YSItemLiteGalleryAdapter extends YSObjectAdapter {

    private final String TAG = YSItemLiteGalleryAdapter.class.getName();
    /**
     * Key under which getView stores each row's list position on the row view; the same key goes
     * to every OnConvertViewClickListener so a click can report the row's current position.
     */
    private final int POSITION = 0x0f000001;
    /**
     * Chooses which spacer shows in each row: true shows blank_front and hides blank_behind, false
     * the reverse.
     */
    private boolean showFirstBlankView = false;
    /**
     * Unit text read once in the constructor and appended to the picture count, so a pn of 5 shows
     * "5" followed by this string.
     */
    private String unit_pic;


    /**
     * Scans datas in order and updates the album id of the first entry whose id matches; no match
     * leaves the list unchanged, and the view is not refreshed here.
     */
    public void refreshItemAid(int item_id, int new_aid) {
        for (int i = 0, len = datas.size(); i < len; i++) {
            // Ids are compared on the base element type before the cast, so only the matching
            // entry needs to be a YSItemLiteEntity.
            if (datas.get(i).id == item_id) {
                ((YSItemLiteEntity) datas.get(i)).aid = new_aid;
                break;
            }
        }

    }

    /**
     * Loads the unit string once so binding does not look up the resource for each row.
     */
    public YSItemLiteGalleryAdapter(Context context) {
        super(context);
        unit_pic = context.getResources().getString(R.string.app_unit_pic);
    }

    /**
     * Optional owning-fragment delegate; it stays null when the one-argument constructor is used,
     * and the null checks in setHolderValue and cellImgClick cover that case.
     */
    private YSOnListListener fragment_callback;

    /**
     * @param YSOnListListener for fragment jump method delegate, interface for class,
     *                         use to realize any java method using.
     */
    public YSItemLiteGalleryAdapter(Context context,
                                    YSOnListListener YSOnListListener) {
        // Chains to the one-argument constructor so unit_pic is loaded before the callback is
        // stored.
        this(context);
        fragment_callback = YSOnListListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final YSItemLiteGalleryAdapter.ViewHolder holder;
        // A new row is inflated, has its holder built and sized, and gets its click listeners only
        // once; recycled rows reuse the holder stored in the view's plain tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_itemlite, null);
            holder = initViewHolder(convertView);
            initHolderSize(holder);
            convertView.setTag(holder);
            // Listeners are attached only when the row is created, so they must not capture a
            // position; they read it back from the row view at click time.
            setOnItemClickListener(holder, convertView);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Spacer visibility is set on every bind because a recycled row may still carry the other
        // setting.
        if (showFirstBlankView) {
            holder.blank_front.setVisibility(View.VISIBLE);
            holder.blank_behind.setVisibility(View.GONE);
        } else {
            holder.blank_front.setVisibility(View.GONE);
            holder.blank_behind.setVisibility(View.VISIBLE);
        }
        // Stored on every bind because a recycled row view moves to a new position; the click
        // listeners depend on this value being current.
        convertView.setTag(POSITION, position);
        YSItemLiteEntity itemLiteEntity = (YSItemLiteEntity)
                datas.get(position);
        setHolderValue(holder, itemLiteEntity);
        return convertView;
    }

    /**
     * @param view row object for onView
     * @return ViewHolder ViewHolder
     */
    private ViewHolder initViewHolder(View view) {
        // Looks up each child view once, so later binds and clicks reuse these references instead
        // of searching the row again.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tag = (TextView) view.findViewById(R.id.itemlite_tag);
        viewHolder.node = (TextView) view.findViewById(R.id.itemlite_txt_node);
        viewHolder.tag_pn = (TextView) view.findViewById(R.id.itemlite_tag_pn);
        viewHolder.blank_front = view.findViewById(R.id.itemlite_blank_front);
        viewHolder.blank_behind = view.findViewById(R.id.itemlite_blank_behind);
        viewHolder.imgPhoto = (ParallaxImageView) view.findViewById(R.id.itemlite_img_photo);
        viewHolder.imgScope = (ImageView) view.findViewById(R.id.itemlite_img_scope);
        viewHolder.layoutScope = (LinearLayout) view.findViewById(R.id.itemlite_layout_scope);
        viewHolder.title = (TextView) view.findViewById(R.id.itemlite_title);
        viewHolder.layout = (RelativeLayout) view.findViewById(R.id.itemlite_layout);

        return viewHolder;
    }

    /**
     * @param holder ViewHolder
     */
    private void initHolderSize(ViewHolder holder) {
        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
        // ++ calculate item height
        float item_height = CommonConstant.MOBSCREENWIDTH * 0.625F;
        // Row height is 0.625 of the screen width; on a 1080-pixel-wide screen that is 675 pixels.
        LP.height = (int) item_height;
        holder.layout.setLayoutParams(LP);

        LinearLayout.LayoutParams bottomLayoutLp = (LinearLayout.LayoutParams) holder.title.getLayoutParams();
        // The title strip is 30% of the float row height, truncated after multiplying: 675 × 0.3 =
        // 202.5 becomes 202.
        float bottomLayoutHeight = item_height * 0.3F;
        bottomLayoutLp.height = (int) bottomLayoutHeight;
        holder.title.setLayoutParams(bottomLayoutLp);

        // Both spacers get 10% of the row height whichever is visible, e.g. 675 × 0.1 = 67.5,
        // stored as 67.
        float blankHeight = item_height * 0.1F;
        LP = (LinearLayout.LayoutParams) holder.blank_front.getLayoutParams();
        LP.height = (int) blankHeight;
        holder.blank_front.setLayoutParams(LP);
        LP = (LinearLayout.LayoutParams) holder.blank_behind.getLayoutParams();
        LP.height = (int) blankHeight;
        holder.blank_behind.setLayoutParams(LP);
    }

    /**
     * Binds the text views only when ViewUtil.shouldRedraw accepts the key built from title, pn
     * and the entity's hash code; e.g. title "Sea", pn 3 and hash 12345 give "Sea312345". The
     * photo and the scope button are then checked on their own.
     */
    private void setHolderValue(final ViewHolder holder, YSItemLiteEntity itemLiteEntity) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(itemLiteEntity.title);
        stringBuffer.append(itemLiteEntity.pn);
        stringBuffer.append(itemLiteEntity.hashCode());
        // The key is saved as the title's tag so a later bind of the same entity can be
        // recognised; if shouldRedraw declines, the text views keep their current content.
        if (ViewUtil.shouldRedraw(holder.title, stringBuffer.toString())) {
            holder.title.setTag(stringBuffer.toString());
            // Note items show their title in the node view and hide the title, tag and count;
            // every other category shows the title.
            if (itemLiteEntity.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) {
                holder.node.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(itemLiteEntity.title);
                // Only the first tag is shown, coloured by the item's category; an empty tag list
                // hides the badge, and the tag click handler also reads element zero.
                if (itemLiteEntity.itemTags.size() > 0) {
                    holder.tag.setVisibility(View.VISIBLE);
                    holder.tag.setText(itemLiteEntity.itemTags.get(0).n);
                    holder.tag.setBackgroundColor(context.getResources().getColor(itemLiteEntity
                            .cat.itemColor));
                } else {
                    holder.tag.setVisibility(View.GONE);
                }
                // The picture count appears only for multiple-picture items, but its text is set
                // in every case so the view holds current data.
                holder.tag_pn.setVisibility(itemLiteEntity.cat ==
                        YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_MULTIPLE ? View.VISIBLE : View.GONE);
                holder.tag_pn.setText(itemLiteEntity.pn + unit_pic);
            } else {
                holder.node.setVisibility(View.VISIBLE);
                holder.node.setText(itemLiteEntity.title);
                holder.title.setVisibility(View.GONE);
                holder.tag.setVisibility(View.GONE);
                holder.tag_pn.setVisibility(View.GONE);
            }
        }
        // ++ load photo image
        if (ViewUtil.shouldRedraw(holder.imgPhoto, itemLiteEntity.thumb)) {
            // The thumb URL is saved as the photo's tag before loading, mirroring the title key
            // above; the requested URL gets a fixed suffix added to the thumb.
            holder.imgPhoto.setTag(itemLiteEntity.thumb);
            ImageLoader.getInstance().displayImage(itemLiteEntity.thumb +
                    "!640f", new ImageLoaderViewAware
                    (holder.imgPhoto), new YSImageLoadingListener(200) {
                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                }
            });
        } // ** if the new or old image url is match
        // The scope button shows only for items whose uid equals Variable.ME_ID, and only when the
        // owning fragment reports the photo-gallery or album-photo-gallery tag; any other case,
        // including a null callback, hides it.
        if (itemLiteEntity.uid == Variable.ME_ID && fragment_callback != null && (
                YSMePhotoGalleryFragment.TAG.equals(fragment_callback.getFragmentTag()) ||
                        YSMeAlbumPhotoGalleryFragment.TAG.equals(fragment_callback.getFragmentTag()))) {
            holder.layoutScope.setVisibility(View.VISIBLE);
            holder.imgScope.setBackgroundResource(itemLiteEntity.scope.resOridinal);
        } else {
            holder.layoutScope.setVisibility(View.GONE);
        }
    }

    /**
     * Expects the row view itself, whose plain tag holds the ViewHolder set in getView, and passes
     * that row's photo to the inherited setParallax; a view with no tag is ignored.
     */
    public void parallaxView(View myImageView, float position,
                             int h) {
        if (null != myImageView.getTag()) {
            ViewHolder holder = (ViewHolder) myImageView.getTag();
            ParallaxImageView imgPhoto = holder.imgPhoto;
            setParallax(imgPhoto, position, h);
        }
    }

    /**
     * @param holder      holder object
     * @param convertView convertView
     */
    private void setOnItemClickListener(final ViewHolder holder, View convertView) {
        // A photo click opens the item or handles an invalid item, using the position reported for
        // this row view.
        holder.imgPhoto.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... position) {
                cellImgClick(position[0]);
            }
        });
        // A tag click passes the row's first tag to tagItemClick.
        holder.tag.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... position) {
                tagItemClick(((YSItemLiteEntity) datas.get(position[0])).itemTags.get(0));
            }
        });
        // A scope click opens the manage dialog for this row; the holder is passed so the delete
        // step can post its delayed work on this row's scope view.
        holder.layoutScope.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... position) {
                scopeItemClick(holder, position[0]);
            }
        });
    }

    /**
     * @param position cell position
     */
    private void cellImgClick(int position) {
        // While Variable.scroll_top_fling is set, a click only clears the flag and opens nothing;
        // the next click is handled normally.
        if (!Variable.scroll_top_fling) {
            // An invalid item is passed to the favourites gallery fragment's callback when that
            // fragment owns the adapter; in any other case a toast explains the item is
            // unavailable.
            if (((YSItemLiteEntity) datas.get(position))
                    .stat == YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_INVALID) {
                if (fragment_callback != null && fragment_callback instanceof
                        YSMeLikeGralleryFragment) {
                    // ++ when click favorite pic, item i already invalid.
                    fragment_callback.onCallBack(position);
                } else {
                    ToastDialog.getInstance(null).setToastText(R.string
                            .dialog_invalid_toast)
                            .show();
                }
            } else {// ++ cell image
                // The detail wrapper gets the whole list, the tapped index and the tapped item's
                // id.
                YSItemDetailWrapFragment wrapFragment = new YSItemDetailWrapFragment();
                Bundle bundle = new Bundle();
                // Casts datas to ArrayList, so this only works while the shared list is an
                // ArrayList of parcelable entries.
                bundle.putParcelableArrayList("itemLites", (ArrayList) datas);
                bundle.putInt("cellPosition", position);
                bundle.putInt("entity_id", datas.get(position)
                        .id);
                wrapFragment.setArguments(bundle); // -- set bundle
                // ++ explore to item detail fragment
                activity_callback.addContent(wrapFragment, R.anim.next_right_in);
                // Cleared after the detail fragment is queued.
                Variable.measure_flag = false;
            }
        } else {
            Variable.scroll_top_fling = false;
        }
    }

    /**
     * @param itemTagEntity YSItemTagEntity
     */
    private void tagItemClick(YSItemTagEntity itemTagEntity) {
        // A type value of 0 opens the tag page with the entity under "tag"; every other value
        // opens the topic page under "topic".
        if (itemTagEntity.t == 0) {
            YSTagFragment tagFragment = new YSTagFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("tag", itemTagEntity);
            tagFragment.setArguments(bundle);
            activity_callback.addContent(tagFragment, R.anim.next_right_in);
        } else {
            YSTopicFragment topicFragment = new YSTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", itemTagEntity);
            topicFragment.setArguments(bundle);
            activity_callback.addContent(topicFragment, R.anim.next_right_in);
        }
    }

    /**
     * @param holder ViewHolder
     */
    private void scopeItemClick(final ViewHolder holder, final int position) {
        // Builds the two-button manage menu; both buttons are enabled, both colour entries are -1,
        // and the first label depends on whether the photo-gallery fragment owns the adapter.
        boolean[] bols = new boolean[]{true, true};
        String[] names = new String[2];
        names[0] = YSMePhotoGalleryFragment.TAG.equals(fragment_callback.getFragmentTag()) ? "专辑" : "移动";
        names[1] = "删除";
        int[] colors = new int[2];
        colors[0] = -1;
        colors[1] = -1;
        int[] ress = new int[2];
        ress[0] = R.drawable.as_album;
        ress[1] = R.drawable.as_item_remove;
        // Both calls work on the single instance from MoreDialog.getInstance, so the click
        // listener is set on that same dialog right after show.
        MoreDialog.getInstance(null).resetMenuDialogButton("管理照片", names, ress,
                colors, new int[]{R.id.id_morelayout_user_data_01,
                        R.id.id_morelayout_user_data_02}, bols, null).show();
        // The listener reads datas at click time using the captured position, so it acts on
        // whatever entry sits there when the button is pressed.
        MoreDialog.getInstance(null)
                .setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.id_morelayout_user_data_01: // -- move photo to album
                                MoreDialog.getInstance(null).dismiss();
                                // Opens the add-to-album page with the item's current album id and
                                // item id, sliding up from the bottom.
                                YSAddPhotoToAlbumFragment photoToAlbumFragment = new YSAddPhotoToAlbumFragment();
                                Bundle photoAlbumBu = new Bundle();
                                photoAlbumBu.putInt("album_id", ((YSItemLiteEntity) datas.get(position))
                                        .aid);
                                photoAlbumBu.putInt("item_id", ((YSItemLiteEntity) datas.get(position))
                                        .id);
                                photoAlbumBu.putBoolean("show_dialog", true);
                                photoToAlbumFragment.setArguments(photoAlbumBu);
                                activity_callback.addContent(photoToAlbumFragment, R.anim.next_bottom_in);
                                break;
                            case R.id.id_morelayout_user_data_02: // ++ delete photo
                                MoreDialog.getInstance(null).dismiss();
                                // The confirmation dialog is built 200 ms after the menu is
                                // dismissed, posted on this row's scope view.
                                holder.layoutScope.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ButtonDialog.getInstance(null).setTitleText(R.string.dialog_delete_title);
                                        ButtonDialog.getInstance(null).setContentText(R.string
                                                .dialog_delete_content);
                                        ButtonDialog.getInstance(null).setLeftBtnText(R.string.dialog_btn_cancel);
                                        ButtonDialog.getInstance(null).setRightBtnText(R.string
                                                .dialog_btn_sure).show();
                                        ButtonDialog.getInstance(null).setButtonOnClickListener(new ButtonDialog
                                                .ButtonOnClickListener() {
                                            @Override
                                            public void setLeftBtnClickListener() {
                                                ButtonDialog.getInstance(null).dismiss();
                                            }

                                            @Override
                                            public void setRightBtnClickListener() {
                                                ButtonDialog.getInstance(null).dismiss();
                                                LoadDialog.getInstance(null).setLoadText(R.string
                                                        .dialog_wait_to_request).show();
                                                // The entity is captured before the request so the
                                                // success handler removes that exact object even if
                                                // list positions have shifted meanwhile.
                                                final YSItemLiteEntity entity = (YSItemLiteEntity) datas.get(position);
                                                new YSMeEntity().loadUserDeletePhoto(entity.id, new
                                                        YSJsonHttpResponseHandler() {
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers,
                                                                                  JSONObject response) {
                                                                LoadDialog.getInstance(null).dismiss();
                                                                // The loading dialog is closed first; the response's
                                                                // success flag decides between removing the item and
                                                                // toasting the server's message.
                                                                boolean success = response.optBoolean("success");
                                                                String message = response.optString("message");
                                                                if (success) {
                                                                    // Removal is by object, not index, followed by
                                                                    // notifyDataSetChanged so the list redraws without
                                                                    // the deleted photo.
                                                                    datas.remove(entity);
                                                                    notifyDataSetChanged();
                                                                } else {
                                                                    ToastDialog.getInstance(null)
                                                                            .setToastText(message).show();
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, Header[] headers,
                                                                                  String responseString, Throwable
                                                                                          throwable) {
                                                                // The loading dialog is closed before the parent
                                                                // handler deals with the failed request.
                                                                LoadDialog.getInstance(null).dismiss();
                                                                super.onFailure(statusCode, headers, responseString,
                                                                        throwable);
                                                            }
                                                        });
                                            }
                                        });
                                    }
                                }, 200);

                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Changes the spacer mode and rebinds all rows, because getView sets spacer visibility on
     * every bind.
     */
    public void setFirstCellInterval(boolean bool) {
        this.showFirstBlankView = bool;
        notifyDataSetChanged();
    }

    /**
     * Per-row cache of child views kept in the row view's plain tag; parallaxView reads it back
     * from there.
     */
    class ViewHolder {
        private ParallaxImageView imgPhoto;
        private RelativeLayout layout;
        private TextView tag;
        private TextView tag_pn;
        private TextView node;
        private TextView title;
        private ImageView imgScope;
        private LinearLayout layoutScope;
        private View blank_front;
        private View blank_behind;
    }
}
