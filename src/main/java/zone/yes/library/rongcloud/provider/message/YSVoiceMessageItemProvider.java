/*
 * Shows VoiceMessage items as a bubble styled by setBubble, with an unread dot. Playback uses one
 * MediaPlayer per provider instance. mPlayer and mPlayingId are shared by every row: each tap
 * first calls stop, so a tap on the playing row only stops it, and a tap on another row switches
 * to that voice. Once playback has started, a received message not yet listened to is marked
 * listened through the RongIM client and its dot is hidden.
 */
package zone.yes.library.rongcloud.provider.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

import java.io.IOException;

import zone.yes.R;
import zone.yes.mclibs.utils.YSLog;

/**
 * 融云信息提供者-语音: length in seconds and a dot until a received one is listened to. A tap
 * plays it, or stops it while it plays; one voice plays at a time.
 */
@ProviderTag(messageContent = VoiceMessage.class, showPortrait = true)
public class YSVoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    private static final String TAG = YSVoiceMessageItemProvider.class.getName();

    private Context mContext;
    private MediaPlayer mPlayer;
    /**
     * Message id of the voice now playing, or -1 when nothing plays. onItemClick uses it to tell a
     * stop tap from a play tap.
     */
    private int mPlayingId = -1;

    class ViewHolder {
        TextView duration;
        View unread;
    }

    /**
     * The context is kept for MediaPlayer.setDataSource, which needs one to open a uri.
     */
    public YSVoiceMessageItemProvider(Context context) {
        mContext = context;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_ys_voice_message, null);
        ViewHolder holder = new ViewHolder();
        holder.duration = (TextView) view.findViewById(R.id.rc_duration);
        holder.unread = view.findViewById(R.id.rc_voice_unread);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, VoiceMessage data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The length shows as seconds followed by two apostrophes; for example, 5 becomes 5''.
        holder.duration.setText(data.getDuration() + "''");
        YSTextMessageItemProvider.setBubble(holder.duration, message);
        // Sent messages never show the dot. A received one shows it until its received status is
        // listened.
        boolean unheard = message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && !message.getReceivedStatus().isListened();
        holder.unread.setVisibility(unheard ? View.VISIBLE : View.GONE);
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString(RongContext.getInstance().getString(R.string.rc_message_content_voice));
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        // Read before stop(), which resets mPlayingId to -1.
        boolean same = mPlayingId == message.getMessageId();
        stop();
        // A tap on the playing voice stops it and returns. A message without a uri stops any other
        // voice and plays nothing.
        if (same || content.getUri() == null) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mContext, content.getUri());
            // When playback ends, the player is released and the id cleared, so the next tap on
            // the same row plays it again.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            // prepare() is synchronous and blocks the calling thread while the source opens.
            mPlayer.prepare();
            mPlayer.start();
            // Set only after start() returns, so a failed start leaves mPlayingId at -1.
            mPlayingId = message.getMessageId();
        } catch (IOException | RuntimeException e) {
            YSLog.e(TAG, "play:" + e.toString());
            stop();
            return;
        }
        if (!message.getReceivedStatus().isListened()) {
            Message.ReceivedStatus status = message.getReceivedStatus();
            status.setListened();
            // The listened status is saved through the client. The dot on this row is hidden
            // directly because the row is not bound again here.
            RongIM.getInstance().getRongIMClient().setMessageReceivedStatus(message.getMessageId(), status);
            ((ViewHolder) view.getTag()).unread.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called with nothing playing, in which case it only resets the id.
     */
    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayingId = -1;
    }

    @Override
    public void onItemLongClick(View view, int position, VoiceMessage content, UIMessage message) {
        YSTextMessageItemProvider.showDeleteDialog(view, message);
    }
}
