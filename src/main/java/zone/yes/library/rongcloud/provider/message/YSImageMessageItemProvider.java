/*
 * Shows ImageMessage items in the chat as one ImageView loaded through Universal Image Loader,
 * with a fixed summary string. A tap opens the scalable photo fragment, and a long press opens the
 * delete menu shared with text messages. The root of the inflated layout is itself the ImageView
 * that bindView casts.
 */
package zone.yes.library.rongcloud.provider.message;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ImageMessage;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.fragment.ysphoto.YSPhotoViewScaleFragment;

/**
 * 融云信息提供者-图片: the thumbnail; a tap shows the picture full screen.
 */
@ProviderTag(messageContent = ImageMessage.class, showPortrait = true)
public class YSImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent. bindView relies on the root view being an ImageView.
        return LayoutInflater.from(context).inflate(R.layout.rc_item_ys_image_message, null);
    }

    @Override
    public void bindView(View v, int position, ImageMessage data, UIMessage message) {
        // Uses the thumbnail uri, falling back to the local uri when there is none. With neither
        // uri set, nothing is loaded.
        Uri thumb = data.getThumUri() != null ? data.getThumUri() : data.getLocalUri();
        if (thumb != null) {
            ImageLoader.getInstance().displayImage(thumb.toString(), new ImageLoaderViewAware((ImageView) v));
        }
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_image));
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        // The full picture is chosen local first, then remote, then thumbnail. For example, a
        // message with no local file opens its remote uri.
        Uri uri = content.getLocalUri() != null ? content.getLocalUri()
                : content.getRemoteUri() != null ? content.getRemoteUri() : content.getThumUri();
        if (uri == null) {
            // Nothing opens when the message has no uri at all.
            return;
        }
        YSPhotoViewScaleFragment fragment = new YSPhotoViewScaleFragment();
        Bundle args = new Bundle();
        // The viewer fragment receives the uri as a string under "imgUrl".
        args.putString("imgUrl", uri.toString());
        fragment.setArguments(args);
        ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(fragment, R.anim.next_bottom_in);
    }

    @Override
    public void onItemLongClick(View view, int position, ImageMessage content, UIMessage message) {
        YSTextMessageItemProvider.showDeleteDialog(view, message);
    }
}
