/*
 * Binds topic timeline rows, one YSItemLiteEntity per row from the inherited datas list, into a
 * recycled cell layout. getView inflates or reuses a cell, stamps the current position on it under
 * the POSITION tag key, and setHolderValue fills it. Each sub-view is redrawn only when a key
 * string built from the row's fields differs from the key that view was last drawn with. A tap on
 * the cell reads the stamped position and opens the item detail with the whole list; a tap on the
 * avatar opens the author's profile. Both screens open through activity_callback.addContent.
 */
package zone.yes.control.adapter.ysexplore.property;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.listener.loader.round.YSImageLoadingRoundListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.imageview.AdapterImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.textview.EllipsizeTextView;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

public class YSTopicPhotoTimeAdapter extends YSObjectAdapter {
    private final String TAG = YSTopicPhotoTimeAdapter.class.getName();

    /**
     * Tag key under which each cell keeps the list position it currently shows; the click listener
     * is built with the same key so it can read the position back after the cell is recycled.
     */
    private final int POSITION = 251658241;//setTag(int, Object) 的 key，保存 convertView 对应的位置

    /**
     * Icon shown at the left of the pics label for article items, shared by every row.
     */
    private Drawable article_drawable;

    public YSTopicPhotoTimeAdapter(Context context) {
        super(context);
        article_drawable = context.getResources().getDrawable(R.drawable.img_article);
        // setCompoundDrawables draws a drawable only within bounds already set on it, so the
        // intrinsic size is fixed once here rather than on each bind.
        article_drawable.setBounds(0, 0, article_drawable.getIntrinsicWidth(), article_drawable.getIntrinsicHeight());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_itemlite_topic_time, null);
            viewHolder = initViewHolder(convertView);
            convertView.setTag(viewHolder);
            // The click listener is attached only when the cell is inflated; it stays right on
            // reuse because it takes the position from the tag stamped below, not from this call.
            setOnItemClickListener(viewHolder, convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Re-stamped on every bind, recycled or not, because a reused cell now stands for a
        // different row.
        convertView.setTag(POSITION, position);

        YSItemLiteEntity itemLiteEntity = (YSItemLiteEntity) this.datas.get(position);
        setHolderValue(viewHolder, itemLiteEntity);

        return convertView;
    }

