/*
 * Binds a list of tag rows drawn from two lists, the inherited datas first and then local_datas,
 * so each adapter position at or past datas.size() maps to local_datas at position - datas.size().
 * getView looks at each entity's item_pinned_type and binds either a section header or an item
 * row, keeping a view holder in the row's tag. Rows from local_datas can be checked into
 * check_datas, up to 10, and checked rows show a scaled check icon, while rows from datas always
 * show a "+". Callers change local_datas through the add and remove methods, which put an
 * empty-hint entry back when a group runs out, and getLocalData hands back a prefix of local_datas
 * followed by a supplied list.
 */
package zone.yes.control.adapter.yscamera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.constant.DisplayUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.graphic.TriangleView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;

/**
 * 1  数据存放在两个集合中
 * 2  datas 和 local_datas
 * 3  在getview的方法中
 * 4  我们将 position 和 datas.size() 进行比较
 * 5  若 position >= datas.size()   则使用  local_datas
 * 6  反之则使用  datas
 */
public class YSAddPhotoTagAdapter extends YSObjectAdapter {
    private final String TAG = YSAddPhotoTagAdapter.class.getName();

    public static final String PIC_ITEM_TAG = "tag";

    /**
     * Key for View.setTag(int, Object), under which onBindItemView stores each item row's adapter
     * position next to the holder kept in the plain tag.
     */
    private final int POSITION = 0x0f000001;

    /**
     * Set by reference in addLocalDatas, so the insertions and removals below change the caller's
     * own list; it stays null until that call.
     */
    private List local_datas;
    /**
     * Entities taken from local_datas that the user has checked; contains and remove match them by
     * equals.
     */
    private List check_datas = new ArrayList();
    private Drawable draw_check;

    public YSAddPhotoTagAdapter(Context context) {
        super(context);
        draw_check = context.getResources().getDrawable(R.drawable.ic_tag_check);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here at
        // 70% of intrinsic size, e.g. a 40x40 icon becomes 28x28, with the int cast truncating.
        draw_check.setBounds(0, 0, (int) (draw_check.getIntrinsicWidth() * 0.7), (int) (draw_check.getIntrinsicHeight() * 0.7));
    }

    public void addLocalDatas(List datas) {
        this.local_datas = datas;
    }

    /**
     * 向本地添加数据
     * 如果所添加的 添加到集合
     * return boolean
     */
    public boolean addLocalData(YSObjectEntity objectEntity) {

        // Runs only when getObjectAt returns an entry at index 1; otherwise nothing is added and
        // true is still returned.
        if (CollectionUtil.getObjectAt(1, this.local_datas) != null) {
            //判断选中的数量是否已达到10个
            if (check_datas.size() >= 10) {
                ToastDialog.getInstance(null).setToastText(R.string.camera_tag_add_new_tag_too_much).show();
                return false;
            }
            if (this.local_datas.contains(objectEntity)) {
                ToastDialog.getInstance(null).setToastText(R.string.camera_tag_add_new_tag_has_exit).show();
                return false;
            }
            // An entry at index 1 with an empty pic is taken to be the hint row and is replaced
            // rather than kept. The cast requires that entry to be a YSTopicLiteEntity.
            if (TextUtils.isEmpty(((YSTopicLiteEntity) this.local_datas.get(1)).pic)) {
                this.local_datas.remove(1);
            }
            // Inserting at index 1 puts the newest tag first, just after whatever sits at index 0.
            this.local_datas.add(1, objectEntity);
        }
        return true;
    }

