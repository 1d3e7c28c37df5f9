/*
 * Adapts a list of item entries into rows with two tappable areas. The author area shows an
 * avatar, nickname and time, and the content area shows a thumbnail, title and summary. getView
 * reuses convert views with a holder in the tag and stores the row position under the POSITION
 * key. The two click listeners attached once at inflation read that key back to find the tapped
 * entry. A tap on the author opens a user fragment, and a tap on the content opens a detail
 * fragment for that single entry. Both are pushed through activity_callback.
 */
package zone.yes.control.adapter.ysexplore.property;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysobject.YSObjectEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.fragment.ysheart.yes.detail.YSItemDetailWrapFragment;
import zone.yes.view.fragment.ysuser.YSUserFragment;

public class YSTopicEliteAdapter extends YSObjectAdapter {

    private final String TAG = YSTopicEliteAdapter.class.getName();

    /**
     * Key for View.setTag(int, Object) under which each row stores its current position.
     * OnConvertViewClickListener is given the same key to read it back.
     */
    private final int POSITION = 0x0F000001;

    public YSTopicEliteAdapter(Context context, YSOnListListener callback){
        super(context, callback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_itemlite_elite, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
            // Both listeners are attached only when the row is created. The position tag written
            // on every bind keeps them pointing at the row's current entry after recycling.
            setOnItemClickListener(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setTag(POSITION, position);
        // The cast requires every element of datas to be a YSItemLiteEntity.
        setHolderValue(holder, (YSItemLiteEntity) datas.get(position));
        return convertView;
    }

    private ViewHolder initViewHolder (View view){
        ViewHolder holder = new ViewHolder();
        holder.ll_author = (LinearLayout) view.findViewById(R.id.ll_elite_author);
        holder.img_avatar = (ImageView) view.findViewById(R.id.iv_elite_avatar);
        holder.tv_nickname = (TextView) view.findViewById(R.id.tv_elite_nickname);
        holder.tv_time = (TextView) view.findViewById(R.id.tv_elite_time);
        holder.ll_content = (LinearLayout) view.findViewById(R.id.ll_elite_content);
        holder.img_content_thumb = (ImageView) view.findViewById(R.id.iv_elite_content_thumb);
        holder.tv_content_title = (TextView) view.findViewById(R.id.tv_elite_content_title);
        holder.tv_content_intro = (TextView) view.findViewById(R.id.tv_elite_content_intro);
        return holder;
    }

    private void setHolderValue(final ViewHolder holder, final YSItemLiteEntity itemLiteEntity){
        // Each view's redraw key adds one more field to the previous key, in the order avatar,
        // nickname, date, thumb, title, summary. A changed avatar URL therefore refreshes all six
        // views, while a changed summary refreshes only the intro. itemLiteEntity.user is
        // dereferenced, so each entry needs a non-null user.
        StringBuffer buffer = new StringBuffer();
        buffer.append(itemLiteEntity.user.avatar);
        if(ViewUtil.shouldRedraw(holder.img_avatar, buffer.toString())){
            holder.img_avatar.setTag(buffer.toString());
            // The avatar and the thumbnail are requested with different suffixes appended to their
            // URLs ("!240" and "!640f"). Both go through a YSImageLoadingListener built with 200.
            ImageLoader.getInstance().displayImage(itemLiteEntity.user.avatar + "!240",
                    new ImageLoaderViewAware(holder.img_avatar), new YSImageLoadingListener(200));
        }
        buffer.append(itemLiteEntity.user.nickname);
        if(ViewUtil.shouldRedraw(holder.tv_nickname, buffer.toString())){
            holder.tv_nickname.setTag(buffer.toString());
            holder.tv_nickname.setText(itemLiteEntity.user.nickname);
        }
        buffer.append(itemLiteEntity.cdate);
        if(ViewUtil.shouldRedraw(holder.tv_time, buffer.toString())){
            holder.tv_time.setTag(buffer.toString());
            // The key holds the raw cdate string, while the view shows the text that
            // DateUtil.strToDateBirth makes from it.
            holder.tv_time.setText(DateUtil.strToDateBirth(itemLiteEntity.cdate));
        }
        buffer.append(itemLiteEntity.thumb);
        if(ViewUtil.shouldRedraw(holder.img_content_thumb, buffer.toString())){
            holder.img_content_thumb.setTag(buffer.toString());
            ImageLoader.getInstance().displayImage(itemLiteEntity.thumb + "!640f",
                    new ImageLoaderViewAware(holder.img_content_thumb), new YSImageLoadingListener(200));
        }
        buffer.append(itemLiteEntity.title);
        if(ViewUtil.shouldRedraw(holder.tv_content_title, buffer.toString())){
            holder.tv_content_title.setTag(buffer.toString());
            holder.tv_content_title.setText(itemLiteEntity.title);
        }
        buffer.append(itemLiteEntity.summary);
        if(ViewUtil.shouldRedraw(holder.tv_content_intro, buffer.toString())){
            holder.tv_content_intro.setTag(buffer.toString());
            holder.tv_content_intro.setText(itemLiteEntity.summary);
        }
    }

    private void setOnItemClickListener(ViewHolder holder, View convertView){
        holder.ll_author.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                YSUserFragment userFragment = new YSUserFragment();
                Bundle bundle = new Bundle();
                // The entry is found through the position stored under POSITION. Its user goes
                // into the bundle both as a parcelable and, separately, as the user's id.
                bundle.putParcelable("userEntity", ((YSItemLiteEntity) getItem(positionIds[0])).user);
                bundle.putInt("entity_id", ((YSItemLiteEntity) getItem(positionIds[0])).user.id);
                userFragment.setArguments(bundle);
                activity_callback.addContent(userFragment, R.anim.next_right_in);
            }
        });
        holder.ll_content.setOnClickListener(new OnConvertViewClickListener(convertView, POSITION) {
            @Override
            public void onClickCallBack(View registedView, int... positionIds) {
                YSItemDetailWrapFragment fragment = new YSItemDetailWrapFragment();
                // The detail fragment receives a list with just this entry, and cellPosition 0
                // points at it. The entity_id is taken from that same single element.
                ArrayList<YSObjectEntity> itemLites = new ArrayList<YSObjectEntity>();
                itemLites.add((YSItemLiteEntity) getItem(positionIds[0]));
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("itemLites", itemLites);
                bundle.putInt("cellPosition", 0);
                bundle.putBoolean("backNotByEventBus", true);
                bundle.putInt("entity_id", itemLites.get(0).id);
                fragment.setArguments(bundle);
                activity_callback.addContent(fragment, R.anim.next_right_in);
                // The global measure_flag is cleared only after the detail fragment has been
                // added.
                Variable.measure_flag = false;
            }
        });
    }

    /**
     * Holds the views of one row, including the two layouts that carry the click listeners. It is
     * kept in the row's tag.
     */
    private class ViewHolder{
        private LinearLayout ll_author;
        private ImageView img_avatar;
        private TextView tv_nickname;
        private TextView tv_time;
        private LinearLayout ll_content;
        private ImageView img_content_thumb;
        private TextView tv_content_title;
        private TextView tv_content_intro;
    }
}
