/*
 * Base list adapter that holds a List of YSObjectEntity items. It can replace the list on a top
 * refresh, append on load-more, and remove or clear items, and it also shifts a
 * ParallaxImageView's image matrix while scrolling. Every change to the list is followed by
 * notifyDataSetChanged. The first constructor casts the Context to YSOnListListener, so the
 * context passed in must implement that interface.
 */
package zone.yes.control.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import zone.yes.common.constant.CommonConstant;
import zone.yes.mclibs.constant.CollectionUtil;
import zone.yes.mclibs.widget.imageview.ParallaxImageView;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.interfaces.YSOnListListener;

public class YSObjectAdapter extends BaseAdapter {
    private final String TAG = YSObjectAdapter.class.getName();
    public Context context;
    public LayoutInflater inflater;
    public YSOnListListener activity_callback;//Activity中提供的接口
    public YSOnListListener fragment_callback;//Fragment中提供的接口
    public List<YSObjectEntity> datas;
    /**
     * Reused across setParallax calls, so scrolling does not allocate a new Matrix each time.
     */
    private Matrix matrix;//用于实现视差效果


    public YSObjectAdapter(Context context) {
        this.context = context;
        this.activity_callback = (YSOnListListener) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public YSObjectAdapter(Context context, YSOnListListener fragment_callback) {
        this(context);
        this.fragment_callback = fragment_callback;
    }


    /**
     * 没有数据时直接填入新数据；
     * 否则在force_refresh为true、第一个对象不同或数据超过24条时，清空所有数据并填入新数据
     */
    public void addHeaderItem(List items, boolean force_refresh) {

        // For example, with 10 items whose head equals the new list's head and force_refresh
        // false, nothing changes. With 25 items the list is replaced even when the heads match,
        // because 25 > 24.
        if (items != null) {// 顶部刷新
            if (getFirstObject() == null) {
                datas = items;
                notifyDataSetChanged();
            } else if (force_refresh ||
                    !getFirstObject().equals(CollectionUtil.getObjectAt(0, items)) ||
                    datas.size() > 24) {
                datas.clear();
                datas = items;
                notifyDataSetChanged();
            }
        } else {//清空所有Item
            // A null list clears the current items; when nothing is held, the notify is skipped.
            if (getFirstObject() != null) {
                datas.clear();
                notifyDataSetChanged();
            }
        }
    }

    public void addHeaderItem(List items) {
        addHeaderItem(items, false);
    }

    /**
     * 底部加载更多
     */
    public void addFooterItem(List items) {

        if (items != null) {
            // With no first item, the incoming list object itself becomes the backing list, so
            // later addAll calls add to that same list.
            if (getFirstObject() == null) {//没有数据时从底部加载更多
                datas = items;
            } else {
                // 底部刷新
                datas.addAll(items);
            }
        } else {//清空所有Item
            if (getFirstObject() != null) {
                datas.clear();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 移除某个数据
     */
    public void removeItem(YSObjectEntity objectEntity) {
        if (datas != null) {
            datas.remove(objectEntity);
            notifyDataSetChanged();
        }
    }


    /**
     * 实现视差
     */
    public void setParallax(ParallaxImageView img, float distance, int listViewHeight) {
        //动画参数计算
        if (matrix == null) {
            matrix = new Matrix();
        }
        float[] values = new float[9];
        matrix.set(img.getImageMatrix());
        // Mapping the all-zero array turns each x,y pair into the matrix's current translation,
        // which checkDyBound then receives.
        matrix.mapPoints(values);
        int viewHeight = listViewHeight + CommonConstant.HOMEITEMLITECELLHEIGHT;
        float difference = img.imgDeltaY;
        // imgDeltaS records the scroll direction: 1 for a non-negative distance, 0 otherwise.
        img.imgDeltaS = (distance) >= 0 ? (1) : 0;
        // Example: list height 505 plus a cell of 495 gives 1000; a distance of 250 with imgDeltaY
        // 80 yields a move of 20 before checkDyBound adjusts it.
        float move = ((distance / viewHeight) * difference);
        move = img.checkDyBound(values, move);

        matrix.postTranslate(0, move);

        img.setImageMatrix(matrix);
    }


    @Override
    public int getCount() {
        return (datas != null) ? datas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return i < datas.size() ? datas.get(i) : (null);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    public void clearData() {
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }


    /**
     * 获取第一个Item中的数据实体
     */
    public YSObjectEntity getFirstObject() {
        return (YSObjectEntity) CollectionUtil.getObjectAt(0, datas);
    }

    /**
     * 获取最后一个Item中的数据实体
     */
    public YSObjectEntity getLastObject() {
        // The index size - 1 is computed only after getFirstObject finds a first item, so a null
        // or empty list yields null instead of using index -1.
        return (getFirstObject() != null) ? ((YSObjectEntity) CollectionUtil.getObjectAt((datas.size() - 1), datas)) : null;
    }
}
