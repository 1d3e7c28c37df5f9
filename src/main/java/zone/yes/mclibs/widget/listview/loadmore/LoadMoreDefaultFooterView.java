/*
 * Inflates a layout holding a progress bar, an image and a text, and maps each LoadMoreUIHandler
 * callback to one combination of them through show. The container calls these callbacks as its
 * loading state changes. The footer keeps no state of its own and ignores the container and error
 * code passed in.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.mclibs.R;

/**
 * Footer that spells out each state: loading, no more or nothing at all, tap to load, and a failed
 * load with a tap to retry.
 */
public class LoadMoreDefaultFooterView extends RelativeLayout implements LoadMoreUIHandler {
    private ImageView mImage;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadMoreDefaultFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreDefaultFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must hold the three ids read below; each view is looked up once and kept.
        LayoutInflater.from(context).inflate(R.layout.view_load_more_default_footer, this);
        mImage = (ImageView) findViewById(R.id.footer_load_more_img);
        mProgressBar = (ProgressBar) findViewById(R.id.footer_rotate_view_progressbar);
        mTextView = (TextView) findViewById(R.id.footer_load_more_text_view);
    }

    private void show(boolean progress, boolean image, String text) {
        // Every state except "more remain" makes the footer visible, undoing any GONE or INVISIBLE
        // set earlier.
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(progress ? VISIBLE : GONE);
        mImage.setVisibility(image ? VISIBLE : GONE);
        mTextView.setText(text);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        show(true, false, getResources().getString(R.string.viewlist_load_more_loading));
    }

    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        if (hasMore) {
            // Keeps its row while more pages remain.
            setVisibility(INVISIBLE);
        } else {
            // With no more pages, the text tells an empty list apart from an exhausted one.
            show(false, false, getResources().getString(empty
                    ? R.string.viewlist_load_more_loaded_empty : R.string.viewlist_load_more_loaded_no_more));
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        show(false, true, getResources().getString(R.string.viewlist_load_more_click_to_load_more));
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        // The caller's message wins, and a null or empty one falls back to the retry string. The
        // image shows as it does for tap to load, because a tap retries.
        show(false, true, TextUtils.isEmpty(errorMessage)
                ? getResources().getString(R.string.viewlist_load_more_error_refresh) : errorMessage);
    }
}
