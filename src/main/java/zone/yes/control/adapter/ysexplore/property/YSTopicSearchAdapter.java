/*
 * Shows topic search results followed by locally stored search history in one list: positions
 * below datas.size() come from datas, the rest from local_datas. Each entry's item_pinned_type
 * picks a row form, a topic row or a section heading, and each form has its own holder class so a
 * recycled view is reused only for the same form. Tapping a search result adds it to the history,
 * persists the history through topicEntity, shows a loading dialog and opens the topic 400 ms
 * later; tapping a history entry opens the topic at once, and a long press can delete it. With
 * showLinkBtn set, topic rows also get an associate button that reports the row position to
 * fragment_callback.
 */
package zone.yes.control.adapter.ysexplore.property;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.clicker.OnConvertViewLongClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ListDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.graphic.TriangleView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.entity.ystopic.detail.YSTopicEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;

public class YSTopicSearchAdapter extends YSObjectAdapter {

    private final String TAG = YSTopicSearchAdapter.class.getName();

    private final int POSITION = 251658241;//setTag(int, Object) 的 key，保存 convertView 对应的位置

    /**
     * Set only by the three-argument constructor; while false the associate button is hidden in
     * every row.
     */
    private boolean showLinkBtn = false;
    /**
     * History entries placed after the search results; set through addLocalDatas and read by
     * getView, the click handlers and saveLocalDatas.
     */
    private List local_datas;
    /**
     * Used only to persist the history list after an addition or a deletion.
     */
    private YSTopicEntity topicEntity = new YSTopicEntity();

    public YSTopicSearchAdapter(Context context) {
        super(context);
    }

    public YSTopicSearchAdapter(Context context, YSOnListListener fragment_callback, boolean showLinkBtn) {
        super(context);
        this.showLinkBtn = showLinkBtn;
        this.fragment_callback = fragment_callback;
    }

    /**
     * Keeps the caller's list itself, so later additions and removals here change that list.
     */
    public void addLocalDatas(List datas) {
        this.local_datas = datas;
    }

    /**
     * Count of search results alone, without the history entries that getCount adds.
     */
    public int getDatasCount() {
        return this.datas.size();
    }

    @Override
    public int getCount() {
        // Either list may be null and then counts as empty; with 3 results and 2 history entries
        // the list has 5 rows.
        return (this.datas != null ? this.datas.size() : 0) + (this.local_datas != null ? this.local_datas.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Maps a combined position to its list: with 3 results, position 4 gives local_datas index
        // 1; positions past both lists give null.
        return (this.datas != null && position < this.datas.size()) ? this.datas.get(position) :
                ((this.local_datas != null && position < this.getCount()) ? this.local_datas.get(position - this.datas.size()) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Resolves the entity with the same split as getItem.
        YSTopicLiteEntity topicLiteEntity = position < this.datas.size() ? (YSTopicLiteEntity) this.datas.get(position) :
                (YSTopicLiteEntity) this.local_datas.get(position - this.datas.size());

        // Entries of any other pinned type get convertView back unchanged.
        if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM) {
            convertView = this.onBindItemView(convertView, topicLiteEntity, position);
        } else if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION) {
            convertView = this.onBindSectionView(convertView, topicLiteEntity);
        }

        return convertView;
    }

    private View onBindItemView(View convertView, final YSTopicLiteEntity topicLiteEntity, final int position) {
        ItemViewHolder viewHolder;
        // A recycled view is reused only if its tag is an item holder; a section view passed in is
        // replaced by a fresh item layout, and the section binder does the same the other way.
        if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
            convertView = inflater.inflate(R.layout.cell_listview_explore_search, null);
            viewHolder = this.initItemViewHolder(convertView);
            convertView.setTag(viewHolder);
            // Click and long-click listeners are attached once per inflated view and read the row
            // from the POSITION tag stamped next.
            this.setOnItemClickListener(convertView);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        convertView.setTag(POSITION, position);
        this.setItemViewHolderValue(viewHolder, topicLiteEntity, position);

        return convertView;
    }

    private View onBindSectionView(View convertView, YSTopicLiteEntity topicLiteEntity) {
        SectionViewHolder viewHolder;

        if (convertView == null || !(convertView.getTag() instanceof SectionViewHolder)) {
            convertView = inflater.inflate(R.layout.cell_listview_explore_section, null);
            // Set once at inflate time; section views are never reused as item views, so the
            // background stays with section rows.
            convertView.setBackgroundResource(R.color.ys_smoke_light);

            viewHolder = initSectionViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SectionViewHolder) convertView.getTag();
        }

        setSectionViewHolderValue(viewHolder, topicLiteEntity);