    private ViewHolder initViewHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.avatar = (ImageView) view.findViewById(R.id.time_line_topic_avatar);
        viewHolder.txt = (EllipsizeTextView) view.findViewById(R.id.time_line_topic_txt);
        viewHolder.img = (AdapterImageView) view.findViewById(R.id.time_line_topic_img);
        viewHolder.nickname = (TextView) view.findViewById(R.id.time_line_topic_nickname);
        viewHolder.pics = (TextView) view.findViewById(R.id.time_line_topic_pic_length);
        viewHolder.time = (TextView) view.findViewById(R.id.tv_time_line_time);
        return viewHolder;
    }

    private void setHolderValue(ViewHolder viewHolder, final YSItemLiteEntity itemLiteEntity) {
        // The buffer grows field by field and each view's key is the content so far, so a view is
        // also refreshed when any earlier field changes; for title "T" and thumb "u" the image key
        // is "Tu".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(itemLiteEntity.title);
        if (ViewUtil.shouldRedraw(viewHolder.txt, stringBuffer.toString())) {
            viewHolder.txt.setTag(stringBuffer.toString());
            viewHolder.txt.setText(itemLiteEntity.title);
        }

        stringBuffer.append(itemLiteEntity.thumb);
        // Hidden first so note items show no leftover picture from a recycled cell; other
        // categories are sized from w and h and shown.
        viewHolder.img.setVisibility(View.GONE);
        if (itemLiteEntity.cat != YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE) {
            viewHolder.img.setUiMatrix(itemLiteEntity.w, itemLiteEntity.h);
            viewHolder.img.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(viewHolder.img, stringBuffer.toString())) {
                viewHolder.img.setTag(stringBuffer.toString());

                ImageLoader.getInstance().displayImage(itemLiteEntity.thumb,
                        new ImageLoaderViewAware(viewHolder.img),
                        new YSImageLoadingListener(200));
            }
        }

        stringBuffer.append(itemLiteEntity.user.avatar);
        if (ViewUtil.shouldRedraw(viewHolder.avatar, stringBuffer.toString())) {
            viewHolder.avatar.setTag(stringBuffer.toString());
            ImageLoader.getInstance().displayImage(itemLiteEntity.user.avatar,
                    new ImageLoaderViewAware(viewHolder.avatar),
                    new YSImageLoadingRoundListener(200) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            YSLog.i(TAG, TAG + "------------> " + "error photo url" + imageUri);
                        }
                    });
            // This listener is replaced only together with the avatar, so it points at the user
            // bound when the avatar key last changed.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToUserInfo(itemLiteEntity.user);
                }
            });
        }

        stringBuffer.append(itemLiteEntity.user.nickname);
        if (ViewUtil.shouldRedraw(viewHolder.nickname, stringBuffer.toString())) {
            viewHolder.nickname.setTag(stringBuffer.toString());
            viewHolder.nickname.setText(itemLiteEntity.user.nickname);
        }

        stringBuffer.append(itemLiteEntity.cdate);
        if (ViewUtil.shouldRedraw(viewHolder.time, stringBuffer.toString())) {
            viewHolder.time.setTag(stringBuffer.toString());
            viewHolder.time.setText(DateUtil.strToDateBefore(itemLiteEntity.cdate));
        }

        // A positive pn marks a multi-picture item: for pn = 3 the label reads "-3图-" and the
        // image is flagged multiple; otherwise the label is hidden.
        if (itemLiteEntity.pn > 0) {
            stringBuffer.append(itemLiteEntity.pn);
            viewHolder.pics.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(viewHolder.pics, stringBuffer.toString())) {
                viewHolder.pics.setTag(stringBuffer.toString());
                viewHolder.pics.setText("-" + itemLiteEntity.pn + "图-");
            }
            viewHolder.img.setMultiple(true);
        } else {
            viewHolder.pics.setVisibility(View.GONE);
            viewHolder.img.setMultiple(false);
        }

        // Runs after the pn block and can override it: article items show the label with an empty
        // string and the article icon.
        if (itemLiteEntity.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_ARTICLE) {
            stringBuffer.append("article");
            viewHolder.pics.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(viewHolder.pics, stringBuffer.toString())) {
                viewHolder.pics.setTag(stringBuffer.toString());
                viewHolder.pics.setText(R.string.app_str_null);
                viewHolder.pics.setCompoundDrawables(article_drawable, null, null, null);
            }
        } else {
            // The non-article key lacks the "article" suffix, so a recycled cell that later binds
            // an article sees a new key and draws the icon; clearing the drawables removes an icon
            // left from an earlier article.
            viewHolder.pics.setTag(stringBuffer.toString());
            viewHolder.pics.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setOnItemClickListener(ViewHolder viewHolder, View convertView) {
        convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {//点击view会触发该事件
                // Only the first value of positionIds is used, as the row index.
                cellImgClick(positionIds[0]);
            }
        });
    }

    private void cellImgClick(int position) {
        // While the flag is set the tap is swallowed and the flag reset, so only the first tap
        // after a fling is dropped.
        if (!Variable.scroll_top_fling) {
            YSItemDetailWrapFragment detail = new YSItemDetailWrapFragment();
            Bundle bundle = new Bundle();
            // The detail screen gets the full list, the tapped index and the entity id, so it can
            // move between items of this list.
            bundle.putParcelableArrayList("itemLites", (ArrayList) YSTopicPhotoTimeAdapter.this.datas);
            bundle.putInt("cellPosition", position);
            bundle.putInt("entity_id", this.datas.get(position).id);
            detail.setArguments(bundle);
            activity_callback.addContent(detail, R.anim.next_right_in);

            // Cleared each time a detail screen opens from here.
            Variable.measure_flag = false;

        } else {//若Listview状态为scroller才能缓冲时的fling，则屏蔽掉所有的onclick事件
            Variable.scroll_top_fling = false;
        }
    }

    private void jumpToUserInfo(YSUserEntity userEntity) {
        // Opens the profile of the given user, passing both the entity and its id.
        YSUserFragment fragment = new YSUserFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("userEntity", userEntity);
        bundle.putInt("entity_id", userEntity.id);
        fragment.setArguments(bundle);
        activity_callback.addContent(fragment, R.anim.next_right_in);
    }

    /**
     * 专题时间线布局，使用EllipsizeTextView控件动态显示省略号
     */
    class ViewHolder {
        ImageView avatar;
        EllipsizeTextView txt;
        AdapterImageView img;
        TextView nickname;
        TextView pics;
        TextView time;
    }
}
