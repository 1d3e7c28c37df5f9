package zone.yes.control.provider;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import zone.yes.modle.entity.ystoday.YSDayEventEntity;

/**
 * 容器项提供器。
 */
public interface YSContainerItemProvider<T extends Parcelable> {

	/** 提供新的视图实现，在解析XML中实现其布局 */
    View newView(Context context, ViewGroup parent);

	/**
     * 设置一个视图来显示在指定的位置上的数据
     * position：数据集的位置要显示的数据
     * dataItem：显示的数据
     * view：视图应填补内容
     */
    void bindView(View view, int position, T dataItem);


    /** 今日（事件的细节提供程序） */
    public interface YSHeartTodayItemProvider<T extends Parcelable> extends YSContainerItemProvider<YSDayEventEntity> {

        //点击事件
        void onItemClick(View contentView, int positon, YSDayEventEntity item);
    }

}
