/*
 * Binds rows of a grid where each row entity carries up to three item previews, filling three
 * image cells per row and opening an item detail screen when a cell is tapped. getView recycles
 * the row view, stores its position under the POSITION tag key, and hands the row to
 * setHolderValue, which draws each present cell and hides absent ones. A tap goes through
 * jumpToItemDetail, which either reports an invalid item or passes the whole grid, flattened by
 * rebuildGridData, to the detail fragment together with the tapped index. The static flag
 * Variable.scroll_top_fling is read and cleared there, so one tap right after a fling is
 * swallowed.
 */
package zone.yes.control.adapter.ysuser.photo;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.DetailImageView;
import zone.yes.mclibs.widget.imageview.TextImageView;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.mclibs.widget.layout.RelativeRectLayout;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysitem.wrap.YSItemGridEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.me.like.YSMeLikeGridNineFragment;

public class YSUserPhotoGridAdapter extends YSObjectAdapter {
    private final String TAG = YSUserPhotoGridAdapter.class.getName();
    // view tag key holding the row position
    private final int POSITION = 0x0f000001;
    /**
     * Items per row, used to turn a row and a slot into a flat index; it stays 3 unless the style
     * constructor sets it.
     */
    private int column = 3;
    /**
     * Only GRIDFOUR changes behaviour: an empty third cell is then removed from layout instead of
     * left blank.
     */
    private YSMeEntity.ME_SHOW_STYLE show_style = YSMeEntity.ME_SHOW_STYLE.GRIDNINE;
    private YSOnListListener fragment_callback;

    public YSUserPhotoGridAdapter(Context context) {
        super(context);
    }

    public YSUserPhotoGridAdapter(Context context,YSMeEntity.ME_SHOW_STYLE show_style,int column) {
        super(context);
        this.column=column;
        this.show_style=show_style;
    }

    /**
     * Keeps the default column count and style; the callback is only used when an invalid item is
     * tapped.
     */
    public YSUserPhotoGridAdapter(Context context, YSOnListListener fragment_callback) {
        this(context);
        this.fragment_callback = fragment_callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_gridview_itemlite, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Written on every bind, not only at inflation, because a recycled view must report the
        // row it now shows when a cell is tapped.
        convertView.setTag(POSITION, position);
        YSItemGridEntity gridEntity = (YSItemGridEntity) datas.get(position);
        setHolderValue(holder, convertView, gridEntity);
        return convertView;
    }

