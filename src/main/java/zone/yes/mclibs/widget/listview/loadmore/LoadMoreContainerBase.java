/*
 * Hooks the list's scroll listener in onFinishInflate, so the list must already be the container's
 * child by then; every scroll event is also forwarded to an outer listener set through
 * setOnScrollListener. Reaching the end while idle runs onReachBottom, which either starts a load
 * through tryToPerformLoadMore or shows the tap-to-load state. The owner calls loadMoreFinish or
 * loadMoreError when its request ends; both clear the loading flag and update the footer.
 * Subclasses supply the list and the way footers are added and removed.
 */
package zone.yes.mclibs.widget.listview.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Wraps one AbsListView child and pages it: when the list is scrolled to its end and comes to rest,
 * the LoadMoreHandler is asked for the next page, unless one is loading, none is left, or the last
 * load failed (then a tap on the footer retries). The footer follows each state through its
 * LoadMoreUIHandler.
 */
public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer {

    /**
     * Holds the caller's scroll listener. The list's own listener slot is taken by this container,
     * so callers set theirs here.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;

    /**
     * True from the start of a request until loadMoreFinish or loadMoreError; while true, a second
     * request cannot start.
     */
    private boolean mIsLoading;
    /**
     * Starts true so a first page can load while nothing is shown, if mShowLoadingForFirstPage
     * allows it.
     */
    private boolean mListEmpty = true;
    /**
     * Starts false. Until loadMoreFinish reports more pages, reaching the end loads nothing unless
     * the first-page case applies.
     */
    private boolean mHasMore = false;
    private boolean mAutoLoadMore = true;
    /**
     * Set by loadMoreError. While it is set, reaching the end does nothing, and only a footer tap
     * clears it.
     */
    private boolean mLoadError = false;
    private boolean mShowLoadingForFirstPage = false;

    private View mFooterView;
    private AbsListView mAbsListView;

    public LoadMoreContainerBase(Context context) {
        super(context);
    }

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The subclass reads its first child here, so the list must be the first child in the
        // layout.
        mAbsListView = retrieveAbsListView();
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mIsEnd;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
                if (scrollState == SCROLL_STATE_IDLE && mIsEnd) {
                    onReachBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Counts as the end one item early: first 10, visible 9 and total 20 give 19 >=
                // 19. Only a flag is set here; loading waits until the scroll comes to rest.
                mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
        // A footer set before inflation could not be added then, because the list was not yet
        // known, so it is added now.
        if (mFooterView != null) {
            addFooterView(mFooterView);
        }
    }

    /** Footer with a spinner, text and retry tap. */
    public void useDefaultFooter() {
        useFooter(new LoadMoreDefaultFooterView(getContext()));
    }

    /** Footer with a spinner only. */
    public void useNoneFooter() {
        useFooter(new LoadMoreNoneFooterView(getContext()));
    }

    private void useFooter(View footer) {
        // Starts GONE; the footer's own UI handler decides when to show it.
        footer.setVisibility(GONE);
        setLoadMoreView(footer);
        // The footer must implement LoadMoreUIHandler, or this cast throws ClassCastException.
        setLoadMoreUIHandler((LoadMoreUIHandler) footer);
    }

    /** Hides the footer and stops paging, e.g. when a short page shows the list is complete. */
    public void setLoadMoreInVisible() {
        mIsLoading = false;
        mHasMore = false;
        if (mFooterView != null) {
            mFooterView.setVisibility(INVISIBLE);
        }
    }

    private void onReachBottom() {
        // After a failed load, scrolling never retries; only a footer tap does.
        if (mLoadError) {
            return;
        }
        if (mAutoLoadMore) {
            tryToPerformLoadMore();
        } else if (mHasMore && mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onWaitToLoadMore(this);
        }
    }

    private void tryToPerformLoadMore() {
        if (mIsLoading) {
            return;
        }
        // Loads when more pages exist, or for an empty list when first-page loading is on. For
        // example, mHasMore false, mListEmpty true and mShowLoadingForFirstPage false return here.
        if (!mHasMore && !(mListEmpty && mShowLoadingForFirstPage)) {
            return;
        }
        // The flag is set before calling out, so a scroll event during onLoadMore cannot start
        // another request.
        mIsLoading = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoading(this);
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    @Override
    public void setLoadMoreView(View view) {
        // A different old footer is taken out of the list before the new one goes in. Before
        // inflation there is no list yet, so only the field changes.
        if (mFooterView != null && mFooterView != view && mAbsListView != null) {
            removeFooterView(mFooterView);
        }
        mFooterView = view;
        // A tap clears the error and tries again, subject to the same checks as a scroll.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadError = false;
                tryToPerformLoadMore();
            }
        });
        if (mAbsListView != null) {
            addFooterView(mFooterView);
        }
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mLoadMoreUIHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    @Override
    public void setShowLoadingForFirstPage(boolean showLoading) {
        mShowLoadingForFirstPage = showLoading;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoadError = false;
        // The owner reports whether the list is now empty, and that value feeds the first-page
        // check in tryToPerformLoadMore.
        mListEmpty = emptyResult;
        mIsLoading = false;
        mHasMore = hasMore;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mIsLoading = false;
        // mHasMore is kept, so a retry by tap still passes tryToPerformLoadMore.
        mLoadError = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }

    /**
     * Called only once mAbsListView is known, so subclasses can rely on the list field that
     * retrieveAbsListView set.
     */
    protected abstract void addFooterView(View view);

    protected abstract void removeFooterView(View view);

    /**
     * Called once from onFinishInflate; the returned list receives the scroll listener and the
     * footers.
     */
    protected abstract AbsListView retrieveAbsListView();
}
