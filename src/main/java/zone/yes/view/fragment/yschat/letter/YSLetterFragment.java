/*
 * Shows the signed-in user's in-app notification list under a black nav bar, and loads older pages
 * as the user scrolls. On first creation it makes sure a fixed system conversation exists: if the
 * IM client returns none, it builds one and inserts a matching row straight into the local
 * conversation table. Data arrives in stages. Cached notifications come after 200 ms, the first
 * server page after 300 ms, and further footer pages are anchored to the last item's date. The
 * right nav button opens a dialog that toggles the conversation's pinned state, and an
 * ItemLiteMessage event whose position matches this fragment's closes it.
 */
package zone.yes.view.fragment.yschat.letter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.YSTextMessage;
import io.rong.imkit.model.Event;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.adapter.yschat.YSChatLetterAdapter;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.constant.DateUtil;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreContainer;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreHandler;
import zone.yes.mclibs.widget.listview.loadmore.LoadMoreListViewContainer;
import zone.yes.modle.entity.ysnotification.YSNotificationEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.ysheart.ItemLiteMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.widget.dialog.MoreDialog;

/**
 * YSLetterFragment.java
 */
public class YSLetterFragment extends YSAbstractMainFragment {

  /**
   * Returned by getFragmentTag; holds the fully qualified class name.
   */
  public static final String TAG = YSLetterFragment.class.getName();

  private ListView listView;
  private LinearLayout mNav;
  private LoadMoreListViewContainer loadMore;
  private YSChatLetterAdapter adapter;

  /**
   * Set in initViewData, either from the IM client or built locally; onClick reads its top flag to
   * label the dialog item and updates it after a successful toggle.
   */
  private Conversation conversation;

  /**
   * Its id is set to Variable.ME_ID in initViewData before any local or server load uses it.
   */
  private YSMeEntity meEntity = new YSMeEntity();

