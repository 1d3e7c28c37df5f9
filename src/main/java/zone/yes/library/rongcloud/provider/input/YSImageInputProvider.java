/*
 * Adds a picture button to the chat bar's plugin panel. A click opens the picture chooser over the
 * current screen. When that screen is a conversation, the click also registers a handler that
 * publishes one ImageMessage for each chosen picture. setEventHandler is called again on every
 * click, so the activity receives a new handler object each time.
 */
package zone.yes.library.rongcloud.provider.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.message.ImageMessage;

import zone.yes.R;
import zone.yes.library.rongcloud.fragment.PushPictureFragment;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.activity.MainActivity;
import zone.yes.view.activity.yschat.ConversationActivity;

/**
 * Plugin that picks pictures from the phone (PushPictureFragment) and sends each as a picture
 * message. The pictures stay where they are: their uris serve as thumbnail and picture.
 */
public class YSImageInputProvider extends InputProvider.ExtendProvider {

    public YSImageInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_picture);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getResources().getString(R.string.rc_plugins_image);
    }

    @Override
    public void onPluginClick(View view) {
        // The chooser is added through the owning context cast to MainActivity. The same owning
        // context is then tested for ConversationActivity before the result handler is attached.
        PushPictureFragment pictureFragment = new PushPictureFragment();
        ((MainActivity) ToastDialog.getInstance(null).getOwnContext()).addContent(pictureFragment, R.anim.next_bottom_in);

        // The chosen pictures come back as a ChatChosePhotoBackMessage: one in data, or several in uris.
        if (ToastDialog.getInstance(null).getOwnContext() instanceof ConversationActivity) {
            EventHandler eventHandler = new EventHandler() {
                public void onEvent(ChatEventMessage.ChatChosePhotoBackMessage message) {
                    // data and uris are checked independently. A message carrying both publishes
                    // the single picture first and then every uri in the list; for example, data
                    // set plus two uris gives three messages.
                    if (message.data != null) {
                        YSImageInputProvider.this.publish(ImageMessage.obtain(message.data, message.data));
                    }
                    if (message.uris != null) {
                        for (Uri uri : message.uris) {
                            YSImageInputProvider.this.publish(ImageMessage.obtain(uri, uri));
                        }
                    }
                }
            };
            ((ConversationActivity) ToastDialog.getInstance(null).getOwnContext()).setEventHandler(eventHandler);
        }
    }
}
