/*
 * Builds the chat bar's main input: a text field, a send button and a toggle that switches between
 * the soft keyboard and an emoji board placed in the InputView's extension frame. onCreateView
 * must run before the other methods, because they all use the views it stores. The board is
 * inflated on the first toggle and then reused. The toggle's icon follows the mode: showBoard sets
 * the keyboard icon, while onActive and onInactive set the emoji icon. Board keys edit the text at
 * the cursor, and delete removes either a whole emoji key or one code point.
 */
package zone.yes.library.rongcloud.provider.keyboard;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.rong.imkit.RongContext;
import io.rong.imkit.adapter.keyboard.YSEmojiPagerAdapter;
import io.rong.imkit.modle.TextJi;
import io.rong.imkit.modle.Ymoji;
import io.rong.imkit.util.YSAndroidTextJi;
import io.rong.imkit.util.YSAndroidYmoji;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.RCViewFlow;
import io.rong.imkit.widget.YSRCCircleFlowIndicator;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.message.TextMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zone.yes.R;

/**
 * The text input of the chat bar: a text field, a send button and the emoji board (the app's
 * picture emojis and text emoticons), which opens in the bar's extension panel. Text is sent as a
 * TextMessage, which RongCloudEvent.onSend turns into a YSTextMessage.
 */
public class YSTextInputProvider extends InputProvider.MainInputProvider implements View.OnClickListener {

    // A picture emoji key right before the cursor, deleted as a whole.
    private static final Pattern KEY_AT_END = Pattern.compile("\\[[^\\]]{1,16}\\]$");

    private InputView mInputView;
    private EditText mEditText;
    private ImageView mEmojiToggle;
    /**
     * The InputView's extension frame, which other panels can also fill. For this reason showBoard
     * and onClick check whether the board is still its child.
     */
    private FrameLayout mExtendLayout;
    /**
     * Null until the first emoji toggle after onCreateView, which clears it.
     */
    private View mBoard;
    /**
     * Created together with the board. It is set whenever the tab buttons can be clicked, since
     * their listeners are only attached in showBoard.
     */
    private YSEmojiPagerAdapter mAdapter;

