/*
 * Shows LocationMessage items as a map picture with the place name below it. A ViewHolder is built
 * once per inflated view and kept as the view's tag. bindView loads the message's image uri or,
 * when there is none, puts back the marker drawable the layout started with. A tap passes the
 * whole message to the map fragment, and a long press opens the shared delete menu.
 */
package zone.yes.library.rongcloud.provider.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.LocationMessage;

import zone.yes.R;
import zone.yes.library.rongcloud.fragment.AMapLocationFragment;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.view.activity.MainActivity;

/**
 * 融云信息提供者-位置: map picture and place name; a tap shows the place on the map.
 */
@ProviderTag(messageContent = LocationMessage.class, showPortrait = true)
public class YSLocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    /**
     * Views cached for one row. marker keeps the ImageView's starting drawable so it can be
     * restored after the row was reused for a message that had a map picture.
     */
    class ViewHolder {
        ImageView img;
        TextView content;
        Drawable marker;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_ys_location_message, null);
        ViewHolder holder = new ViewHolder();
        holder.img = (ImageView) view.findViewById(R.id.rc_img);
        holder.content = (TextView) view.findViewById(R.id.rc_location_poi);
        // Read before any image is loaded, so this is the drawable set by the layout.
        holder.marker = holder.img.getDrawable();
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, LocationMessage data, UIMessage message) {
        // The tag is the holder set in newView, so this cast only works for views made by this
        // provider.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Without a map picture the layout's marker is shown.
        if (data.getImgUri() != null) {
            ImageLoader.getInstance().displayImage(data.getImgUri().toString(), new ImageLoaderViewAware(holder.img));
        } else {
            // Any load still running for this reused view is cancelled first. Otherwise it could
            // finish later and replace the marker with another message's map.
            ImageLoader.getInstance().cancelDisplayTask(new ImageLoaderViewAware(holder.img));
            holder.img.setImageDrawable(holder.marker);
        }
        // A null place name leaves the text empty, since TextView treats null as empty text.
        holder.content.setText(data.getPoi());
    }

    @Override
    public Spannable getContentSummary(LocationMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_location));
    }

    /** AMapLocationFragment shows the "location" it is given instead of picking one. */
    @Override
    public void onItemClick(View view, int position, LocationMessage content, UIMessage message) {
        AMapLocationFragment fragment = new AMapLocationFragment();
        Bundle bundle = new Bundle();
        // The whole message is parcelled rather than only its place name, so the fragment gets
        // every field of the LocationMessage.
        bundle.putParcelable("location", content);
        fragment.setArguments(bundle);
        ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_bottom_in);
    }

    @Override
    public void onItemLongClick(View view, int position, LocationMessage content, UIMessage message) {
        YSTextMessageItemProvider.showDeleteDialog(view, message);
    }
}