        return convertView;
    }

    private SectionViewHolder initSectionViewHolder(View view) {
        SectionViewHolder viewHolder = new SectionViewHolder();
        viewHolder.label = (TextView) view.findViewById(R.id.item_section_txt);
        viewHolder.img = (ImageView) view.findViewById(R.id.item_section_img);
        return viewHolder;
    }

    private void setSectionViewHolderValue(SectionViewHolder viewHolder, YSTopicLiteEntity topicLiteEntity) {
        // tag_res is a string resource id; its decimal text serves as the redraw key, and the same
        // id sets the label text.
        final String tag_str = Integer.toString(topicLiteEntity.tag_res);
        if (ViewUtil.shouldRedraw(viewHolder.label, tag_str)) {
            viewHolder.label.setTag(tag_str);
            viewHolder.label.setText(topicLiteEntity.tag_res);
            viewHolder.img.setVisibility(View.GONE);
        }
    }

    private ItemViewHolder initItemViewHolder(View view) {
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.img = (ImageView) view.findViewById(R.id.item_search_img_avatar);
        viewHolder.title = (TextView) view.findViewById(R.id.item_search_title);
        viewHolder.txt = (TextView) view.findViewById(R.id.item_search_txt);
        viewHolder.link_layout = (LinearLayout) view.findViewById(R.id.item_search_associate_layout);
        viewHolder.link_txt = (TextView) view.findViewById(R.id.item_search_associate_txt);
        viewHolder.triangle = (TriangleView) view.findViewById(R.id.item_search_img_secret);
        return viewHolder;
    }

    private void setItemViewHolderValue(final ItemViewHolder viewHolder, YSTopicLiteEntity topicLiteEntity, final int position) {
        // The button follows related: an already related topic gets the associating style and is
        // not clickable; any other gets the associate style and calls fragment_callback.onCallBack
        // with this row's combined position.
        if (this.showLinkBtn) {
            viewHolder.link_layout.setVisibility(View.VISIBLE);

            if (topicLiteEntity.related) {
                viewHolder.link_txt.setText(R.string.explore_topic_profile_associating);
                viewHolder.link_txt.setBackgroundResource(R.drawable.as_item_op_associating);
                viewHolder.link_txt.setTextColor(context.getResources().getColor(R.color.ys_gray_light));
                viewHolder.link_layout.setClickable(false);
            } else {
                viewHolder.link_txt.setText(R.string.explore_topic_profile_associate);
                viewHolder.link_txt.setBackgroundResource(R.drawable.as_item_op_associate);
                viewHolder.link_txt.setTextColor(context.getResources().getColor(R.color.ys_blue));
                viewHolder.link_layout.setClickable(true);
                viewHolder.link_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment_callback.onCallBack(position);
                    }
                });
            }
        } else {
            viewHolder.link_layout.setVisibility(View.GONE);
        }

        // Rows without a name hide the button, title and picture and center the intro with 30 dp
        // left and 8 dp top padding; this runs after the button block, so it overrides the
        // visibility set there.
        if (TextUtils.isEmpty(topicLiteEntity.name)) {
            viewHolder.link_layout.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            viewHolder.txt.setPadding(DisplayUtil.dp2px(30.0F), DisplayUtil.dp2px(8.0F), 0, 0);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.img.setVisibility(View.VISIBLE);
            viewHolder.txt.setGravity(Gravity.NO_GRAVITY);
            viewHolder.txt.setPadding(0, 0, 0, 0);
        }

        // The picture loads only when visible and its URL differs from the key it was last drawn
        // with; "!100" is appended to the stored URL for the request.
        if (viewHolder.img.getVisibility() == View.VISIBLE && ViewUtil.shouldRedraw(viewHolder.img, topicLiteEntity.pic)) {
            viewHolder.img.setTag(topicLiteEntity.pic);
            viewHolder.title.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(topicLiteEntity.pic + "!100",
                    new ImageLoaderViewAware(viewHolder.img),
                    new YSImageLoadingListener(200) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            YSLog.i(TAG, TAG + "------------> " + "error photo url" + imageUri);
                        }
                    });
        }

        // Title and intro use their own values as redraw keys.
        if (ViewUtil.shouldRedraw(viewHolder.title, topicLiteEntity.name)) {
            viewHolder.title.setTag(topicLiteEntity.name);
            viewHolder.title.setText(topicLiteEntity.name);
        }

        if (ViewUtil.shouldRedraw(viewHolder.txt, topicLiteEntity.intro)) {
            viewHolder.txt.setTag(topicLiteEntity.intro);
            viewHolder.txt.setText(topicLiteEntity.intro);
        }

        // The triangle marks secret topics.
        if (topicLiteEntity.scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET) {
            viewHolder.triangle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.triangle.setVisibility(View.GONE);
        }
    }

    private void setOnItemClickListener(final View convertView) {
        convertView.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {//点击view会触发该事件
                // Positions below datas.size() are search results, the rest history entries;
                // entries with id 0 are ignored in both branches.
                if (positionIds[0] < datas.size()) {
                    YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) YSTopicSearchAdapter.this.datas.get(positionIds[0]);
                    if (topicLiteEntity.id != 0) {
                        final YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                        itemTagEntity.t = topicLiteEntity.id;

                        // The result is saved to history before the loading dialog opens; the
                        // dialog is dismissed and the topic opened when the delayed runnable runs
                        // on the view's queue 400 ms later.
                        saveLocalDatas(topicLiteEntity);
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_load).show();
                        convertView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadDialog.getInstance(null).dismiss();
                                jumpToTopic(itemTagEntity);
                            }
                        }, 400L);
                    }

                } else {
                    // History taps open the topic at once, without re-saving or a dialog.
                    final YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) YSTopicSearchAdapter.this.local_datas.get(positionIds[0] - YSTopicSearchAdapter.this.datas.size());
                    if (topicLiteEntity.id != 0) {
                        YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                        itemTagEntity.t = topicLiteEntity.id;
                        jumpToTopic(itemTagEntity);
                    }
                }
            }
        });

        convertView.setOnLongClickListener(new OnConvertViewLongClickListener(convertView, POSITION) {
            @Override
            public void onLongClickCallBack(View registedView, int... positionIds) {
                // Only positions greater than datas.size() offer deletion; lower ones do nothing
                // on long press.
                if (positionIds[0] > YSTopicSearchAdapter.this.datas.size()) {
                    final YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) YSTopicSearchAdapter.this.local_datas.get(positionIds[0] - YSTopicSearchAdapter.this.datas.size());
                    if (topicLiteEntity.id != 0) {
                        String[] items = new String[2];
                        items[0] = context.getString(R.string.explore_topic_search_delete_history);
                        items[1] = context.getString(R.string.dialog_btn_cancel);

                        // The dialog takes the context held by the ToastDialog instance.
                        ListDialog listDialog = new ListDialog(ToastDialog.getInstance(null).getOwnContext()) {
                            @Override
                            public void respondClick(View clickView) {
                                // respondClick treats id 0 as delete: the entry is removed, the
                                // list refreshed and the history persisted; any other id only
                                // closes the dialog.
                                if (clickView.getId() == 0) {
                                    this.dismiss();

                                    local_datas.remove(topicLiteEntity);
                                    notifyDataSetChanged();
                                    topicEntity.saveLocalTopicSearch(local_datas);
                                } else {
                                    this.dismiss();
                                }
                            }
                        };

                        listDialog.setListDataStyle(YSTopicSearchAdapter.this.context.getResources().getString(R.string.dialog_title_prompt),
                                null, items, new int[]{0, 1});
                        listDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Adds a topic to the history only once. Duplicates are judged by List.contains, that is by
     * the entity's equals. local_datas must be non-null.
     */
    private void saveLocalDatas(YSTopicLiteEntity itemTagEntity) {
        if (!this.local_datas.contains(itemTagEntity)) {
            // Before adding, an entry with id 0 at index 1 is removed: history [A, X with id 0]
            // plus B becomes [A, B]; the new entry goes to the end.
            if (this.local_datas.size() > 1 && ((YSObjectEntity) this.local_datas.get(1)).id == 0) {
                this.local_datas.remove(1);
            }

            this.local_datas.add(itemTagEntity);
            // Persisted on each addition, then the list redrawn so the new entry shows below the
            // results.
            topicEntity.saveLocalTopicSearch(this.local_datas);

            notifyDataSetChanged();
        }
    }

    /**
     * Opens the topic screen with only the tag entity, whose t field carries the topic id.
     */
    private void jumpToTopic(YSItemTagEntity itemTagEntity) {
        YSTopicFragment topicFragment = new YSTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", itemTagEntity);
        topicFragment.setArguments(bundle);
        this.activity_callback.addContent(topicFragment, R.anim.next_right_in);
    }

    /**
     * 自动关联，专题布局
     */
    class ItemViewHolder {
        private ImageView img;
        private TextView title;
        private TextView txt;
        private TriangleView triangle;
        private LinearLayout link_layout;
        private TextView link_txt;
    }

    /**
     * Holder for section headings; img is hidden whenever the label text changes.
     */
    class SectionViewHolder {
        private TextView label;
        private ImageView img;
    }
}
