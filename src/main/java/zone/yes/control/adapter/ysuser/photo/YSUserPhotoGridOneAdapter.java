/*
 * Binds a grid with one item preview per cell, showing its title and thumbnail and, when checkShow
 * is set, a checkbox per cell for choosing items. Selected ids are kept in choseList, which
 * outlives view recycling and is handed out as the live list by getChoseList; each bind sets the
 * checkbox from it. The click listener is attached once when a cell is inflated, reads the cell's
 * current position from the POSITION tag written in getView, and reports that position to
 * fragment_callback whether or not selection is on.
 */
package zone.yes.control.adapter.ysuser.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.interfaces.YSOnListListener;

public class YSUserPhotoGridOneAdapter extends YSObjectAdapter {
    private final String TAG = YSUserPhotoGridOneAdapter.class.getName();
    // view tag key holding the row position
    private final int POSITION = 0x0f000001;
    /**
     * Fixed at construction; when false the checkbox keeps its layout visibility and taps only
     * report the position.
     */
    private boolean checkShow;
    private List<Integer> choseList = new ArrayList<>();

    public YSUserPhotoGridOneAdapter(Context context, YSOnListListener fragment_callback, boolean checkShow) {
        super(context, fragment_callback);
        this.checkShow = checkShow;
    }

    public List getChoseList() {
        return choseList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_gridview_itemlite_one, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
            // Attached only here, once per new view; recycled views keep this listener and rely on
            // the position tag updated on every bind below.
            setOnItemClickListener(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(POSITION, position);
        YSItemLiteEntity itemLiteEntity = (YSItemLiteEntity) datas.get(position);
        setViewHolderValue(holder, itemLiteEntity);
        return convertView;
    }

    private ViewHolder initViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) convertView.findViewById(R.id.gridview_photo_img);
        holder.check = (CheckBox) convertView.findViewById(R.id.gridview_photo_checkbox);
        holder.txt = (TextView) convertView.findViewById(R.id.gridview_photo_txt);
        if (checkShow) {
            holder.check.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    class ViewHolder {
        ImageView img;
        CheckBox check;
        TextView txt;
    }

    private void setViewHolderValue(ViewHolder holder, YSItemLiteEntity itemLiteEntity) {
        // The key is the title alone for the text view, then title plus thumb for the image, so
        // the text redraws only when the title changes and the image only when title or thumbnail
        // changes.
        StringBuffer chkBuild=new StringBuffer();
        chkBuild.append(itemLiteEntity.title);
        if(ViewUtil.shouldRedraw(holder.txt,chkBuild.toString())){
            holder.txt.setTag(chkBuild.toString());
            holder.txt.setText(itemLiteEntity.title);
        }
        chkBuild.append(itemLiteEntity.thumb);
        if(ViewUtil.shouldRedraw(holder.img,chkBuild.toString())){
            holder.img.setTag(chkBuild.toString());
            ImageLoader.getInstance().displayImage(itemLiteEntity.thumb + "!240", new ImageLoaderViewAware(holder.img),new YSImageLoadingListener(200));
        }

        if (checkShow) {
            // Checked state is set on every bind because a recycled cell may still show the
            // previous item's state.
            if (choseList.contains(itemLiteEntity.id)) {
                holder.check.setChecked(true);
            } else {
                holder.check.setChecked(false);
            }
        }
    }

    private void setOnItemClickListener(final ViewHolder holder, View convertView) {
        holder.img.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View v, int... ids) {
                if (checkShow) {
                    // Selection holds at most 24 ids: a tap on a 25th new item changes nothing,
                    // yet its position is still reported below. performClick toggles the checkbox
                    // to match the list change.
                    if (!choseList.contains(datas.get(ids[0]).id)) {
                        if (choseList.size() < 24) {
                            choseList.add(datas.get(ids[0]).id);
                            holder.check.performClick();
                        }
                    } else {
                        // Boxed so List.remove deletes the id value rather than the element at
                        // that index.
                        choseList.remove(Integer.valueOf(datas.get(ids[0]).id));
                        holder.check.performClick();
                    }
                }
                if (fragment_callback != null) {
                    fragment_callback.onCallBack(ids[0]);
                }
            }
        });
    }
}
