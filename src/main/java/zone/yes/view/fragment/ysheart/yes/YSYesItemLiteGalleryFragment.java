/*
 * A paged list of item entries with a parallax effect, pull-to-refresh at the top and load-more at
 * the bottom. On the first onCreateView it builds the views, wires the adapter and handlers, and
 * shows locally stored items; 150 ms later an automatic refresh fetches the newest page. Header
 * refreshes and footer pages both choose their request from the stored "heart_filter_set"
 * preference, and footer pages continue from the creation date of the last listed item. The
 * loadMoreInit flag, shared by the header and footer handlers, records whether paging has been set
 * up. Event-bus messages that carry this fragment's position scroll the list back or remove an
 * item, then leave the screen.
 */
package zone.yes.view.fragment.ysheart.yes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;
import zone.yes.control.adapter.ysheart.yes.YSItemLiteGalleryAdapter;
import zone.yes.control.response.ysitem.YSItemLiteHttpResponseHandler;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.constant.PreferenceUtil;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.mclibs.widget.listview.loadmore.PtrClassicYesFrameLayout;
import zone.yes.modle.entity.ysitem.YSItemLiteEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.HeartEventMessage;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.ysheart.YSTabHeartFragment;
import zone.yes.view.widget.dialog.MoreDialog;
import zone.yes.view.widget.listview.parallax.ParallaxListView;

public class YSYesItemLiteGalleryFragment extends YSAbstractMainFragment {

	/**
	 * Used as the log tag, as the header response handler's tag and as the key passed to
	 * showPromptView.
	 */
	public final static String TAG = YSYesItemLiteGalleryFragment.class.getName();
	//ParallaxView
	protected ParallaxListView listView;
	/**
	 * ItemLite Adapter
	 */
	protected YSItemLiteGalleryAdapter yesItemLiteAdapter;
	
	/**
	 * YesItemLiteEntity
	 */
	protected YSItemLiteEntity yesItemLiteEntity = new YSItemLiteEntity();
	
	/**
	 * PullToFrame
	 */
	protected PtrClassicYesFrameLayout ptrFrame;
    /**
     * LoadMore
     */
    protected LoadMoreListViewContainer loadMore;
    /**
     * Set when a header response brings at least 24 items. While it is true, later header
     * responses skip the footer setup. A footer page shorter than 24 items clears it again.
     */
    protected boolean loadMoreInit = false;
    
    /**
     * Fragment Position
     */
    protected int fragmentPosition = 0;
    
