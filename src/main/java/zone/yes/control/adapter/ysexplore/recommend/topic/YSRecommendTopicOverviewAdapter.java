/*
 * Fills a grid of topic cells from the adapter's datas list, each showing a topic picture and
 * name, and opens a topic fragment when a cell is tapped. getView inflates or recycles a cell,
 * stores its current row position on it, then binds the topic entity. The click listener is
 * created once per inflated cell and reads that stored position back to find the tapped topic.
 * jumpToTopic then passes the topic's id in a Bundle to the activity callback.
 */
package zone.yes.control.adapter.ysexplore.recommend.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ystag.YSItemTagEntity;
import zone.yes.modle.entity.ystopic.YSTopicLiteEntity;
import zone.yes.view.fragment.ysexplore.property.topic.YSTopicFragment;

public class YSRecommendTopicOverviewAdapter extends YSObjectAdapter {
    private final String TAG = YSRecommendTopicOverviewAdapter.class.getName();
    /**
     * Tag key under which each cell stores its current row position. The click listener is built
     * with the same key, so the two must stay equal.
     */
    private final int POSITION = 251658241;

    public YSRecommendTopicOverviewAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The datas element at this position must be a YSTopicLiteEntity, or the cast throws.
        YSTopicLiteEntity topicLiteEntity = (YSTopicLiteEntity) datas.get(position);
        TopicOverviewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_gridview_topic_overview, null);
            holder = initTopicOverviewHolder(convertView);
            convertView.setTag(holder);
            // The listener is attached only when a cell is first inflated. Recycled cells keep it,
            // so the click target depends on the position tag refreshed below rather than on
            // anything captured here.
            setOnItemClickListener(convertView);
        } else {
            holder = (TopicOverviewHolder) convertView.getTag();
        }
        // This runs on every bind, including recycled cells. Without it, a reused cell would
        // report the row it was first created for. For example, a cell first built for row 0 and
        // reused for row 7 must report 7 when clicked.
        convertView.setTag(POSITION, position);
        setTopicOverviewHolderValue(holder, topicLiteEntity);
        return convertView;
    }

    private TopicOverviewHolder initTopicOverviewHolder(View view) {
        TopicOverviewHolder holder = new TopicOverviewHolder();
        holder.img = (ImageView) view.findViewById(R.id.gridview_overview_img);
        holder.txt = (TextView) view.findViewById(R.id.gridview_overview_txt);
        return holder;
    }

    private void setTopicOverviewHolderValue(TopicOverviewHolder holder, YSTopicLiteEntity topicLiteEntity) {
        if ((ViewUtil.shouldRedraw(holder.img, topicLiteEntity.pic))) {
            // The tag keeps the bare picture URL, not the sized one, because that bare value is
            // what shouldRedraw is given on the next bind.
            holder.img.setTag(topicLiteEntity.pic);
            // Requests the 360x360 variant by appending a suffix. For example, a pic of "u" loads
            // "u!360x360". A failed load is only logged, and the cell keeps whatever image it
            // already showed.
            ImageLoader.getInstance().displayImage(topicLiteEntity.pic + "!360x360", new ImageViewAware(holder.img), new YSImageLoadingListener(200) {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    YSLog.i(YSRecommendTopicOverviewAdapter.this.TAG, YSRecommendTopicOverviewAdapter.this.TAG + "------------> error photo url" + imageUri);
                }
            });
        }
        // The name is checked separately from the picture, so a recycled cell may update one
        // without the other.
        if ((ViewUtil.shouldRedraw(holder.txt, topicLiteEntity.name))) {
            holder.txt.setTag(topicLiteEntity.name);
            holder.txt.setText(topicLiteEntity.name);
        }
    }

    private void setOnItemClickListener(View view) {
        view.setOnClickListener(new OnConvertViewClickListener(view, POSITION) {

            @Override
            public void onClickCallBack(View v, int... pos) {
                YSItemTagEntity itemTagEntity = new YSItemTagEntity();
                // pos[0] is used as the index into datas. The tapped topic's id is copied into the
                // t field of a fresh YSItemTagEntity.
                itemTagEntity.t = ((YSTopicLiteEntity) datas.get(pos[0])).id;
                jumpToTopic(itemTagEntity);
            }
        });
    }

    private void jumpToTopic(YSItemTagEntity itemTagEntity) {
        YSTopicFragment topicFragment = new YSTopicFragment();
        Bundle bundle = new Bundle();
        // The entity goes in under the key "topic" as a Parcelable, so YSTopicFragment must read
        // that same key.
        bundle.putParcelable("topic", itemTagEntity);
        topicFragment.setArguments(bundle);
        // Hands the fragment to the hosting activity's callback together with an enter animation.
        // activity_callback must have been set on the base adapter before any click happens.
        activity_callback.addContent(topicFragment, R.anim.next_right_in);
    }

    class TopicOverviewHolder {
        ImageView img;
        TextView txt;
    }
}
