/*
 * A footer that inflates its own layout and reacts to load-more state. Its progress bar shows only
 * while loading, and the footer itself stays visible except after a finish that reports more data.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import zone.yes.mclibs.R;

public class LoadMoreNoneFooterView extends RelativeLayout implements LoadMoreUIHandler {
	private ProgressBar mProgressBar;

	public LoadMoreNoneFooterView(Context context) {
		this(context, null);
	}

	public LoadMoreNoneFooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors chain here, so setupViews runs exactly once.
	 */
	public LoadMoreNoneFooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}

	private void setupViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_load_more_none_footer, this);
		mProgressBar = (ProgressBar) findViewById(R.id.footer_rotate_none_progressbar);
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		setVisibility(View.VISIBLE);
		visibleProgress();
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
		// When hasMore is false, the footer shows without the spinner; when true, the footer is
		// hidden but keeps its space.
		if(!hasMore){
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.INVISIBLE);
		}
		goneProgress();
	}

	@Override
	public void onWaitToLoadMore(LoadMoreContainer container) {
		setVisibility(View.VISIBLE);
		goneProgress();
	}

	@Override
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
		// Footer visibility is left as it was.
		goneProgress();
	}

	public void visibleProgress(){
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void goneProgress(){
		// This uses INVISIBLE rather than GONE, so the bar keeps its space in the layout.
		mProgressBar.setVisibility(View.INVISIBLE);
	}
}
