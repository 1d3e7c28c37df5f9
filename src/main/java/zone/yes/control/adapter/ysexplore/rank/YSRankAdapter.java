/*
 * Fills the ranking list from YSTopicLiteEntity rows, picking one of four layouts from each row's
 * item_pinned_type: plain items handled by the parent, larger front items, a section header with
 * hot/new buttons, and a strip of category tiles ending in a "+" tile. The view type is the enum
 * ordinal and the type count is the enum size, so a recycled convertView always matches its row's
 * layout and holder. Each bind stores the row index under the POSITION tag, which the click
 * listeners read. Clicks go three ways: refresh codes to the rank fragment, a category message
 * through EventCenter, or a new fragment opened on the activity.
 */
package zone.yes.control.adapter.ysexplore.rank;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import zone.yes.R;
import zone.yes.control.adapter.ysexplore.focus.YSFocusAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.ScrollItemImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.listview.pinnedsection.PinnedSectionListView;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.message.ysexplore.rank.RankClassMessage;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysexplore.property.classes.YSClassAddFragment;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;
import zone.yes.view.fragment.ysexplore.rank.YSRankFragment;

public class YSRankAdapter extends YSFocusAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * 热点刷新
     */
    public final static int RANK_REFRESH_HOT = 80;

    /**
     * 新鲜刷新
     */
    public final static int RANK_REFRESH_NEWS = 64;
    /**
     * LOG标签
     */
    private final String TAG = YSRankAdapter.class.getName();

    /**
     * 分区专辑宽度
     */
    public int section_tag_width;

    public YSRankAdapter(Context context, YSOnListListener callback) {
        super(context, callback);
        // Each category tile is the front-item height dimension plus 10 pixels wide, and the "+"
        // tile is 65% of that. For example, a 100px dimension gives 110px tiles and a 71px plus
        // tile, since the int cast drops the .5.
        section_tag_width = context.getResources().getDimensionPixelSize(R.dimen.item_focus_height_front) + 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every element of datas is a YSTopicLiteEntity.
        YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) datas.get(position);
        //分类
        if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM) {

            convertView = onBindItemView(topicLiteEntity, convertView, position);
        } else if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM_FRONT) {

            convertView = onBindItemFrontView(topicLiteEntity, convertView, position);
        } else if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION) {

            convertView = onBindRankSectionView(topicLiteEntity, convertView, position);
        } else if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION_TAG) {

            convertView = onBindRankSectionTagView(topicLiteEntity, convertView, position);
        }
        // A type outside the four handled here leaves convertView as it was passed in.
        return convertView;
    }

    protected View onBindItemFrontView(YSTopicLiteEntity topicLiteEntity, View convertView, int position) {
        ViewItemFrontHolder holder;
        // Inflating, creating the holder and attaching listeners happen only for a new view.
        // Recycled views keep their holder and listeners, so the listeners must read the row index
        // from the tag rather than capture position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_explore_focus_front, null);
            holder = initViewItemFrontHolder(convertView);
            convertView.setTag(holder);
            //Item点击
            setOnItemFrontClickListener(holder, convertView);
        } else {
            holder = (ViewItemFrontHolder) convertView.getTag();
        }
        // Re-storing the index on every bind lets a listener attached to a recycled view act on
        // the row it now shows.
        convertView.setTag(POSITION, position);
        //填充内容
        setItemFrontHolderValue(holder, topicLiteEntity);
        return convertView;
    }

    /**
     * 处理热点 / 新鲜刷新
     */
    private View onBindRankSectionView(YSTopicLiteEntity topicLiteEntity, View convertView, int position) {
        YSRankAdapter.ViewSectionHolder holder;
        if (convertView == null) {
            // The section header's hot/new listeners are attached once here and, like the front
            // items, rely on the POSITION tag set below.
            convertView = inflater.inflate(R.layout.cell_listview_explore_section_rank, null);
            holder = initViewRankSectionHolder(convertView);
            convertView.setTag(holder);
            //Section点击
            setOnRankSectionClickListener(holder, convertView);
        } else {
            holder = (YSRankAdapter.ViewSectionHolder) convertView.getTag();
        }
        convertView.setTag(POSITION, position);
        //填充内容
        setRankSectionHolderValue(holder, topicLiteEntity);
        return convertView;
    }

    /**
     * 处理分区标签
     */
    private View onBindRankSectionTagView(YSTopicLiteEntity topicLiteEntity, View convertView, int position) {
        ViewSectionTagHolder holder;
        if (convertView == null) {
            // No click listener is set on this row. Each tile inside the strip gets its own.
            convertView = inflater.inflate(R.layout.cell_listview_explore_section_tag, null);
            holder = initViewRankSectionTagHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewSectionTagHolder) convertView.getTag();
        }
        convertView.setTag(POSITION, position);

        //填充内容
        setOnRankSectionTagHolderValue(holder, topicLiteEntity);
        return convertView;
    }

    private YSRankAdapter.ViewSectionHolder initViewRankSectionHolder(View convertView) {
        YSRankAdapter.ViewSectionHolder holder = new YSRankAdapter.ViewSectionHolder();
        holder.news = (TextView) convertView.findViewById(R.id.item_section_rank_new);
        holder.hot = (TextView) convertView.findViewById(R.id.item_section_rank_hot);
        holder.label = (TextView) convertView.findViewById(R.id.item_section_rank_txt);
        return holder;
    }

    /**
     * 热点 / 新鲜 更新
     */
    private void setRankSectionHolderValue(YSRankAdapter.ViewSectionHolder holder, YSTopicLiteEntity topicLiteEntity) {
        // The label is rewritten only when shouldRedraw reports a change for tag_str. Storing
        // tag_str as the tag gives the next bind the value to compare against.
        if (ViewUtil.shouldRedraw(holder.label, topicLiteEntity.tag_str)) {
            holder.label.setTag(topicLiteEntity.tag_str);
            holder.label.setText(topicLiteEntity.tag_str);
        }
    }

    /**
     * 点击热点按钮回调
     */
    private void setOnRankSectionClickListener(YSRankAdapter.ViewSectionHolder holder, View convertView) {
        holder.hot.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                // The tap counts only when the callback is a YSRankFragment that is not
                // refreshing. Otherwise the colors stay as they are and no refresh code is sent.
                // The tapped button turns red and the other white.
                if (fragment_callback != null && fragment_callback instanceof YSRankFragment && !((YSRankFragment) fragment_callback).getPtrFrameRefresh()) {
                    holder.hot.setTextColor(context.getResources().getColor(R.color.ys_red));
                    holder.news.setTextColor(context.getResources().getColor(R.color.ys_white));
                    fragment_callback.onCallBack(RANK_REFRESH_HOT);
                }
            }
        });

        //点击新鲜按钮回调
        holder.news.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                // Mirrors the hot handler, with the colors swapped and RANK_REFRESH_NEWS sent.
                if (fragment_callback != null && fragment_callback instanceof YSRankFragment && !((YSRankFragment) fragment_callback).getPtrFrameRefresh()) {
                    holder.hot.setTextColor(context.getResources().getColor(R.color.ys_white));
                    holder.news.setTextColor(context.getResources().getColor(R.color.ys_red));
                    fragment_callback.onCallBack(RANK_REFRESH_NEWS);
                }
            }
        });
    }

    /**
     * 初始化分区标签 viewholder
     */
    private ViewSectionTagHolder initViewRankSectionTagHolder(View view) {
        ViewSectionTagHolder holder = new ViewSectionTagHolder();
        holder.layout = (LinearLayout) view.findViewById(R.id.explore_section_layout_tag);
        return holder;
    }

    private void setOnRankSectionTagHolderValue(ViewSectionTagHolder holder, YSTopicLiteEntity topicLiteEntity) {
        // The key joins the entity's hashCode with tag_str. A different entity object or changed
        // text rebuilds the whole strip, while re-binding the same one keeps the existing tiles.
        if (ViewUtil.shouldRedraw(holder.layout, topicLiteEntity.hashCode() + topicLiteEntity.tag_str)) {
            Resources resources = context.getResources();
            // The tile count comes from section_urls, and section_strs is indexed by the same
            // position. The string array therefore needs at least as many entries as the URL
            // array.
            final String[] section_urls = resources.getStringArray(R.array.section_url);
            final String[] section_strs = resources.getStringArray(R.array.section_str);
            //清除旧数据
            holder.layout.removeAllViews();
            int size = section_urls.length;
            for (int i = 0; i < size; i++) {
                // A final copy of the index, because the anonymous tile and its click listener
                // capture it.
                final int pos = i;
                // Each tile is section_tag_width wide and fills the strip's height. The fifth
                // constructor argument is false only for the first tile.
                ScrollItemImageView view = new ScrollItemImageView(context,
                        section_tag_width,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, pos != 0, 0f, 0.65f, true) {
                    @Override
                    public void initView() {
                        super.initView();
                        txt.setText(section_strs[pos]);

                        txt.setBackgroundColor(YSRankAdapter.this.context.getResources().getColor(R.color.ys_black_half));
                        //加载图片
                        ImageLoader.getInstance().displayImage(section_urls[pos] + "!360x360", new ImageLoaderViewAware(img));

                        txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // While the rank fragment is refreshing, the tap is ignored.
                                // Otherwise a RankClassMessage with the tile's label and index is
                                // posted for whoever listens on EventCenter.
                                if (!((YSRankFragment)fragment_callback).getPtrFrameRefresh()) {
                                    RankClassMessage message = new RankClassMessage(section_strs[pos], pos);
                                    EventCenter.getInstance().post(message);
                                }
                            }
                        });
                    }
                };

                holder.layout.addView(view);
            }

            //添加加号
            ScrollItemImageView view = new ScrollItemImageView(context,
                    (int) (section_tag_width * 0.65),
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, true, 0f, 1.04f, true) {
                @Override
                public void initView() {
                    super.initView();
                    txt.setText("+");
                    txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
                    img.setBackgroundResource(R.color.ys_black);

                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens YSClassAddFragment with a "back_str" argument. The fragment is
                            // pushed onto the MainActivity obtained from ToastDialog's owning
                            // context.
                            YSClassAddFragment fragment = new YSClassAddFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("back_str", "返回");
                            fragment.setArguments(bundle);
                            ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_right_in);
                        }
                    });
                }
            };
            holder.layout.addView(view);
        }
    }

    /**
     * 初始化item viewholder
     */
    private ViewItemFrontHolder initViewItemFrontHolder(View view) {
        ViewItemFrontHolder holder = new ViewItemFrontHolder();
        holder.layout_front = (LinearLayout) view.findViewById(R.id.item_focus_front_layout);
        holder.avatar_front = (ImageView) view.findViewById(R.id.item_focus_front_img_avatar);
        holder.group_rank = (ImageView) view.findViewById(R.id.item_focus_front_img_rank);
        holder.intro_front = (TextView) view.findViewById(R.id.item_focus_front_txt_intro);
        holder.name_front = (TextView) view.findViewById(R.id.item_focus_front_txt_name);
        holder.tpc_txt_front = (TextView) view.findViewById(R.id.item_focus_front_txt_tpc_items);
        holder.tpc_img_front = (ImageView) view.findViewById(R.id.item_focus_front_img_tpc_items);
        return holder;
    }

    /**
     * 更新item front view
     */
    private void setItemFrontHolderValue(ViewItemFrontHolder holder, YSTopicLiteEntity topicLiteEntity) {
        // txtTag builds a growing key: name, then name+intro, then +item, then +rank_res. For name
        // "A", intro "B", item 3 and rank_res 0, the keys are "A", "AB", "AB3" and "AB30". A
        // change to an earlier field therefore also redraws every later view.
        StringBuffer txtTag = new StringBuffer();
        txtTag.append(topicLiteEntity.name);
        if (ViewUtil.shouldRedraw(holder.name_front, txtTag.toString())) {
            holder.name_front.setTag(txtTag.toString());
            holder.name_front.setText(topicLiteEntity.name);
        }
        txtTag.append(topicLiteEntity.intro);
        if (ViewUtil.shouldRedraw(holder.intro_front, txtTag.toString())) {
            holder.intro_front.setTag(txtTag.toString());
            holder.intro_front.setText(topicLiteEntity.intro);
        }
        txtTag.append(topicLiteEntity.item);
        if (ViewUtil.shouldRedraw(holder.tpc_txt_front, txtTag.toString())) {
            holder.tpc_txt_front.setTag(txtTag.toString());
            holder.tpc_txt_front.setText(StringUtil.itemToNumStr(topicLiteEntity.item));
            // The default topic icon is set before the column check. A recycled row that last
            // showed a column gets the normal icon and count back.
            holder.tpc_img_front.setBackgroundResource(R.drawable.ic_explore_tpc_items);
            if (topicLiteEntity.belong == YSTopicLiteEntity.TOPIC_BELONG_ENUM.BELONG_COLUMN) {
                holder.tpc_img_front.setBackgroundResource(R.drawable.ic_explore_tpc_column);
                holder.tpc_txt_front.setText(R.string.topic_belong_column);
            }
        }
        txtTag.append(topicLiteEntity.rank_res);
        // The rank image is cleared when rank_res is 0.
        if (ViewUtil.shouldRedraw(holder.group_rank, txtTag.toString())) {
            holder.group_rank.setTag(txtTag.toString());
            if (topicLiteEntity.rank_res != 0) {
                holder.group_rank.setImageResource(topicLiteEntity.rank_res);
            } else {
                holder.group_rank.setImageDrawable(null);
            }
        }

        //更新头像
        if (ViewUtil.shouldRedraw(holder.avatar_front, topicLiteEntity.pic)) {
            holder.avatar_front.setTag(topicLiteEntity.pic);
            //加载图片
            ImageLoader.getInstance().displayImage(topicLiteEntity.pic + "!240", new ImageLoaderViewAware(holder.avatar_front), new YSImageLoadingListener(0) {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    YSLog.i(YSRankAdapter.this.TAG, YSRankAdapter.this.TAG + "------------> error photo url" + imageUri);
                }
            });
        }
    }

    /**
     * Item 点击回调
     */
    private void setOnItemFrontClickListener(ViewItemFrontHolder holder, View convertView) {
        // Builds a YSItemTagEntity whose t is the id of the tapped row's entity, then opens that
        // topic.
        holder.layout_front.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                itemTagEntity.t = datas.get(positionIds[0]).id;
                //跳转话题
                jumpToTopic(itemTagEntity, positionIds[0]);
            }
        });
    }

    /**
     * 填充内容
     */
    class ViewSectionHolder {
        /**
         * 标题
         */
        private TextView label;

        /**
         * 热点term
         */
        private TextView hot;

        /**
         * 新鲜term
         */
        private TextView news;

        /**
         * 图标
         */
        private ImageView img;
    }

    /**
     * 元素tag
     */
    class ViewSectionTagHolder {
        private LinearLayout layout;
    }

    /**
     * 填充内容
     */
    class ViewItemFrontHolder {
        /**
         * 我创建的明细布局
         */
        private LinearLayout layout_front;
        /**
         * 系统大图
         */
        private ImageView avatar_front;
        /**
         * 小组排名img
         */
        private ImageView group_rank;
        /**
         * 小组名字
         */
        private TextView name_front;
        /**
         * 小组简介
         */
        private TextView intro_front;
        /**
         * 话题文字
         */
        private TextView tpc_txt_front;
        /**
         * 话题图标
         */
        private ImageView tpc_img_front;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only section header rows stay pinned. Category strips and items scroll away.
        return viewType == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Returns one view type per enum constant, matching the ordinals from getItemViewType, so
        // each layout gets its own recycle pool.
        return YSTopicLiteEntity.ITEM_PINNED_TYPE.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return ((YSTopicLiteEntity) datas.get(position)).item_pinned_type.ordinal();
    }

    /**
     * Item 点击跳转话题
     */
    @Override
    protected void jumpToTopic(YSItemTagEntity itemTagEntity, int position) {
        // If scroll_top_fling is set, the tap is used up by resetting the flag and no topic opens.
        // The next tap then opens normally.
        if (!Variable.scroll_top_fling) {
            YSTopicFragment topicFragment = new YSTopicFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("topic", itemTagEntity);
            topicFragment.setArguments(bundle);
            activity_callback.addContent(topicFragment, R.anim.next_right_in);
        } else {
            Variable.scroll_top_fling = false;
        }
    }
}