    public YSTextInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView) {
        mInputView = inputView;
        mExtendLayout = (FrameLayout) inputView.findViewById(R.id.rc_extend);
        // Cleared so that showBoard inflates a new board into this InputView's frame instead of
        // reusing one from an earlier call.
        mBoard = null;
        View view = inflater.inflate(R.layout.rc_wi_ys_text_input, parent, false);
        parent.addView(view);
        mEditText = (EditText) view.findViewById(R.id.rc_edit_text);
        mEmojiToggle = (ImageView) view.findViewById(R.id.rc_emoticon_toggle);
        mEmojiToggle.setOnClickListener(this);
        view.findViewById(R.id.rc_send).setOnClickListener(this);
        // Touching the field brings the keyboard back and closes the panels.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mInputView.onProviderActive(v.getContext());
                }
                // Returning false lets the EditText handle the touch as well, so it still moves
                // the cursor and takes focus.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rc_send) {
            String text = mEditText.getText().toString();
            // Whitespace-only text is not sent and stays in the field. Other text is sent
            // untrimmed; for example, "  hi " keeps its spaces.
            if (!TextUtils.isEmpty(text.trim())) {
                publish(TextMessage.obtain(text));
                mEditText.setText("");
            }
        } else if (id == R.id.rc_emoticon_toggle) {
            // The board counts as open only when it exists, the frame is visible and the board is
            // the frame's current child; a tap then returns to the keyboard. In any other case,
            // such as the frame showing another panel, the tap opens the board.
            if (mBoard != null && mExtendLayout.getVisibility() == View.VISIBLE && mBoard.getParent() == mExtendLayout) {
                mInputView.onProviderActive(v.getContext());
            } else {
                mInputView.onEmojiProviderActive(v.getContext());
                showBoard(v.getContext());
            }
        } else if (id == R.id.rc_emoji_tab_ymoji) {
            // The two tabs swap the adapter's data between the picture emoji list and the text
            // emoticon list, each with its own item layout.
            mAdapter.resetViewData(YSAndroidYmoji.getYmojiList(), R.layout.rc_wi_exp_ymoji);
        } else if (id == R.id.rc_emoji_tab_textji) {
            mAdapter.resetViewData(YSAndroidTextJi.getTextjiList(), R.layout.rc_wi_exp_textji, 0);
        }
    }

    private void showBoard(Context context) {
        if (mBoard == null) {
            mBoard = LayoutInflater.from(context).inflate(R.layout.rc_wi_ys_emoji_board, mExtendLayout, false);
            RCViewFlow flow = (RCViewFlow) mBoard.findViewById(R.id.rc_emoji_flow);
            mAdapter = new YSEmojiPagerAdapter(context, mExtendLayout, YSAndroidYmoji.getYmojiList(), null);
            mAdapter.setEmojiItemClickListener(new YSEmojiPagerAdapter.OnEmojiItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cell's tag decides the action; see onEmojiClick.
                    onEmojiClick(view.getTag());
                }
            });
            flow.setAdapter(mAdapter);
            flow.setFlowIndicator((YSRCCircleFlowIndicator) mBoard.findViewById(R.id.rc_emoji_indicator));
            mBoard.findViewById(R.id.rc_emoji_tab_ymoji).setOnClickListener(this);
            mBoard.findViewById(R.id.rc_emoji_tab_textji).setOnClickListener(this);
        }
        // Another panel may have taken the shared frame, so the frame is cleared and the board
        // added again. When the board is already the child, this is skipped so it is not added
        // twice.
        if (mBoard.getParent() != mExtendLayout) {
            mExtendLayout.removeAllViews();
            mExtendLayout.addView(mBoard);
        }
        mExtendLayout.setVisibility(View.VISIBLE);
        // The keyboard icon means the next tap on the toggle returns to typing.
        mEmojiToggle.setImageResource(R.drawable.rc_ic_keyboard);
    }

    /** The tag of a key: -1 delete, 0 an empty cell, else its Ymoji or TextJi. */
    private void onEmojiClick(Object tag) {
        Editable text = mEditText.getText();
        // getSelectionStart returns -1 when the field has no cursor, so the value is clamped and
        // the insert goes to the start.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        if (tag instanceof Ymoji) {
            // Picture emojis are inserted as YSAndroidYmoji.ensure's result for the key string,
            // not as the raw key.
            text.insert(start, YSAndroidYmoji.ensure(((Ymoji) tag).getStr(), null));
        } else if (tag instanceof TextJi) {
            text.insert(start, ((TextJi) tag).getStr());
        } else if (Integer.valueOf(-1).equals(tag) && start > 0) {
            String before = text.toString().substring(0, start);
            Matcher matcher = KEY_AT_END.matcher(before);
            // If the text before the cursor ends in a bracketed key of 1 to 16 characters that
            // isYmoji accepts, the whole key is removed. Otherwise one code point is removed, so a
            // surrogate pair goes at once. For example, "ok[smile]" with the cursor at 9 deletes
            // from 2 if "[smile]" is a Ymoji, and otherwise deletes only "]".
            int from = matcher.find() && YSAndroidYmoji.isYmoji(matcher.group()) ? matcher.start() : before.offsetByCodePoints(start, -1);
            text.delete(from, start);
        }
    }

    @Override
    public void onActive(Context context) {
        // The emoji icon means the next tap on the toggle opens the board. Focus is requested
        // first because showSoftInput targets the focused field.
        mEmojiToggle.setImageResource(R.drawable.rc_ymoji_01);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
    }

    @Override
    public void onInactive(Context context) {
        // Only the icon and the keyboard are reset here; the extension frame is left as it is.
        mEmojiToggle.setImageResource(R.drawable.rc_ymoji_01);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }
}
