/*
 * Adds a hold-to-record voice panel, soft-keyboard detection and a choice of toolbar arrangements
 * to the chat input bar. Touches on the voice button become MSG_* messages on a main-looper
 * Handler. handleMessage runs a small state machine kept in mStatus. It starts the MediaRecorder,
 * refreshes the timer and switches to a cancel look on an upward drag. At the end it either
 * deletes the file or checks it and publishes it as a VoiceMessage through the main provider.
 * onLayout compares the visible window bottom with the largest one seen and reports keyboard show
 * and hide to a listener, while the provider callbacks and click listeners hide the other panels
 * whenever one is shown.
 */
package io.rong.imkit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.anim.RippleBackgroundView;
import zone.yes.mclibs.widget.dialog.ToastDialog;

/**
 * Recording flow: ACTION_DOWN posts MSG_READY, each move posts MSG_CANCEL or MSG_REC, and
 * ACTION_UP or ACTION_CANCEL posts MSG_COMPLETE. Touch callbacks and the Handler both run on the
 * main thread, so mStatus is read and written there only, in posting order.
 */
public class YSInputView extends InputView implements View.OnTouchListener,
        Handler.Callback {
    /**
     * The MSG_* codes serve both as message types and as values of mStatus; only NORMAL, READY,
     * REC, CANCEL and SHORT are ever stored in mStatus.
     */
    private static final int MSG_NORMAL = 0;
    private static final int MSG_SEC = 1;
    private static final int MSG_CANCEL = 2;
    private static final int MSG_SAMPLING = 3;
    private static final int MSG_READY = 4;
    private static final int MSG_COMPLETE = 5;
    private static final int MSG_REC = 6;
    private static final int MSG_SHORT = 7;
    /**
     * Recording state; MSG_SEC, MSG_SAMPLING, MSG_REC and MSG_COMPLETE read it to decide whether
     * to keep ticking and whether the file is sent or deleted.
     */
    private int mStatus = MSG_NORMAL;
    private MediaRecorder mMediaRecorder;
    private onKeyboardChangeListener mListener;
    private boolean mHasInit;
    private boolean mHasKeybord;
    /**
     * Largest visible-frame bottom seen so far; a smaller bottom on a later layout is taken as the
     * keyboard being up.
     */
    private int mHeight;
    private FrameLayout mVoiceLayout;
    private Handler mHandler;
    private AudioManager mAudioManager;
    private ImageView mVoiceImg;
    private TextView mVoiceTimeTxt;
    private TextView mVoicePromptTxt;
    private Uri mCurrentRecUri;
    /**
     * Holds SystemClock.elapsedRealtime() taken right after the recorder starts; the timer text,
     * the sub-second check and the sent duration are all differences from it.
     */
    private long mVoiceLength;
    /**
     * Upward drag distance in pixels beyond which a move posts MSG_CANCEL instead of MSG_REC.
     */
    private float mOffsetLimit;
    /**
     * Y of the ACTION_DOWN in the touched view's coordinates, the reference for every later move.
     */
    private float lastTouchY;
    private RippleBackgroundView mVoiceAnimLayout;

    /**
     * Passed as the state argument of onKeyBoardStateChange: INIT once on the first layout, then
     * SHOW and HIDE.
     */
    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;

    /**
     * Wires the extension button, creates the Handler and the drag limit, and inflates the voice
     * panel into mVoiceLayout; touches on the ripple view are what drive recording.
     */
    public YSInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIcon2.setOnClickListener(new YSExtendClickListener());

        mVoiceLayout = (FrameLayout) findViewById(R.id.rc_voice);
        // Bound to the main looper with this view as callback, so the messages onTouch posts are
        // handled one at a time, in order, on the UI thread.
        mHandler = new Handler(context.getMainLooper(), this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float density = context.getResources().getDisplayMetrics().density;
        // 70 dp converted to pixels; at density 3.0 the limit is 210 px.
        mOffsetLimit = 70 * density;

        View view = inflate(context, R.layout.rc_wi_ext_voice, mVoiceLayout);
        mVoiceImg = (ImageView) view.findViewById(R.id.iv_voice);
        mVoiceAnimLayout = (RippleBackgroundView) view.findViewById(R.id.rbc_voice);
        mVoiceTimeTxt = (TextView) view.findViewById(R.id.tv_voice_time);
        mVoicePromptTxt = (TextView) view.findViewById(R.id.tv_voice_prompt);

        mVoiceAnimLayout.setOnTouchListener(this);

        // The panel stays hidden until the mIcon1 click listener set in setInputProvider shows it.
        mVoiceLayout.setVisibility(GONE);
    }

    public void setonKeyboardChangeListener(onKeyboardChangeListener l) {
        mListener = l;
    }

    /**
     * Only posts messages; the work happens in handleMessage. Returning true keeps this view as
     * the target of the gesture, so its MOVE and UP events arrive here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
            mHandler.obtainMessage(MSG_READY, v.getRootView()).sendToTarget();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A press shorter than one second is too short: down at t and up at t+800 ms sets
            // MSG_SHORT, and MSG_COMPLETE then deletes the file and shows a toast. The status is
            // set here, before MSG_COMPLETE is queued, so the handler already sees it.
            if ((event.getEventTime() - event.getDownTime()) < 1000)
                mStatus = MSG_SHORT;
            mHandler.obtainMessage(MSG_COMPLETE).sendToTarget();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Every move decides again: lastTouchY minus the current y is the upward distance, so
            // a 250 px drag at density 3.0 posts MSG_CANCEL, and sliding back under 210 px posts
            // MSG_REC.
            if (lastTouchY - event.getY() > mOffsetLimit)
                mHandler.obtainMessage(MSG_CANCEL).sendToTarget();
            else
                mHandler.obtainMessage(MSG_REC).sendToTarget();
        }
        return true;
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well, which does nothing for a
     * plain Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NORMAL:
                break;
            // Caps the length: MSG_READY posts this with arg1 = 10 after 50 s, and it reposts
            // itself each second with arg1 one lower. arg1 reaches 0 at 60 s, and MSG_COMPLETE
            // ends the recording. In the cancel state the chain stops without completing.
            case MSG_SEC:
                if (mStatus != MSG_CANCEL) {
                    if (msg.arg1 > 0) {
                        // --msg.arg1 lowers this message's field and passes the new value to the
                        // next message.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEC, --msg.arg1, 0), 1000);
                    } else
                        mHandler.sendEmptyMessage(MSG_COMPLETE);
                }
                break;
            // Switches the panel to the untouch colours and the cancel prompt; the recorder keeps
            // running, and only the outcome on release changes.
            case MSG_CANCEL:
                mStatus = MSG_CANCEL;
                mVoiceAnimLayout.resetPaintColor(R.color.rc_voice_bg_untouch_color);
                mVoiceImg.setBackgroundResource(R.drawable.rc_ic_voice_bg_untouch);
                mVoicePromptTxt.setText(R.string.rc_voice_prompt_cancel);
                break;
            // Refreshes the timer every 150 ms while the state is neither cancel nor short; after
            // 65 s it shows DateUtil.longToTime(65000). A cancel ends this chain, which is why
            // MSG_REC restarts it.
            case MSG_SAMPLING:
                if (mStatus != MSG_CANCEL && mStatus != MSG_SHORT) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAMPLING), 150);

                    long msec = SystemClock.elapsedRealtime() - mVoiceLength;
                    mVoiceTimeTxt.setText(DateUtil.longToTime(msec));
                }
                break;
            // mVoiceLength is taken after startRec returns, so the timer and the sent duration
            // count from the recorder start, not from the touch.
            case MSG_READY:
                mVoicePromptTxt.setText(R.string.rc_voice_prompt_ready);
                mVoiceTimeTxt.setVisibility(VISIBLE);
                mVoiceAnimLayout.startRippleAnimation();
                startRec();
                mVoiceLength = SystemClock.elapsedRealtime();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SEC, 10, 0), 50000);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAMPLING), 150);
                break;
            // Ends every recording, whatever triggered it: finger up, the 60 s limit or a failed
            // start. It removes queued READY, SEC, CANCEL and SAMPLING messages so none fire into
            // the next recording, and restores the idle look. Then mStatus picks discard or send;
            // READY and REC both send. A second MSG_COMPLETE, such as the finger-up after the 60 s
            // limit, reaches stopRec with no recorder and returns there.
            case MSG_COMPLETE:
                mHandler.removeMessages(MSG_READY);
                mHandler.removeMessages(MSG_SEC);
                mHandler.removeMessages(MSG_CANCEL);
                mHandler.removeMessages(MSG_SAMPLING);
                mVoiceAnimLayout.stopRippleAnimation();
                mVoiceAnimLayout.resetPaintColor(R.color.rc_voice_bg_touch_color);
                mVoiceImg.setBackgroundResource(R.drawable.rc_ic_voice_bg_touch);
                mVoicePromptTxt.setText(R.string.rc_voice_prompt_start);
                mVoiceTimeTxt.setVisibility(GONE);
                mVoiceTimeTxt.setText("00:00");
                if (mStatus == MSG_CANCEL) {
                    stopRec(false);
                } else if (mStatus == MSG_SHORT) {
                    ToastDialog.getInstance(null).setToastText(R.string.rc_voice_short).show();
                    stopRec(false);
                } else {
                    stopRec(true);
                }
                break;
            // Sliding back under the limit after a cancel restores the touch look and restarts the
            // sampling chain that the cancel stopped. In every case the state becomes MSG_REC, so
            // the first move also replaces MSG_READY.
            case MSG_REC:
                if (mStatus == MSG_CANCEL) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SAMPLING), 150);
                    mVoiceAnimLayout.resetPaintColor(R.color.rc_voice_bg_touch_color);
                    mVoiceImg.setBackgroundResource(R.drawable.rc_ic_voice_bg_touch);
                    mVoicePromptTxt.setText(R.string.rc_voice_prompt_ready);
                }
                mStatus = MSG_REC;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Maximum amplitude since the previous call, divided by 600 in integer arithmetic: 12000 gives
     * 20 and 599 gives 0; returns 0 while no recorder exists.
     */
    public int getCurrentVoiceDb() {
        return mMediaRecorder == null ? 0 : mMediaRecorder.getMaxAmplitude() / 600;
    }

    /**
     * Posts the inputting event, then builds a mono AMR-NB recorder that writes a 3GPP file in the
     * cache directory. A RuntimeException or IOException during setup resets and releases the
     * recorder and leaves mMediaRecorder null for the check below.
     */
    private void startRec() throws VoiceException {
        RongContext.getInstance().getEventBus().post(io.rong.imkit.model.Event.VoiceInputOperationEvent.obtain(io.rong.imkit.model.Event.VoiceInputOperationEvent.STATUS_INPUTING));
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        try {
            mMediaRecorder = new MediaRecorder();
            int samplingRate = 8000;
            int audioBitRate;
            // getInteger throws before either setter runs, so a missing bit-rate resource leaves
            // both the sampling rate and the bit rate at the recorder's defaults, and recording
            // still goes ahead.
            try {
                audioBitRate = getContext().getResources().getInteger(R.integer.rc_audio_encoding_bit_rate);
                mMediaRecorder.setAudioSamplingRate(samplingRate);
                mMediaRecorder.setAudioEncodingBitRate(audioBitRate);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            mMediaRecorder.setAudioChannels(1);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The name is the current wall-clock milliseconds followed by "temp.voice", giving
            // each recording its own file; the discard path in stopRec deletes it.
            mCurrentRecUri = Uri.fromFile(new File(getContext().getCacheDir(), System.currentTimeMillis() + "temp.voice"));
            mMediaRecorder.setOutputFile(mCurrentRecUri.getPath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (RuntimeException e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
            }
            mMediaRecorder = null;
            e.printStackTrace();
        } catch (IOException e) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            e.printStackTrace();
        }
        // A recorder that failed to start is told to the user, and MSG_COMPLETE puts the panel
        // back to idle and drops the timers MSG_READY posts after this.
        if (mMediaRecorder == null) {
            ToastDialog.getInstance(null).setToastText(R.string.rc_voice_failure).show();
            mStatus = MSG_NORMAL;
            mHandler.sendEmptyMessage(MSG_COMPLETE);
            return;
        }
        // MSG_READY marks a live recording until the first move turns it into MSG_REC.
        mStatus = MSG_READY;
    }

    /**
     * Stops and releases the recorder, then either deletes the file (userSend false) or checks it
     * and publishes it. With no recorder, after a failed start or a repeated MSG_COMPLETE, it
     * returns at once and leaves mStatus unchanged.
     */
    private void stopRec(boolean userSend) throws VoiceException {
        if (mMediaRecorder == null) {
            return;
        }
        RongContext.getInstance().getEventBus().post(io.rong.imkit.model.Event.VoiceInputOperationEvent.obtain(io.rong.imkit.model.Event.VoiceInputOperationEvent.STATUS_INPUT_COMPLETE));
        try {
            // stop() throws a RuntimeException when no valid audio was captured; it is only
            // logged, the recorder is still released, and the file handling below still runs.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        // Discard path for cancelled and short presses: the file is deleted and the state goes
        // back to idle.
        if (!userSend) {
            File file = new File(mCurrentRecUri.getPath());
            if (file.exists()) {
                file.delete();
            }
            mCurrentRecUri = null;
            mStatus = MSG_NORMAL;
            return;
        }
        // Adding 400 and comparing with 400 holds exactly when the whole seconds since start are
        // 0, that is under 1000 ms; such a recording returns here without being published.
        if ((int) ((SystemClock.elapsedRealtime() - mVoiceLength) / 1000L + 400L) == 400)
            return;
        File localFile = new File(mCurrentRecUri.getPath());
        if (!localFile.exists())
            return;
        // Opening the file with a MediaPlayer and preparing it checks that the recording can be
        // read as audio. Any of the caught exceptions sets flag, and finally always stops and
        // releases the player.
        MediaPlayer localMediaPlayer = new MediaPlayer();
        boolean flag = false;
        try {
            FileInputStream fs = new FileInputStream(localFile);
            localMediaPlayer.setDataSource(fs.getFD());
            localMediaPlayer.prepare();
        } catch (IllegalArgumentException localIllegalArgumentException) {
            localIllegalArgumentException.printStackTrace();
            flag = true;
        } catch (SecurityException localSecurityException) {
            localSecurityException.printStackTrace();
            flag = true;
        } catch (IllegalStateException localIllegalStateException) {
            localIllegalStateException.printStackTrace();
            flag = true;
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            flag = true;
        } finally {
            localMediaPlayer.stop();
            localMediaPlayer.release();
        }
        // A file that fails the check shows the failure toast and is not published; mStatus keeps
        // its value.
        if (flag) {
            ToastDialog.getInstance(null).setToastText(RongContext.getInstance().getResources().getString(R.string.rc_voice_failure)).show();
            return;
        }
        if (mCurrentRecUri != null) {
            // Duration in whole seconds: the int cast applies before the division, so 3450 ms
            // gives 3. On success the sent message's received status is set to listened and stored
            // by message id; errors are ignored.
            mMainProvider.publish(VoiceMessage.obtain(mCurrentRecUri, (int) (SystemClock.elapsedRealtime() - mVoiceLength) / 1000), new RongIMClient.ResultCallback() {
                public void onSuccess(Object obj) {
                    io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) obj;
                    io.rong.imlib.model.Message.ReceivedStatus status = message.getReceivedStatus();
                    status.setListened();
                    RongIM.getInstance().getRongIMClient().setMessageReceivedStatus(message.getMessageId(), status);
                }

                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
        mStatus = MSG_NORMAL;
    }

    /**
     * Detects the soft keyboard from the bottom of the visible window frame; the listener must be
     * set before the first layout to receive INIT.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Rect localRect = new Rect();
        getWindowVisibleDisplayFrame(localRect);
        int h = localRect.bottom;
        if (!mHasInit) {
            mHasInit = true;
            mHeight = h;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT, h);
            }
        } else {
            // Keeps the largest bottom seen, so a first layout taken with the keyboard already up
            // is corrected by a later full-height one.
            mHeight = mHeight < h ? h : mHeight;
        }
        // Fires on every layout while the bottom is below the maximum, so SHOW can arrive more
        // than once: with a maximum of 1920 and a bottom of 1100, it reports SHOW with h = 1100.
        if (mHasInit && mHeight > h) {
            mHasKeybord = true;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW, h);
            }
        }
        // HIDE comes only after a SHOW, once the bottom is back at the maximum, such as 1920
        // again, and clears the flag so it is reported once.
        if (mHasInit && mHasKeybord && mHeight == h) {
            mHasKeybord = false;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE, h);
            }
        }
    }

    /**
     * Receives one of the KEYBOARD_STATE_* codes and the current visible-frame bottom in pixels.
     */
    public static interface onKeyboardChangeListener {
        public void onKeyBoardStateChange(int state, int h);
    }

    /**
     * Activates both providers, hides the plugin, extend and voice panels, and posts Event.ACTION
     * on the event bus.
     */
    @Override
    public void onProviderActive(Context context) {
        if (mMainProvider != null)
            mMainProvider.onActive(context);
        if (mSlaveProvider != null)
            mSlaveProvider.onActive(context);
        if (mPluginsLayout.getVisibility() == VISIBLE) {
            mPluginsLayout.setVisibility(GONE);
        }
        if (mExtendLayout.getVisibility() == VISIBLE) {
            mExtendLayout.setVisibility(GONE);
        }
        if (mVoiceLayout.getVisibility() == VISIBLE) {
            mVoiceLayout.setVisibility(GONE);
        }
        RongContext.getInstance().getEventBus().post(Event.ACTION);
    }

    /**
     * Deactivates both providers, hides the three panels, resets mIcon1 to the voice drawable and
     * posts Event.INACTION.
     */
    @Override
    public void onProviderInactive(Context context) {
        if (mMainProvider != null)
            mMainProvider.onInactive(context);
        if (mSlaveProvider != null)
            mSlaveProvider.onInactive(context);
        if (mPluginsLayout.getVisibility() == VISIBLE) {
            mPluginsLayout.setVisibility(GONE);
        }
        if (mExtendLayout.getVisibility() == VISIBLE) {
            mExtendLayout.setVisibility(GONE);
        }
        if (mVoiceLayout.getVisibility() == VISIBLE) {
            mVoiceLayout.setVisibility(GONE);
        }
        mIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rc_ic_voice));
        RongContext.getInstance().getEventBus().post(Event.INACTION);
    }

    /**
     * Deactivates both providers, hides every panel, resets mIcon1 and posts Event.ACTION;
     * YSExtendClickListener calls this and then shows the plugin panel.
     */
    @Override
    public void onExtendProviderActive(Context context) {
        if (mMainProvider != null)
            mMainProvider.onInactive(context);
        if (mSlaveProvider != null)
            mSlaveProvider.onInactive(context);
        if (mPluginsLayout.getVisibility() == VISIBLE) {
            mPluginsLayout.setVisibility(GONE);
        }
        if (mExtendLayout.getVisibility() == VISIBLE) {
            mExtendLayout.setVisibility(GONE);
        }
        if (mVoiceLayout.getVisibility() == VISIBLE) {
            mVoiceLayout.setVisibility(GONE);
        }
        mIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rc_ic_voice));
        RongContext.getInstance().getEventBus().post(Event.ACTION);
    }

    /**
     * Same steps as onExtendProviderActive: providers off, panels hidden, mIcon1 reset and
     * Event.ACTION posted.
     */
    @Override
    public void onEmojiProviderActive(Context context) {
        if (mMainProvider != null)
            mMainProvider.onInactive(context);
        if (mSlaveProvider != null)
            mSlaveProvider.onInactive(context);
        if (mPluginsLayout.getVisibility() == VISIBLE) {
            mPluginsLayout.setVisibility(GONE);
        }
        if (mExtendLayout.getVisibility() == VISIBLE) {
            mExtendLayout.setVisibility(GONE);
        }
        if (mVoiceLayout.getVisibility() == VISIBLE) {
            mVoiceLayout.setVisibility(GONE);
        }
        mIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rc_ic_voice));
        RongContext.getInstance().getEventBus().post(Event.ACTION);
    }

    /**
     * Keyboard state as last derived in onLayout.
     */
    public boolean isKeybordShow() {
        return mHasKeybord;
    }

    public RelativeLayout getInputLayout() {
        return mInputLayout;
    }

    /**
     * True when any one of the plugin, extend or voice panels is visible.
     */
    public boolean isFunctionLayoutShow() {
        return mPluginsLayout.getVisibility() == VISIBLE || mExtendLayout.getVisibility() == VISIBLE || mVoiceLayout.getVisibility() == VISIBLE;
    }

    /**
     * Click handler for mIcon2. If the plugin panel is hidden or the extend panel is showing, all
     * panels are cleared and the plugin panel is shown; a click while the plugin panel is visible
     * closes it.
     */
    class YSExtendClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mPluginsLayout.getVisibility() == GONE || mExtendLayout.getVisibility() == VISIBLE) {
                onExtendProviderActive(v.getContext());
                mPluginsLayout.setVisibility(VISIBLE);
            } else if (mPluginsLayout.getVisibility() == VISIBLE) {
                // With the keyboard up only the main provider is deactivated; without it,
                // onProviderInactive hides the panels and resets mIcon1. A plugin panel that is
                // INVISIBLE rather than GONE matches neither branch.
                if (mHasKeybord) {
                    mMainProvider.onInactive(getContext());
                } else {
                    onProviderInactive(v.getContext());
                }
            }
        }
    }

    /**
     * Switcher at the left edge, mToggleLayout at the right, and the custom layout stretched
     * between them.
     */
    private void setSCE() {
        RelativeLayout.LayoutParams switcherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switcherParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        switcherParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mSwitcherLayout.setLayoutParams(switcherParams);
        RelativeLayout.LayoutParams icon2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mToggleLayout.setLayoutParams(icon2Params);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.LEFT_OF, mToggleLayout.getId());
        editParams.addRule(RelativeLayout.RIGHT_OF, mSwitcherLayout.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * mToggleLayout at the left, switcher at the right, and the custom layout right of the toggle
     * and left of mIcon1.
     */
    private void setECS() {
        RelativeLayout.LayoutParams icon1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon1Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mToggleLayout.setLayoutParams(icon1Params);
        RelativeLayout.LayoutParams icon2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mSwitcherLayout.setLayoutParams(icon2Params);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.LEFT_OF, mIcon1.getId());
        editParams.addRule(RelativeLayout.RIGHT_OF, mToggleLayout.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * Switcher at the right, mToggleLayout left of mIcon1, and the custom layout left of the
     * toggle.
     */
    private void setCES() {
        RelativeLayout.LayoutParams icon2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mSwitcherLayout.setLayoutParams(icon2Params);
        RelativeLayout.LayoutParams ecParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ecParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ecParams.addRule(RelativeLayout.LEFT_OF, mIcon1.getId());
        mToggleLayout.setLayoutParams(ecParams);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.LEFT_OF, mToggleLayout.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * mToggleLayout at the right, switcher left of it, and the custom layout left of mIcon1.
     */
    private void setCSE() {
        RelativeLayout.LayoutParams icon2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mToggleLayout.setLayoutParams(icon2Params);
        RelativeLayout.LayoutParams ecParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ecParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ecParams.addRule(RelativeLayout.LEFT_OF, mToggleLayout.getId());
        mSwitcherLayout.setLayoutParams(ecParams);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.LEFT_OF, mIcon1.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * Switcher at the left and mToggleLayout gone; the custom layout sits right of the switcher.
     */
    private void setSC() {
        RelativeLayout.LayoutParams icon1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon1Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mSwitcherLayout.setLayoutParams(icon1Params);
        mToggleLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_edit.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp_edit.addRule(RelativeLayout.LEFT_OF, mToggleLayout.getId());
        lp_edit.addRule(RelativeLayout.RIGHT_OF, mSwitcherLayout.getId());
        mCustomLayout.setLayoutParams(lp_edit);
    }

    /**
     * Switcher at the right and mToggleLayout gone; the custom layout sits left of mIcon1.
     */
    private void setCS() {
        RelativeLayout.LayoutParams lp_icon2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_icon2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp_icon2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mSwitcherLayout.setLayoutParams(lp_icon2);
        mToggleLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.LEFT_OF, mIcon1.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * mToggleLayout at the left and the switcher gone; the custom layout sits right of the toggle.
     */
    private void setEC() {
        RelativeLayout.LayoutParams icon1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon1Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mToggleLayout.setLayoutParams(icon1Params);
        mSwitcherLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.RIGHT_OF, mToggleLayout.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * mToggleLayout at the right and the switcher gone; the custom layout sits left of the toggle.
     */
    private void setCE() {
        RelativeLayout.LayoutParams icon1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        icon1Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        icon1Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mToggleLayout.setLayoutParams(icon1Params);
        mSwitcherLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        editParams.addRule(RelativeLayout.LEFT_OF, mToggleLayout.getId());
        mCustomLayout.setLayoutParams(editParams);
    }

    /**
     * Switcher and toggle both gone; the custom layout fills the width, centred vertically.
     */
    private void setC() {
        mSwitcherLayout.setVisibility(GONE);
        mToggleLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams lp_edit = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_edit.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mCustomLayout.setLayoutParams(lp_edit);
    }

    /**
     * Stores the providers, arranges the bar for mStyle, wires the voice toggle and finally lets
     * the main provider build its view.
     */
    @Override
    public void setInputProvider(final InputProvider.MainInputProvider mainProvider, final InputProvider.MainInputProvider slaveProvider) {
        mMainProvider = mainProvider;
        mSlaveProvider = slaveProvider;
        if (mMenuProvider == null)
            mInputMenuSwitchLayout.setVisibility(View.GONE);

        // Emptied so that the main provider's onCreateView below builds into an empty container.
        mCustomLayout.removeAllViews();
        // style codes of the input bar: S = switcher, C = container, E = extension
        switch (mStyle) {
            case 32:
                setC();
                break;
            case 33:
                setCS();
                break;
            case 35:
                setCE();
                break;
            case 288:
                setSC();
                break;
            case 291:
                setSCE();
                break;
            case 531:
                setCSE();
                break;
            case 561:
                setCES();
                break;
            case 800:
                setEC();
                break;
            case 801:
                setECS();
                break;
            // Any other mStyle value leaves the current layout params unchanged.
            default:
                break;
        }

        // The voice toggle is wired only when a slave provider exists; without one, this method
        // sets no listener on mIcon1.
        if (mSlaveProvider != null) {
            mIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rc_ic_voice));
            mIcon1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap while the voice panel is open and no keyboard is up goes back to text
                    // input: icon to voice and main provider activated. Any other tap shows the
                    // voice panel, hides the others, switches the icon to the keyboard drawable,
                    // posts Event.ACTION and deactivates the main provider.
                    if (mVoiceLayout.getVisibility() == VISIBLE && !mHasKeybord) {
                        mIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rc_ic_voice));
                        mainProvider.onActive(getContext());
                    } else {
                        mIcon1.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rc_ic_keyboard));
                        mPluginsLayout.setVisibility(GONE);
                        mExtendLayout.setVisibility(GONE);
                        mVoiceLayout.setVisibility(VISIBLE);
                        RongContext.getInstance().getEventBus().post(Event.ACTION);
                        mainProvider.onInactive(getContext());
                    }
                }
            });
        }
        // Runs last, after layout and listeners are set, and needs a non-null main provider.
        mMainProvider.onCreateView(LayoutInflater.from(getContext()), mCustomLayout, this);
    }

    /**
     * Unchecked wrapper around a cause; as a non-static inner class, an instance can only be
     * created through an enclosing YSInputView.
     */
    public class VoiceException extends RuntimeException {
        public VoiceException(Throwable e) {
            super(e);
        }

    }
}