  /**
   * Compared with ItemLiteMessage.fragmentPosition and stays 0 until the 200 ms post in
   * initViewData runs, so only events carrying position 0 match before then.
   */
  private int fragmentPosition = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // contentView is kept across calls, so views are built, data loaded and the handler registered
    // only once; later calls return the same view.
    if (null == contentView) {
      mInflater = inflater;
      contentView = inflater.inflate(R.layout.fragment_chat_letter, container, false);
      initView(contentView);
      initViewData();
      resetNavHeight(R.dimen.layout_scroll_navigationHeight);
    }
    return contentView;
  }

  private void initView(View contentView) {
    listView = (ListView) contentView.findViewById(R.id.chat_letter_listview);
    loadMore = (LoadMoreListViewContainer) contentView.findViewById(R.id.chat_letter_loadmore);
    mNav = (LinearLayout) contentView.findViewById(R.id.nav_layout);

    mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
    TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
    back.setText(R.string.dialog_btn_back);
    TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
    tilte.setVisibility(View.VISIBLE);
    tilte.setText(R.string.nav_bar_chat_letter);

    // The left nav area and the back button both get twice the nav height in pixels; for example,
    // a 48 px height gives 96 px.
    int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
    LinearLayout navLeftLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
    // The cast requires the left nav layout's parent to be a RelativeLayout, or it throws
    // ClassCastException.
    RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams) navLeftLayout.getLayoutParams();
    navLeftParams.width = backWidth;
    navLeftLayout.setLayoutParams(navLeftParams);
    LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
    backParams.width = backWidth;
    back.setLayoutParams(backParams);
  }

  private void initViewData() {
    meEntity.id = Variable.ME_ID;
    adapter =  new YSChatLetterAdapter(mContext);
    listView.setAdapter(adapter);

    //加载系统会话,不存在时写入本地会话表
    this.conversation = RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.SYSTEM, "YSU152803");
    // When the client has no such conversation, one is built with a placeholder latest message and
    // the current time for both received and sent times.
    if (null == conversation) {
      this.conversation = new Conversation();
      conversation.setConversationType(Conversation.ConversationType.SYSTEM);
      conversation.setTargetId("YSU152803");
      YSTextMessage textMessage = new YSTextMessage();
      textMessage.setContent("点此查看YES站内信 >>");
      conversation.setLatestMessage(textMessage);
      Date date = new Date();
      conversation.setReceivedTime(date.getTime());
      conversation.setSentTime(date.getTime());
      String RONG_CLOUD_STORAGE_CONVERSATION_TABLE_NAME = "RCT_CONVERSATION";
      // The path is built from the files directory and Variable.ME_ID and opened read-write
      // without a create flag, so openDatabase throws if that file does not exist.
      SQLiteDatabase mSQLiteDatabase = SQLiteDatabase.openDatabase(getContext().getFilesDir().getPath()+"/RONG_CLOUD_APP_KEY/YSU" + Variable.ME_ID + "/storage", null, SQLiteDatabase.OPEN_READWRITE);
      ContentValues contentValues =new ContentValues();
      contentValues.put("target_id", conversation.getTargetId());
      // category_id stores the type's numeric value, is_top starts at 0 (not pinned) and last_time
      // takes the sent time set just above.
      contentValues.put("category_id", Integer.valueOf(conversation.getConversationType().getValue()));
      contentValues.put("is_top", Integer.valueOf(0));
      contentValues.put("last_time", Long.valueOf(conversation.getSentTime()));
      mSQLiteDatabase.insert(RONG_CLOUD_STORAGE_CONVERSATION_TABLE_NAME, null, contentValues);
      mSQLiteDatabase.close();
    }

    //loadMore
    loadMore.useDefaultFooter();
    // Each load-more request from the footer fetches the next older page through loadFooterData.
    loadMore.setLoadMoreHandler(new LoadMoreHandler() {
      @Override
      public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        loadFooterData();
      }
    });
    // Image loading pauses while the list scrolls and while it flings.
    loadMore.setOnScrollListener(new PauseOnScrollListener(
        ImageLoader.getInstance(), true, true));

    //load SD Data
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        adapter.addHeaderItem(meEntity.getLocalMeLetter(null));
      }
    }, 200);
    //load Service Header Data
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        loadHeaderData();
      }
    }, 300);
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Read on the 200 ms post rather than during view creation; until then events are compared
        // against 0.
        fragmentPosition = getFragmentPosition();
      }
    }, 200);

    // Registered through EventCenter; its onEvent closes this fragment with the right-out
    // animation only for events whose fragmentPosition equals the captured one.
    eventHandler = new EventHandler() {
      /**
       * 此方法不能改名,接收 eventCenter post 事件
       *
       * @param itemLiteMessage
       */
      public void onEvent(ItemLiteMessage itemLiteMessage) {
        if (itemLiteMessage.fragmentPosition == fragmentPosition){
          onBack(R.anim.next_right_out);
        }
      }
    };
    EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
  }

  //Load Data
  //****************Load Server Data************************
  private void loadHeaderData(){
    // Fetches notifications up to the current time; 24 or more results keep load-more enabled (for
    // example, 24 means there may be more), while fewer or null (for example, 10) mark the end.
    meEntity.loadMeNotification(DateUtil.getDateTime(), new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_NOTIFICATION_HEADER){
      @Override
      public void onSuccessMeNotification(int statusCode, List obj) {
        adapter.addHeaderItem(obj);
        if(null != obj && obj.size() >= 24){
          loadMore.loadMoreFinish(false, true);
        }else{
          loadMore.loadMoreFinish(false, false);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        // On failure the load-more footer shows the error string together with the status code.
        loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
      }
    });
  }

  /**
   * The anchor date falls back to now when the adapter has no last item; otherwise it is the last
   * item's cdate run through strToDateLong.
   */
  private void loadFooterData(){
    String date = DateUtil.getDateTime();
    if(null != adapter.getLastObject()){
      // The cast requires the adapter's last object to be a YSNotificationEntity.
      String strDate = ((YSNotificationEntity)adapter.getLastObject()).cdate;
      date = DateUtil.strToDateLong(strDate);
    }
    meEntity.loadMeNotification(date, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_NOTIFICATION_FOOTER){
      @Override
      public void onSuccessMeNotification(int statusCode, List obj) {
        adapter.addFooterItem(obj);
        // Same 24-item threshold as loadHeaderData decides whether more pages may follow.
        if(null != obj && obj.size() >= 24){
          loadMore.loadMoreFinish(false, true);
        }else{
          loadMore.loadMoreFinish(false, false);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        loadMore.loadMoreError(statusCode, mContext.getResources().getString(R.string.viewlist_load_more_error));
      }
    });
  }


  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()){
      case R.id.nav_layout_left:
        onBack(R.anim.next_right_out);
        break;

      case R.id.nav_layout_right:
        boolean[] bols_0=new boolean[]{true};
        boolean[] bols_other=new boolean[]{false};

        // Captured as final for the nested callbacks; a null conversation counts as not pinned.
        final boolean isTop = null == conversation ? false : conversation.isTop();
        String[] names = new String[1];
        // A single menu item whose label depends on the current pinned state.
        names[0] = isTop ? "取消置顶" : "置顶";
        int[] ids={R.id.id_morelayout_user_data_01};
        int[] colors={Color.WHITE};
        MoreDialog.getInstance(null).resetMenuDialogNoIconButton("Y信设置", names,colors, ids, bols_0,bols_other).show();
        // MoreDialog is obtained through getInstance each time, and the listener is set right
        // after show.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
          @Override
          public void onClick(View view) {
            switch (view.getId()){
              case R.id.id_morelayout_user_data_01:
                MoreDialog.getInstance(null).dismiss();

                // The client call runs 200 ms after the dialog is dismissed.
                mNav.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Requests the opposite of the captured state, so a pinned conversation is
                    // unpinned and the reverse.
                    RongIMClient.getInstance().setConversationToTop(Conversation.ConversationType.SYSTEM, "YSU152803", !isTop, new RongIMClient.ResultCallback() {
                      @Override
                      public void onSuccess(Object status) {
                        ToastDialog.getInstance(null).setToastText(R.string.me_chat_set_success).setIcon(R.drawable.ys_smiley).show();
                        // Broadcasts the new top state on the IM event bus so listeners of
                        // ConversationTopEvent can update.
                        RongContext.getInstance().getEventBus().post(new Event.ConversationTopEvent(Conversation.ConversationType.SYSTEM, "YSU152803",!isTop));

                        if(null != conversation){
                          // Updated only after the call succeeds, so the next dialog label
                          // reflects the new state; the expression equals !isTop.
                          conversation.setTop(isTop ? false : true);
                        }
                      }

                      @Override
                      public void onError(RongIMClient.ErrorCode e) {

                      }
                    });

                  }
                }, 200);
                break;
            }
          }
        });
        break;
    }
  }

  @Override
  public String getFragmentTag() {
    return TAG;
  }
}