    /**
     * 如果是newTag
     * 从 本地集合中删除
     *
     * @param position
     * @param newAddTagSize
     */
    public void removeNewTagData(int position, int newAddTagSize) {
        // position is used directly as an index into local_datas, not as an adapter position, and
        // an out-of-range index is ignored.
        if (position < local_datas.size()) {
            local_datas.remove(position);
            // When the caller reports no new tags left, a hint entry is put back at index 1. Only
            // its type and intro are set here, so if its name stays empty it is drawn as centred
            // intro text with no icon.
            if (newAddTagSize == 0) {
                YSTopicLiteEntity newTagEmpty = new YSTopicLiteEntity();
                newTagEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
                newTagEmpty.intro = context.getResources().getString(R.string.camera_tag_new_tag_empty);

                local_datas.add(1, newTagEmpty);
            }
        }
    }

    /**
     * 如果是 localtag
     * 从 本地集合总删除
     *
     * @param position
     * @param localTagSize
     * @param newAddTagSize
     */
    public void removeLocalTagData(int position, int localTagSize, int newAddTagSize) {
        if (position < local_datas.size()) {
            local_datas.remove(position);
            if (localTagSize == 0) {
                YSTopicLiteEntity localTagEmpty = new YSTopicLiteEntity();
                localTagEmpty.item_pinned_type = YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM;
                localTagEmpty.intro = context.getResources().getString(R.string.camera_tag_new_common_empty);

                /*在空位置上  加入提示信息*/
                local_datas.add(newAddTagSize > 1 ? (newAddTagSize + 2) : 3, localTagEmpty);
            }
        }
    }

    /**
     * 返回数据(返回最新的 本人的and 最新的  本地常用的)
     * size 返回集合的数量
     *
     * @param size
     * @return
     */
    public List getLocalData(int size, List lastCommonTag) {
        List newDatas = new ArrayList();
        int load_size;
        // load_size is min(size, local_datas.size()), e.g. size 5 with 3 local entries copies 3,
        // then every entry of lastCommonTag is appended after them, so lastCommonTag must not be
        // null.
        if (local_datas.size() > size) {
            load_size = size;
        } else {
            load_size = local_datas.size();
        }
        //获取本人设置
        for (int i = 0; i < load_size; i++) {
            newDatas.add(local_datas.get(i));
        }
        //获取本地常用
        newDatas.addAll(lastCommonTag);
        return newDatas;
    }

    /**
     * 返回集合的大小
     */
    public int getDatasCount() {
        // Unlike getCount, this assumes datas is not null.
        return datas.size();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (datas == null ? 0 : datas.size()) + (local_datas == null ? 0 : local_datas.size());
    }

