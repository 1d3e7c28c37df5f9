package zone.yes.mclibs.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import zone.yes.mclibs.R;

/**
 * A TextView that cuts text running past maxLines and ends it with "…", also for several lines
 * and spanned text. With emogiFilter the cut never splits an emoji's surrogate pair.
 */
public class EllipsizeTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    private boolean mEmogiFilter;
    private boolean mTrimming;

    public EllipsizeTextView(Context context) {
        super(context);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EllipsizeListener);
        mEmogiFilter = a.getBoolean(R.styleable.EllipsizeListener_emogiFilter, false);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        int maxLines = getMaxLines();
        if (mTrimming || layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return;
        }
        CharSequence text = getText();
        int end = Math.max(0, layout.getLineEnd(maxLines - 1) - ELLIPSIS.length());
        // Drop line breaks and a half surrogate pair at the cut.
        while (end > 0 && (text.charAt(end - 1) == '\n'
                || (mEmogiFilter && Character.isHighSurrogate(text.charAt(end - 1))))) {
            end--;
        }
        mTrimming = true;
        setText(new SpannableStringBuilder(text, 0, end).append(ELLIPSIS));
        mTrimming = false;
    }
}