    private ViewHolder initViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.img_01 = (TextImageView) convertView.findViewById(R.id.grid_item_img_01);
        holder.img_02 = (TextImageView) convertView.findViewById(R.id.grid_item_img_02);
        holder.img_03 = (TextImageView) convertView.findViewById(R.id.grid_item_img_03);
        return holder;
    }

    private void setHolderValue(ViewHolder holder, View convertView, final YSItemGridEntity gridEntity) {
        // One key buffer serves the whole row and each cell appends to it, so the second cell's
        // key also holds the first cell's thumb and title, and the third cell's key holds all
        // three; a change in an earlier cell therefore also redraws the later ones.
        StringBuffer check = new StringBuffer();
        if (gridEntity.lite_01 != null) {
            check.append(gridEntity.lite_01.thumb+gridEntity.lite_01.title);
            ((RelativeRectLayout) (holder.img_01.getParent())).setVisibility(View.VISIBLE);
            // Text, picture count and image load are skipped when ViewUtil.shouldRedraw rejects
            // the key, so the same thumbnail is not reloaded while scrolling; the key is saved as
            // the tag for the next comparison.
            if(ViewUtil.shouldRedraw(holder.img_01,check.toString())){
                // Reset first so a recycled cell that last showed a note does not keep its text
                // overlay; only note items turn it back on below.
                holder.img_01.setTextVisible(false);
                holder.img_01.setTag(check.toString());
                holder.img_01.setPicNumber(gridEntity.lite_01.pn, DetailImageView.PIC_SHOW_STYLE.TOP_LEFT_STYLE);
                holder.img_01.setTextContent(gridEntity.lite_01.title);
                if(gridEntity.lite_01.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE){
                    holder.img_01.setTextVisible(true);
                }
                ImageLoader.getInstance().displayImage(gridEntity.lite_01.thumb + "!240", new ImageLoaderViewAware(holder.img_01),new YSImageLoadingListener(200));
            }

            // Set on each bind, outside the redraw check, so the listener always captures the
            // entity now in this row; the flat index is row times column plus slot, e.g. row 4,
            // slot 0, three columns gives 12.
            holder.img_01.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
                @Override
                public void onClickCallBack(View v, int... ids) {
                    jumpToItemDetail((ids[0]*column+0),gridEntity.lite_01);
                }
            });
        }else {
            ((RelativeRectLayout)(holder.img_01.getParent())).setVisibility(View.INVISIBLE);
        }

        if (gridEntity.lite_02 != null) {
            check.append(gridEntity.lite_02.thumb+gridEntity.lite_02.title);
            ((RelativeRectLayout) (holder.img_02.getParent())).setVisibility(View.VISIBLE);
            if(ViewUtil.shouldRedraw(holder.img_02,check.toString())){
                holder.img_02.setTextVisible(false);
                holder.img_02.setTag(check.toString());
                holder.img_02.setPicNumber(gridEntity.lite_02.pn, DetailImageView.PIC_SHOW_STYLE.TOP_LEFT_STYLE);
                holder.img_02.setTextContent(gridEntity.lite_02.title);
                if(gridEntity.lite_02.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE){
                    holder.img_02.setTextVisible(true);
                }
                ImageLoader.getInstance().displayImage(gridEntity.lite_02.thumb + "!240", new ImageLoaderViewAware(holder.img_02),new YSImageLoadingListener(200));
            }
            holder.img_02.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
                @Override
                public void onClickCallBack(View v, int... ids) {
                    // For example row 4, middle slot, three columns: 4*3+1 = 13.
                    jumpToItemDetail((ids[0]*column+1),gridEntity.lite_02);
                }
            });
        }else {
            ((RelativeRectLayout)(holder.img_02.getParent())).setVisibility(View.INVISIBLE);
        }

        if (gridEntity.lite_03 != null) {
            check.append(gridEntity.lite_03.thumb+gridEntity.lite_03.title);
            ((RelativeRectLayout) (holder.img_03.getParent())).setVisibility(View.VISIBLE);
            if(ViewUtil.shouldRedraw(holder.img_03,check.toString())){
                holder.img_03.setTextVisible(false);
                holder.img_03.setTag(check.toString());
                holder.img_03.setPicNumber(gridEntity.lite_03.pn, DetailImageView.PIC_SHOW_STYLE.TOP_LEFT_STYLE);
                holder.img_03.setTextContent(gridEntity.lite_03.title);
                if(gridEntity.lite_03.cat == YSItemLiteEntity.ITEM_CAT_ENUM.ITEM_DETAIL_NOTE){
                    holder.img_03.setTextVisible(true);
                }
                ImageLoader.getInstance().displayImage(gridEntity.lite_03.thumb + "!240", new ImageLoaderViewAware(holder.img_03),new YSImageLoadingListener(200));
            }
            holder.img_03.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
                @Override
                public void onClickCallBack(View v, int... ids) {
                    jumpToItemDetail((ids[0]*column+2),gridEntity.lite_03);
                }
            });
        }else {
            // In GRIDFOUR the empty third cell is GONE so the row lays out without it; other
            // styles keep a blank space, as for the first two cells.
            if (show_style == YSMeEntity.ME_SHOW_STYLE.GRIDFOUR) {
                ((RelativeRectLayout) (holder.img_03.getParent())).setVisibility(View.GONE);
            }else {
                ((RelativeRectLayout)(holder.img_03.getParent())).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * position is the flat index built by the click listeners. While scroll_top_fling is set, the
     * tap does nothing but clear the flag, so the next tap acts normally.
     */
    private void jumpToItemDetail(int position,YSItemLiteEntity entity){
        if (Variable.scroll_top_fling == false) {
            if(entity.stat == YSItemLiteEntity.ITEM_STAT_ENUM.ITEM_INVALID){
                // Invalid items go back to the host only when it is a YSMeLikeGridNineFragment;
                // any other host, or none, gets a toast instead.
                if (fragment_callback != null && fragment_callback instanceof YSMeLikeGridNineFragment) {
                    fragment_callback.onCallBack(position);
                }else {
                    ToastDialog.getInstance(null).setToastText(R.string.dialog_invalid_toast).show();
                }
            }else{
                YSItemDetailWrapFragment fragment = new YSItemDetailWrapFragment();
                Bundle bundle = new Bundle();
                // The detail screen receives every preview in the grid in row order, with
                // cellPosition and the item id to pick out the tapped one.
                bundle.putParcelableArrayList("itemLites", (ArrayList<? extends Parcelable>) rebuildGridData());
                bundle.putInt("cellPosition", position);
                bundle.putInt("entity_id", entity.id);
                fragment.setArguments(bundle);
                activity_callback.addContent(fragment, R.anim.next_right_in);
                Variable.measure_flag = false;
            }
        } else {
            Variable.scroll_top_fling = false;
        }
    }

    /**
     * Flattens rows into one list, slots one to three of each row in turn, skipping empty slots;
     * two rows where the second holds one item yield four entries.
     */
    private List rebuildGridData() {
        List<YSItemLiteEntity> liteList = new ArrayList<>();
        int size = datas.size();
        for (int i = 0; i < size; i++){
            YSItemGridEntity entity = (YSItemGridEntity) datas.get(i);
            if (entity.lite_01!=null) {
                liteList.add(entity.lite_01);
            }
            if (entity.lite_02!=null) {
                liteList.add(entity.lite_02);
            }
            if (entity.lite_03!=null) {
                liteList.add(entity.lite_03);
            }
        }
        return liteList;
    }

    /**
     * Caches the three cell views of an inflated row; it is stored as the row view's tag and read
     * back when the view is recycled.
     */
    class ViewHolder {
        TextImageView img_01, img_02, img_03;
    }

}