    @Override
    public Object getItem(int position) {
        // With 3 entries in datas and 2 in local_datas, positions 0-2 come from datas, 3-4 from
        // local_datas indices 0-1, and position 5 gives null.
        return datas != null && position < datas.size() ? datas.get(position) : local_datas != null && position < getCount() ? local_datas.get(position - datas.size()) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YSTopicLiteEntity topicLiteEntity;
        if (position < datas.size()) {
            topicLiteEntity = (YSTopicLiteEntity) datas.get(position);
        } else {
            topicLiteEntity = (YSTopicLiteEntity) local_datas.get(position - datas.size());
        }
        // An entity with any other pinned type gets convertView back just as it was passed in.
        if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_ITEM) {
            convertView = onBindItemView(convertView, topicLiteEntity, position);
        } else if (topicLiteEntity.item_pinned_type == YSTopicLiteEntity.ITEM_PINNED_TYPE.ITEM_PINNED_SECTION) {
            convertView = onBindSectionView(convertView, topicLiteEntity);
        }
        return convertView;
    }

    // 绑定条目
    private View onBindItemView(View convertView, YSTopicLiteEntity topicLiteEntity, int position) {

        ItemViewHolder holder;
        // Two row layouts share one list, so a recycled view is reused only when its tag holds the
        // matching holder type; otherwise a new one is inflated.
        if (convertView != null && convertView.getTag() instanceof ItemViewHolder) {
            holder = (ItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cell_listview_explore_search, null);
            holder = initItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        convertView.setTag(POSITION, position);
        setItemViewHolderValue(holder, topicLiteEntity, position);

        return convertView;
    }

    // 绑定  标题
    private View onBindSectionView(View convertView, YSTopicLiteEntity topicLiteEntity) {
        SectionViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof SectionViewHolder) {
            holder = (SectionViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.cell_listview_explore_section, null);
            // The background is set only when the view is inflated, since recycled section views
            // already have it.
            convertView.setBackgroundResource(R.color.ys_smoke_light);
            holder = initSectionViewHolder(convertView);
            convertView.setTag(holder);
        }

        setSectionViewHolderValue(holder, topicLiteEntity);
        return convertView;
    }


    class SectionViewHolder {
        private TextView label;
        private ImageView img;
    }

    /**
     * check_layout and check_txt show either the "+" marker or the check icon.
     */
    class ItemViewHolder {
        private ImageView img;
        private TextView title, txt;

        private TriangleView triangle;

        //展示添加列
        private LinearLayout check_layout;
        private TextView check_txt;
    }

    // init SectionViewHolder

    private SectionViewHolder initSectionViewHolder(View itemView) {
        SectionViewHolder holder = new SectionViewHolder();
        holder.label = (TextView) itemView.findViewById(R.id.item_section_txt);
        holder.img = (ImageView) itemView.findViewById(R.id.item_section_img);
        return holder;
    }


    // set SectionViewHolderValue
    private void setSectionViewHolderValue(SectionViewHolder holder, YSTopicLiteEntity topicLiteEntity) {
        // tag_res is a string resource id. Its decimal text is the key given to
        // ViewUtil.shouldRedraw and is stored as the label's tag when the label is redrawn.
        String tag_str = Integer.toString(topicLiteEntity.tag_res);
        if (ViewUtil.shouldRedraw(holder.label, tag_str)) {
            holder.label.setTag(tag_str);
            holder.label.setText(topicLiteEntity.tag_res);
            holder.img.setVisibility(View.GONE);
        }
    }

    private ItemViewHolder initItemViewHolder(View itemView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.img = (ImageView) itemView.findViewById(R.id.item_search_img_avatar);
        holder.title = (TextView) itemView.findViewById(R.id.item_search_title);
        holder.triangle = (TriangleView) itemView.findViewById(R.id.item_search_img_secret);
        holder.title.setVisibility(View.GONE);
        holder.txt = (TextView) itemView.findViewById(R.id.item_search_txt);
        holder.check_layout = (LinearLayout) itemView.findViewById(R.id.item_search_associate_layout);
        // Left non-clickable so this child does not take the taps meant for the row.
        holder.check_layout.setClickable(false);
        holder.check_txt = (TextView) itemView.findViewById(R.id.item_search_associate_txt);

        holder.check_txt.setTextColor(context.getResources().getColor(R.color.ys_gray_light));
        holder.check_txt.setBackgroundResource(android.R.color.transparent);
        // dp2px gives pixels, so the unit passed is COMPLEX_UNIT_PX.
        holder.check_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(14));
        return holder;
    }

    // set ItemViewHolderValue
    private void setItemViewHolderValue(ItemViewHolder holder, YSTopicLiteEntity topicLiteEntity, int position) {

        // An entity with no name is drawn as a hint: centred intro text, no icon, and smaller
        // type. Both branches reset gravity, padding and size on every bind, so a recycled row
        // never keeps the other style.
        if (TextUtils.isEmpty(topicLiteEntity.name)) {
            holder.img.setVisibility(View.GONE);
            holder.txt.setGravity(Gravity.CENTER);
            holder.txt.setPadding(DisplayUtil.dp2px(30), DisplayUtil.dp2px(8), 0, 0);
            holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(11));
            if (ViewUtil.shouldRedraw(holder.txt, topicLiteEntity.intro)) {
                holder.txt.setTag(topicLiteEntity.intro);
                holder.txt.setText(topicLiteEntity.intro);
            }
        } else {
            holder.img.setVisibility(View.VISIBLE);
            holder.txt.setGravity(Gravity.NO_GRAVITY);
            holder.txt.setPadding(DisplayUtil.dp2px(4), DisplayUtil.dp2px(8), 0, 0);
            holder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dp2px(14));
            if (ViewUtil.shouldRedraw(holder.txt, topicLiteEntity.name)) {
                holder.txt.setTag(topicLiteEntity.name);
                holder.txt.setText(topicLiteEntity.name);
            }
        }

        // 加载图片, 无图片时显示默认标签图标
        if (holder.img.getVisibility() == View.VISIBLE) {
            if (ViewUtil.shouldRedraw(holder.img, topicLiteEntity.pic)) {
                holder.img.setTag(topicLiteEntity.pic);
                // The literal PIC_ITEM_TAG, or a fixed URL string, means the default tag icon is
                // shown; clearing the bitmap removes any image left from a recycled row.
                if (PIC_ITEM_TAG.equals(topicLiteEntity.pic) || "http://img-cdn.example/".equals(topicLiteEntity.pic)) {
                    holder.img.setImageBitmap(null);
                    holder.img.setBackgroundResource(R.drawable.ic_tag);
                } else {
                    holder.img.setBackgroundResource(R.color.ys_smoke_light);
                    // "!100" is appended to the pic URL before loading, and a failed load falls
                    // back to the tag icon.
                    ImageLoader.getInstance().displayImage(topicLiteEntity.pic + "!100", new ImageLoaderViewAware(holder.img), new YSImageLoadingListener(200) {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            YSLog.i(TAG, TAG + "------------> error photo url" + imageUri);
                            holder.img.setBackgroundResource(R.drawable.ic_tag);
                        }
                    });
                }
            }
        }
        //判断是否已选中
        if (position >= datas.size()) {
            if (check_datas.contains(local_datas.get(position - datas.size()))) {
                holder.check_txt.setText("");
                holder.check_layout.setVisibility(View.VISIBLE);
                holder.check_txt.setCompoundDrawables(draw_check, null, null, null);
            } else {
                holder.check_txt.setText("");
                holder.check_layout.setVisibility(View.GONE);
                holder.check_txt.setCompoundDrawables(null, null, null, null);
            }
        } else {
            holder.check_txt.setText("+");
            holder.check_layout.setVisibility(View.VISIBLE);
            holder.check_txt.setCompoundDrawables(null, null, null, null);
        }

        if (topicLiteEntity.scope == YSTopicLiteEntity.TOPIC_SCOPE_ENUM.SCOPE_SECRET) {
            holder.triangle.setVisibility(View.VISIBLE);
        } else {
            holder.triangle.setVisibility(View.GONE);
        }
    }

    public void addCheckDatas(Integer position) {
        // Positions inside datas are ignored. The entity is added without testing whether it is
        // already checked.
        if (position >= datas.size()) {
            if (check_datas.size() >= 10) {
                ToastDialog.getInstance(null).setToastText(R.string.camera_tag_add_new_tag_too_much).show();
            } else {
                check_datas.add(local_datas.get(position - datas.size()));
                notifyDataSetChanged();
            }
        }
    }

    public void removeCheckDatas(Integer position) {
        if (position >= datas.size()) {
            // Passing an entity selects List.remove(Object), so the first equal entry is removed
            // rather than an index.
            check_datas.remove(local_datas.get(position - datas.size()));
            notifyDataSetChanged();
        }
    }

    public boolean containCheckPosition(Integer position) {
        // Returns true for every datas row and for any local entry whose id is 0; only local
        // entries with a nonzero id are looked up in check_datas.
        if (position >= datas.size()) {
            YSTopicLiteEntity topicLites = (YSTopicLiteEntity) local_datas.get(position - datas.size());
            if (topicLites.id != 0) {
                return check_datas.contains(local_datas.get(position - datas.size()));
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public List getCheckData() {
        // Returns the adapter's own list, so changes the caller makes show up in later binds.
        return check_datas;
    }

}