    /**
     * Issues the requests for the "following" and "self" filters; yesItemLiteEntity issues the
     * others.
     */
    private YSMeEntity heartMeEntity = new YSMeEntity();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// contentView outlives repeated onCreateView calls, so setup runs only once and later
    	// calls return the same view. The order matters: initViewData uses the views found by
    	// initView, and the parallax hook and loadLocalData both use the adapter it creates.
    	if (null == contentView) {
    		mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_heart_yes, container, false);
			//fragment position
			this.fragmentPosition = getFragmentPosition();
			//init view
			this.initView(contentView);
			//init view data
			this.initViewData();
			//init parallax view
			this.initParallaxView();
			//load local data
			this.loadLocalData();
    	}
        return contentView;
    }

    /**************************************************************************
     3. create view
     **************************************************************************/
    protected void initView(final View view) {
    	//loadmore
    	this.loadMore = (LoadMoreListViewContainer) view.findViewById(R.id.yes_itemlite_loadmore);
        //ptrframe
        this.ptrFrame = (PtrClassicYesFrameLayout) view.findViewById(R.id.yes_itemlite_frame);
    	//listView
		this.listView = (ParallaxListView) view.findViewById(R.id.id_scrolllayout_innerscrollview);
    }
    
    /**
     * Must run after initView, because it dereferences listView, ptrFrame and loadMore without
     * null checks.
     */
    protected void initViewData() {
		//itemlite adapter
		this.yesItemLiteAdapter =  new YSItemLiteGalleryAdapter(this.mContext);
		//listView
		this.listView.setAdapter(this.yesItemLiteAdapter);
		
        //list view with pull to refresh frame
        this.ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	loadHeaderData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list itself cannot be pulled further down,
                // that is, when it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        
        //loadMore
        this.loadMore.useDefaultFooter();
        this.loadMore.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
            	loadFooterData();

            }
        });
        //load more container
        this.loadMore.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true));
        
        //show refresh view        
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once, 150 ms after setup, and starts the first network load through
                // onRefreshBegin and then loadHeaderData.
                ptrFrame.autoRefresh(false);
            }
        }, 150);
        
    	this.eventHandler = new EventHandler() {
    		public void onEvent(ItemLiteMessage message) {
				// Every instance receives these messages, so each acts only on messages whose
				// fragmentPosition matches its own.
				if (message.fragmentPosition == fragmentPosition) {
					//back to heart
					if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_HEART) {
						int diffPosition = message.diffPosition;
						int abs_diffPosition = Math.abs(diffPosition);
						int currPosition = message.currentPosition;
						// The selection is kept off the last row. For example, with 10 rows and
						// currentPosition 9, row 8 is selected.
						if (currPosition == yesItemLiteAdapter.getCount() - 1) {
							currPosition = yesItemLiteAdapter.getCount() - 2;
						}
						//check
						if (abs_diffPosition < yesItemLiteAdapter.getCount()) {
							listView.smoothScrollBy(CommonConstant.HOMEITEMLITECELLHEIGHT * diffPosition, 0);
							listView.setSelection(currPosition);
							onBack(R.anim.next_right_out);
						}
					}
					//delete
					else if (message.back_type == ItemLiteMessage.BACK_TYPE_ENUM.BACK_TO_REMOVE && message.delete) {
	        			yesItemLiteAdapter.removeItem(message.removeObj);
	        			onBack(R.anim.next_right_out);
	        		}
				}
    		};
    	};
    	// Registers the handler with the event center for this context, unless it is already
    	// registered.
    	EventCenter.bindContainerAndHandler(this.mContext, eventHandler).tryToRegisterIfNot();
	}
    
    protected void initParallaxView() {
    	listView.setTransformItem(new ParallaxListView.ListTransformer() {
			@Override
			public void transformItem(View view, float deltaY) {
				// The adapter receives the row, its vertical offset and the current list height,
				// so it can compute the parallax shift.
				yesItemLiteAdapter.parallaxView(view, deltaY, listView.getHeight());
			}
		});
    }
    
    /**
     * A null date asks each loader for the newest page. The same handler serves all four filter
     * branches.
     */
    protected void loadHeaderData() {
        YSItemLiteHttpResponseHandler headerResponsehandler = 
        		new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_INDEX_HEADER, TAG){
        	public void onSuccessNoticeItemLiteIndex(int statusCode, List itemLiteList, JSONArray noticeArray) {
        		// New items go in through addHeaderItem; refreshComplete then hides the pull
        		// header.
        		yesItemLiteAdapter.addHeaderItem(itemLiteList);
        		ptrFrame.refreshComplete();
        		//set notice
        		if (getParentFragment() instanceof YSTabHeartFragment) {
        			((YSTabHeartFragment)getParentFragment()).setNoticeStatus(noticeArray);
        		}
        		//show prompt view
                mCallback.showPromptView(YSYesItemLiteGalleryFragment.TAG);
        		
				// Footer paging is decided only until loadMoreInit is set. The value 24 acts as
				// the page size: 30 items enable more pages, while 10 items or a null list do not.
				if (!loadMoreInit) {
                    mCallback.onCallBack(0);
                    //itemlite
                    if (itemLiteList != null && itemLiteList.size() >= 24) {
                        loadMore.loadMoreFinish(false, true);
                        //page 2
                        loadMoreInit = true;
                    } else {
                        loadMore.loadMoreFinish(false, false);
                    }
            	}
        	};
        	
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
        			String responseString, Throwable throwable) {
        		super.onFailure(statusCode, headers, responseString, throwable);
        		ptrFrame.refreshComplete();
             	// Until paging is set up, a failed refresh also shows the load-more error text
             	// with the status code.
             	if (!loadMoreInit) {
                    mCallback.onCallBack(0);
                	loadMore.loadMoreFinish(false, false);
        			loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
         		}
        	}
        };
        
        //filter type
        int filter = PreferenceUtil.getValue(mContext, "heart_set", "heart_filter_set", R.drawable.nav_item_all);
        if (filter == R.drawable.nav_item_following) {
        	heartMeEntity.loadMeFollowingTopicItems(null, headerResponsehandler);
        } else if (filter == R.drawable.nav_item_self) {
        	heartMeEntity.loadMeItem(null, headerResponsehandler);
        } else if (filter == R.drawable.nav_item_isolated) {
        	yesItemLiteEntity.loadItemIsolated(null, headerResponsehandler);
        } else {
        	yesItemLiteEntity.loadItemLiteIndex(null, headerResponsehandler);
        }
    }
    
    protected void loadFooterData() {
    	//footer
    	String date = DateUtil.getDateTime();
    	if (this.yesItemLiteAdapter.getLastObject() != null) {
    		String strDate = ((YSItemLiteEntity)this.yesItemLiteAdapter.getLastObject()).cdate;
    		date = DateUtil.strToDateLong(strDate);
    	}
    
        YSItemLiteHttpResponseHandler footerResponseHandler = 
        		new YSItemLiteHttpResponseHandler(YSItemLiteHttpResponseHandler.ITEM_LITE_RESPONSE_TYPE.ITEM_LITE_INDEX_FOOTER) {
        	@Override
        	public void onSuccessItemLiteIndex(int statusCode, List itemLiteList) {
        		yesItemLiteAdapter.addFooterItem(itemLiteList);
        		//less than a full page -> no next page
        		if(itemLiteList.size() < 24){
        			loadMore.loadMoreFinish(false, false);
        			loadMoreInit = false;
        		}else{
        			loadMore.loadMoreFinish(false, true);
        		}
        	}
        	
        	@Override
        	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        		super.onFailure(statusCode, headers, responseString, throwable);
        		// The error only marks the footer. loadMoreInit stays unchanged.
        		loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error_refresh));
        	}
        };
        
    	//filter type
        int filter = PreferenceUtil.getValue(mContext, "heart_set", "heart_filter_set", R.drawable.nav_item_all);
        if (filter == R.drawable.nav_item_following) {
        	heartMeEntity.loadMeFollowingTopicItems(date, footerResponseHandler);
        } else if (filter == R.drawable.nav_item_self) {
        	heartMeEntity.loadMeItem(date, footerResponseHandler);
        } else if (filter == R.drawable.nav_item_isolated) {
        	yesItemLiteEntity.loadItemIsolated(date, footerResponseHandler);
        } else {
        	yesItemLiteEntity.loadItemLiteIndex(date, footerResponseHandler);
        }
    }
    
    protected void loadLocalData() {
    	//read local data
        this.yesItemLiteAdapter.addHeaderItem(yesItemLiteEntity.getLocalItemLiteIndex(null));
    }
    
    private void showScopeFilterDialog() {
    	int filter = PreferenceUtil.getValue(mContext, "heart_set", "heart_filter_set", R.drawable.nav_item_all);
    	boolean[] bols = {true, true, true};
    	// bols, checks, ress, names, colors and the id array are parallel: index i describes
    	// button i. The current filter decides which button is checked.
    	boolean[] checks = {filter == R.drawable.nav_item_following, filter == R.drawable.nav_item_nice, filter == R.drawable.nav_item_all};
    	int[] ress = {R.drawable.nav_item_following, R.drawable.nav_item_nice,R.drawable.nav_item_all};
		String[] names = {mContext.getResources().getString(R.string.item_heart_filter_following), 
						mContext.getResources().getString(R.string.item_heart_filter_friend_circle), 
						mContext.getResources().getString(R.string.item_heart_filter_all)};
		int[] colors = {-1, -1593835521, -1};
		MoreDialog.getInstance(null).resetMenuDialogButton(
				"查看首页设置", names, ress, colors, 
    			new int[]{R.id.id_morelayout_user_data_01, R.id.id_morelayout_user_data_02, R.id.id_morelayout_user_data_03}, bols, checks).show();
	    MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
	    	@Override
	    	public void onClick(View view) {
	    		switch (view.getId()) {
	    		case R.id.id_morelayout_user_data_01:
	    			MoreDialog.getInstance(null).dismiss();
	    			// The new filter is saved before the message is posted, so any listener that
	    			// reloads reads the new value.
	    			PreferenceUtil.saveValue(mContext, "heart_set", "heart_filter_set", R.drawable.nav_item_following);
	    	     	HeartEventMessage.HeartScopeRefreshMessage message = new HeartEventMessage.HeartScopeRefreshMessage(R.drawable.nav_item_following);
	    	     	EventCenter.getInstance().post(message);
	    			break;
	    		case R.id.id_morelayout_user_data_02:
	    			MoreDialog.getInstance(null).dismiss();
	        		// The second option only dismisses the dialog and shows a toast. It saves no
	        		// preference and posts no message.
	        		ToastDialog.getInstance(null).setToastText("此功能暂未开放").setIcon(R.drawable.img_info).show();
	    			break;
	    		case R.id.id_morelayout_user_data_03:
	    			MoreDialog.getInstance(null).dismiss();
	    			PreferenceUtil.saveValue(mContext, "heart_set", "heart_filter_set", R.drawable.nav_item_all);
	    	     	HeartEventMessage.HeartScopeRefreshMessage message1 = new HeartEventMessage.HeartScopeRefreshMessage(R.drawable.nav_item_all);
	    	     	EventCenter.getInstance().post(message1);
	    			break;
	    		}
	    	}
	    });
    }
    
    public void setShowListInterval(boolean showInterval) {
    	// Calls the adapter directly, so it needs onCreateView to have run first.
    	this.yesItemLiteAdapter.setFirstCellInterval(showInterval);
    }
    
    
    /**************************************************************************
     8. click events
     **************************************************************************/
    @Override
    public void onClick(View v) {
    	// The parent class handles the click first; this class adds only the right navigation
    	// button, which opens the filter dialog.
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.nav_layout_right:
        	showScopeFilterDialog();
			break;
		default:
			break;
		}
    	
    }
    
    /**************************************************************************
     9. callback
     **************************************************************************/
    @Override
    public void onCallBack(int action) {
    	// Action 0 only scrolls to the top. Action 1 also starts a refresh 100 ms later, this time
    	// calling autoRefresh with true.
    	switch (action) {
		case 0:
			YSLog.i(TAG, TAG + "------------>nav tab click");
			//scroll to top
			this.scrollToTop();
			break;
		case 1:
			YSLog.i(TAG, TAG + "------------>tab click");
			// ptrFrame is null until the view exists, so a tab click that arrives earlier does
			// nothing.
			if (ptrFrame != null){
				//scroll to top
				this.scrollToTop();
				
		        ptrFrame.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		                ptrFrame.autoRefresh(true);
		            }
		        }, 100);
			}
			break;
		default:
			break;
		}
    };
    
    /**************************************************************************
     X. utils
    **************************************************************************/
    public void scrollToTop() {
		int currentItemPosioton = listView.getFirstVisiblePosition();
		// When the first visible row is far down, the list scrolls by pixels, then jumps. At row
		// 50 it scrolls up 50 cell heights over (50/24+2)*400 = 1600 ms. After 400 ms a
		// zero-length scroll is issued and setSelection(0) jumps to the top.
		if (currentItemPosioton > 24) {
			listView.smoothScrollBy(-CommonConstant.HOMEITEMLITECELLHEIGHT * currentItemPosioton, (currentItemPosioton / 24 + 2) * 400);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.smoothScrollBy(0, 0);
					listView.setSelection(0);
				}
			}, 400);
		} else {
			// With the first visible row at 24 or less, the list scrolls smoothly to row 0.
			listView.smoothScrollToPosition(0);
		}
    }

    @Override
    public String getFragmentTag() {
        // Returns the same TAG that is used for logging and for the prompt view.
        return TAG;
    }

}
