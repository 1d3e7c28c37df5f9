/*
 * Adapts a list of topic entries for a pinned-section list in which each entry is either an
 * ordinary topic row or a section header that stays pinned at the top. getView checks
 * item_pinned_type and hands the entry to one of two binders. Each binder reuses the convert view
 * and keeps its holder in the view's plain tag. Item rows also store their current position under
 * the POSITION key, so the one click listener attached at inflation can find which entry was
 * tapped. Each text or image update runs only if ViewUtil.shouldRedraw passes for a key string,
 * which is then saved as that view's tag. A tap either passes the position to fragment_callback or
 * opens a topic fragment through activity_callback.
 */
package zone.yes.control.adapter.ysexplore.focus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.graphic.TriangleView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;

public class YSFocusAdapter extends YSObjectAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

    private final String TAG = YSFocusAdapter.class.getName();

    /**
     * Key for View.setTag(int, Object), kept apart from the holder stored with setTag(Object).
     * Each item row stores its list position under it, and OnConvertViewClickListener is given the
     * same key to read it back.
     */
    protected final int POSITION = 0x0F000001;

    public YSFocusAdapter(Context context) {
        super(context);
    }

    public YSFocusAdapter(Context context, YSOnListListener callback){
        super(context, callback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every element of datas to be a YSTopicLiteEntity. getItemViewType
        // reads the same field, so the list only hands back a convert view of the matching kind,
        // and each binder's cast of getTag() to its holder type holds.
        YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) datas.get(position);
        return topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM
                ? onBindItemView(topicLiteEntity, convertView, position) : onBindSectionView(topicLiteEntity, convertView);
    }

    protected View onBindItemView(YSTopicLiteEntity topicLiteEntity, View convertView, int position){
        ViewItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_explore_focus, null);
            holder = initViewItemHolder(convertView);
            convertView.setTag(holder);
            // The listener is attached only once, when the row is created, and is then reused with
            // the view. Re-tagging the position on every bind is what makes a recycled row report
            // its new entry rather than the one it was built for.
            setOnItemClickListener(holder, convertView);
        } else {
            holder = (ViewItemHolder) convertView.getTag();
        }
        convertView.setTag(POSITION, position);
        setItemHolderValue(holder, topicLiteEntity);
        return convertView;
    }

    protected View onBindSectionView(YSTopicLiteEntity topicLiteEntity, View convertView){
        ViewSectionHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.cell_listview_explore_section, null);
            holder = initViewSectionHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewSectionHolder) convertView.getTag();
        }
        setSectionHolderValue(holder, topicLiteEntity);
        return convertView;
    }

    protected ViewItemHolder initViewItemHolder(View view){
        ViewItemHolder holder = new ViewItemHolder();
        holder.layout = (LinearLayout) view.findViewById(R.id.item_focus_layout);
        holder.avatar = (ImageView) view.findViewById(R.id.item_focus_img_avatar);
        holder.intro = (TextView) view.findViewById(R.id.item_focus_txt_intro);
        holder.name = (TextView) view.findViewById(R.id.item_focus_txt_name);
        holder.tpc_items = (TextView) view.findViewById(R.id.item_focus_txt_tpc_items);
        holder.tpc_img = (ImageView) view.findViewById(R.id.item_focus_img_tpc_items);
        holder.triangle = (TriangleView) view.findViewById(R.id.item_focus_img_secret);
        return holder;
    }

    protected void setItemHolderValue(final ViewItemHolder holder, YSTopicLiteEntity topicLiteEntity){
        // The redraw keys build on each other. The name key is the name, the intro key is name
        // plus intro, and the count key is name plus intro plus item count. For example, name "A",
        // intro "B" and 3 items give keys "A", "AB" and "AB3", so changing the name also refreshes
        // the intro and the count.
        StringBuffer txtTag = new StringBuffer();
        txtTag.append(topicLiteEntity.name);
        if(ViewUtil.shouldRedraw(holder.name, txtTag.toString())) {
            holder.name.setTag(txtTag.toString());
            holder.name.setText(topicLiteEntity.name);
        }
        txtTag.append(topicLiteEntity.intro);
        if(ViewUtil.shouldRedraw(holder.intro, txtTag.toString())) {
            holder.intro.setTag(txtTag.toString());
            holder.intro.setText(topicLiteEntity.intro);
        }
        txtTag.append(topicLiteEntity.item);
        if(ViewUtil.shouldRedraw(holder.tpc_items, txtTag.toString())) {
            holder.tpc_items.setTag(txtTag.toString());
            // A negative count is shown as 0. For column or community topics the two checks below
            // then replace both the icon and the count text with that kind's icon and label.
            holder.tpc_items.setText(StringUtil.itemToNumStr(topicLiteEntity.item > 0 ? topicLiteEntity.item : 0));
            holder.tpc_img.setBackgroundResource(R.drawable.ic_explore_tpc_items);
            if(topicLiteEntity.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN) {
                holder.tpc_img.setBackgroundResource(R.drawable.ic_explore_tpc_column);
                holder.tpc_items.setText(R.string.topic_belong_column);
            }
            if(topicLiteEntity.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COMMUNITY) {
                holder.tpc_img.setBackgroundResource(R.drawable.ic_explore_tpc_community);
                holder.tpc_items.setText(R.string.topic_belong_community);
            }
        }
        // The avatar key is only the picture URL. The "!240" suffix is appended only to the URL
        // that is requested, and a failed load is logged and nothing else.
        if(ViewUtil.shouldRedraw(holder.avatar, topicLiteEntity.pic)) {
            holder.avatar.setTag(topicLiteEntity.pic);
            ImageLoader.getInstance().displayImage(topicLiteEntity.pic + "!240", new ImageLoaderViewAware(holder.avatar), new YSImageLoadingListener(0) {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                }
            });
        }
        // Visibility is set on every bind, outside any redraw check, so a recycled row never keeps
        // the previous entry's marker.
        if(topicLiteEntity.scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET){
            holder.triangle.setVisibility(View.VISIBLE);
        }else{
            holder.triangle.setVisibility(View.GONE);
        }
    }

    protected void setOnItemClickListener(final ViewItemHolder holder, View convertView){
        holder.layout.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                // positionIds[0] is the position stored under POSITION at the last bind. The id of
                // the entry there becomes the t field of the tag entity passed on.
                itemTagEntity.t = datas.get(positionIds[0]).id;
                jumpToTopic(itemTagEntity, positionIds[0]);
            }
        });
    }

    private ViewSectionHolder initViewSectionHolder(View view){
        ViewSectionHolder holder = new ViewSectionHolder();
        holder.label = (TextView) view.findViewById(R.id.item_section_txt);
        holder.img = (ImageView) view.findViewById(R.id.item_section_img);
        return holder;
    }

    private void setSectionHolderValue(final ViewSectionHolder holder, YSTopicLiteEntity topicLiteEntity){
        // The section key is the label's string resource id as decimal text. The icon is updated
        // only together with the label, when that id changes.
        String tag = Integer.toString(topicLiteEntity.tag_res);
        if(ViewUtil.shouldRedraw(holder.label, tag)){
            holder.label.setTag(tag);
            holder.label.setText(topicLiteEntity.tag_res);
            holder.img.setImageResource(topicLiteEntity.icon_res);
        }
    }

    /**
     * When fragment_callback is set, only the position goes to it. Otherwise, if
     * Variable.scroll_top_fling is set, this tap is used up by clearing the flag, and only a later
     * tap opens the topic fragment with the entity under "topic".
     */
    protected void jumpToTopic(YSItemTagEntity itemTagEntity, int position){
        if(fragment_callback == null){
            if(!Variable.scroll_top_fling) {
                YSTopicFragment topicFragment = new YSTopicFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", itemTagEntity);
                topicFragment.setArguments(bundle);
                activity_callback.addContent(topicFragment, R.anim.next_right_in);
            }else{
                Variable.scroll_top_fling = false;
            }
        } else{
            fragment_callback.onCallBack(position);
        }
    }

    /**
     * @param viewType
     * @return True if views of the given type are pinned to the
     *         top of the screen
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section headers are pinned, and they are recognised by the ordinal that
        // getItemViewType returns for them.
        return viewType == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each enum value, so every ordinal that getItemViewType returns falls
        // in the range 0 to count minus 1, as the list requires.
        return YSTopicLiteEntity.ITEM_PINNED_TYPE.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return ((YSTopicLiteEntity)datas.get(position)).item_pinned_type.ordinal();
    }

    /**
     * Holds the views of one topic row. It is created once per inflated row and kept in the row's
     * tag.
     */
    public class ViewItemHolder {
        public LinearLayout layout;
        public TextView name;
        public TextView intro;
        public TextView tpc_items;
        public ImageView tpc_img;
        public ImageView avatar;
        public TriangleView triangle;
    }

    class ViewSectionHolder {
        private TextView label;
        private ImageView img;
    }
}
