/*
 * Shows the settings screen for one chat conversation. The nickname, target id and conversation
 * type come from the fragment arguments. Switches for pin-to-top, do-not-disturb and blacklist are
 * filled from the chat client's stored state before their listeners are attached, and the
 * listeners then send each change back. Setup runs once, from onCreateView through initData,
 * initView and initViewData. initViewData fetches the conversation and then the blacklist status
 * asynchronously, and only after that calls initListener. Chat-background changes arrive through
 * an event handler keyed on fragmentPosition. Clicks start a group chat, open the background
 * picker, clear history, report the user or go back.
 */
package zone.yes.view.fragment.yschat.chat.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMContext;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.Event;
import io.rong.imkit.modle.UserEntity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.R;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.widget.button.SwitchButton;
import zone.yes.mclibs.widget.dialog.ButtonDialog;
import zone.yes.mclibs.widget.dialog.EditDialog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysticket.YSTicketEntity;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.event.EventCenter;
import zone.yes.modle.event.EventHandler;
import zone.yes.modle.event.message.yschat.ChatEventMessage;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSChatDetailSetFragment extends YSAbstractMainFragment {

    /**
     * Shown in the report dialog title and sent along with the report request.
     */
    private String                          nickName;
    /**
     * Chat-client id of the other party; server calls strip "YSU" and parse the rest as an int,
     * and the background screen receives it lowercased.
     */
    private String                          mTargetId;
    /**
     * Built from the "conversationTypeStr" argument by enum name lookup.
     */
    private Conversation.ConversationType   mConversationType;
    /**
     * Stays null until getConversation succeeds; every delayed switch action returns early while
     * it is null.
     */
    private Conversation                    conversation;
    private LinearLayout                    mNav;
    private ImageView                       mImgChatBg;
    private SwitchButton                    mSbtnChatPlace;
    private SwitchButton                    mSbtnChatBlack;
    private SwitchButton                    mSbtnChatDistrub;
    private ImageView                       mImgChatArrow;
    public static final String              TAG = YSChatDetailSetFragment.class.getName( );
    /**
     * Used only to send user reports.
     */
    private YSTicketEntity                  ticketEntity = new YSTicketEntity( );
    /**
     * Used for the server-side block and unblock requests, separate from the chat client's own
     * blacklist.
     */
    private YSUserEntity                    userEntity   = new YSUserEntity( );
    /**
     * Remains 0 until the delayed lookup in initViewData runs; incoming background events are
     * compared against it.
     */
    private int                             fragmentPosition = 0;
    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {
        // contentView is kept across view recreation, so inflation and all setup, including event
        // registration and client queries, run only on the first call for this instance.
        if ( contentView == null ) {
            mInflater = inflater;
            contentView = inflater.inflate ( R.layout.fragment_chat_detail_set , container , false );
            initData      ( );
            initView      ( contentView );
            initViewData  ( );
            resetNavHeight( R.dimen.layout_scroll_navigationHeight );
        }
        return contentView;
    }

    private void initData( ) {
        Bundle bundle = getArguments ( );
        if ( bundle != null ) {
            nickName           = bundle.getString   ( "nickName" );
            mTargetId          = bundle.getString   ( "targetId" );
            // valueOf needs the exact name of a ConversationType constant; an unknown name throws
            // IllegalArgumentException and a missing key throws NullPointerException.
            mConversationType  = Conversation.ConversationType.valueOf ( bundle.getString ( "conversationTypeStr" ) );
        }
    }

    private void initView( View view ) {
        mImgChatBg           = ( ImageView ) view.findViewById ( R.id.iv_set_bg );
        mImgChatArrow        = ( ImageView ) view.findViewById ( R.id.iv_set_arrow );
        mSbtnChatPlace       = ( SwitchButton ) view.findViewById ( R.id.sbtn_chat_place );
        mSbtnChatBlack       = ( SwitchButton ) view.findViewById ( R.id.sbtn_chat_black );
        mSbtnChatDistrub     = ( SwitchButton ) view.findViewById ( R.id.sbtn_chat_disturb );
        mNav                 = ( LinearLayout ) view.findViewById( R.id.nav_layout );
        // The navigation bar is given a solid black background on this screen.
        mNav.setBackgroundColor ( mContext.getResources( ).getColor( R.color.ys_black ) );
        TextView title = ( TextView ) mNav.findViewById( R.id.nav_content_txt );
        title.setText ( R.string.nav_bar_chat_set );
        title.setVisibility( View.VISIBLE );
        TextView left = ( TextView ) mNav.findViewById( R.id.nav_btn_left );
        left.setText ( R.string.dialog_btn_back );
        TextView right = ( TextView ) mNav.findViewById( R.id.nav_btn_right );
        right.setVisibility( View.GONE );
        // Twice the navigation height in pixels. For example, a height of 48 px makes both the
        // left container and the back label 96 px wide, which widens the back button's tap area.
        int space = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout leftLayout = ( LinearLayout ) mNav.findViewById( R.id.nav_layout_left );
        // The cast requires that the left container sits inside a RelativeLayout in this layout
        // file.
        RelativeLayout.LayoutParams leftParams = ( RelativeLayout.LayoutParams ) leftLayout.getLayoutParams ( );
        leftParams.width = space;
        leftLayout.setLayoutParams( leftParams );
        LinearLayout.LayoutParams textParams = ( LinearLayout.LayoutParams ) left.getLayoutParams( );
        textParams.width = space;
        left.setLayoutParams ( textParams );
    }

    private void initViewData() {
        // This local UserEntity is the chat kit's type and hides the field of the same name inside
        // this method.
        UserEntity userEntity = RongIMContext.getInstance().getUserEntityById( mTargetId );
        // Only a non-empty stored background replaces the arrow with a thumbnail; otherwise the
        // layout's default visibility stays.
        if ( userEntity != null && !TextUtils.isEmpty( userEntity.getChatbackground() ) ) {
            mImgChatBg.setVisibility         ( View.VISIBLE );
            mImgChatArrow.setVisibility      ( View.GONE );
            ImageLoader.getInstance().displayImage("file://" + userEntity.getChatbackground(), new ImageLoaderViewAware( mImgChatBg ), new YSImageLoadingListener( 0 ));
        }
        // The position is read 200 ms after setup; any background event that arrives before then
        // is matched against the default 0.
        mNav.postDelayed( new Runnable( ) {
            @Override
            public void run( ) {
                fragmentPosition = getFragmentPosition( );
            }
        }, 200);
        eventHandler = new EventHandler( ) {
            public void onEvent( ChatEventMessage.ChatBackGroundRefreshMessage message ) {
                // Events for other fragment positions are ignored, so only the screen that opened
                // the picker updates.
                if ( message.fragmentPosition == fragmentPosition ) {
                    if ( !TextUtils.isEmpty( message.chat_background ) ) {
                        mImgChatBg.setVisibility         ( View.VISIBLE );
                        mImgChatArrow.setVisibility      ( View.GONE );
                        ImageLoader.getInstance ( ).displayImage("file://" + message.chat_background, new ImageLoaderViewAware ( mImgChatBg ), new YSImageLoadingListener ( 0 ) );
                    } else {
                        mImgChatBg.setImageBitmap        ( null );
                        mImgChatBg.setVisibility         ( View.GONE );
                        mImgChatArrow.setVisibility      ( View.VISIBLE );
                    }
                }
            }
        };
        // The handler is registered against mContext, so its lifetime follows that container
        // rather than this fragment's view.
        EventCenter.bindContainerAndHandler(mContext, eventHandler).tryToRegisterIfNot();
        // If the chat kit or its client is missing, nothing is loaded and initListener is never
        // called, so the switches stay unwired.
        if ( RongIM.getInstance( ) != null && RongIM.getInstance( ).getRongIMClient( ) != null ) {
            RongIM.getInstance().getRongIMClient().getConversation( mConversationType, mTargetId, new RongIMClient.ResultCallback( ) {
                @Override
                public void onSuccess( Object o ) {
                    conversation = ( Conversation ) o;
                    if ( conversation != null ) {
                        // A switch is only ever set to checked here; an unpinned conversation
                        // leaves it at its layout default.
                        if ( conversation.isTop( ) ) {
                            mSbtnChatPlace.setChecked( true );
                        }
                        ConversationKey key = ConversationKey.obtain ( mTargetId , mConversationType );
                        // Do-not-disturb is read from the kit's local cache, not the server; with
                        // no cached entry the switch stays off.
                        Conversation.ConversationNotificationStatus doNotDisturb = RongContext.getInstance ( ).getConversationNotifyStatusFromCache ( key );
                        if ( doNotDisturb != null && doNotDisturb.equals ( Conversation.ConversationNotificationStatus.DO_NOT_DISTURB ) ) {
                            mSbtnChatDistrub.setChecked ( true );
                        }
                        // The switch listeners are attached only here, after the initial
                        // setChecked calls above, so restoring the saved state does not send
                        // anything to the server. If the conversation lookup fails, initListener
                        // never runs and the switches change only on screen.
                        RongIMClient.getInstance( ).getBlacklistStatus ( mTargetId , new RongIMClient.ResultCallback< RongIMClient.BlacklistStatus > ( ) {
                            @Override
                            public void onSuccess ( RongIMClient.BlacklistStatus blacklistStatus ) {
                                // A null status or any value other than IN_BLACK_LIST leaves the
                                // blacklist switch unchecked.
                                if ( blacklistStatus != null && blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST ) {
                                    mSbtnChatBlack.setChecked( true );
                                }
                                initListener ( );
                            }

                            @Override
                            public void onError ( RongIMClient.ErrorCode errorCode ) {
                                // The listeners are attached even when the blacklist lookup fails,
                                // so the other two switches still work.
                                initListener ( );
                            }
                        } );
                    }
                }

                @Override
                public void onError( RongIMClient.ErrorCode errorCode ) {
                    ToastDialog.getInstance( null ).setToastText( R.string.me_chat_failed ).show( );
                }
            } );
        }
    }

    /**
     *  initListener
     */
    private void initListener( ) {
        //  置顶会话
        mSbtnChatPlace.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener( ) {
            @Override
            public void onCheckedChanged( CompoundButton buttonView , final boolean isChecked ) {
                // Each flip posts its own runnable with that flip's isChecked value after 300 ms,
                // so two quick flips send two requests in order.
                mSbtnChatPlace.postDelayed( new Runnable( ) {
                    @Override
                    public void run( ) {
                        // Each switch uses this same guard. Without a loaded conversation, a
                        // target id or a client, the flip changes only the screen.
                        if ( conversation == null || TextUtils.isEmpty( mTargetId ) || RongIM.getInstance( ) == null || RongIM.getInstance( ).getRongIMClient( ) == null ) {
                            return;
                        }
                        RongIMClient.getInstance( ).setConversationToTop( mConversationType , mTargetId , isChecked , new RongIMClient.ResultCallback( ) {
                            @Override
                            public void onSuccess( Object o ) {
                                // Posting on the kit's event bus tells other subscribers about the
                                // new pin state; the success toast follows.
                                RongContext.getInstance( ).getEventBus( ).post( new Event.ConversationTopEvent( mConversationType , mTargetId , isChecked ) );
                                ToastDialog.getInstance( null ).setToastText( R.string.me_chat_set_success).setIcon( R.drawable.ys_success ).show( );
                            }
                            @Override
                            public void onError( RongIMClient.ErrorCode errorCode ) {
                                ToastDialog.getInstance( null ).setToastText( R.string.me_chat_failed ).show( );
                            }
                        } );
                    }
                } , 300 );
            }
        } );
        //  设置勿扰
        mSbtnChatDistrub.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener( ) {
            @Override
            public void onCheckedChanged( CompoundButton buttonView , final boolean isChecked ) {
                mSbtnChatDistrub.postDelayed( new Runnable( ) {
                    @Override
                    public void run( ) {
                        if ( conversation == null || TextUtils.isEmpty( mTargetId ) || RongIM.getInstance( ) == null || RongIM.getInstance( ).getRongIMClient( ) == null ) {
                            return;
                        }
                        // Checked maps to DO_NOT_DISTURB and unchecked maps to NOTIFY.
                        final Conversation.ConversationNotificationStatus status = ( isChecked ) ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB  : Conversation.ConversationNotificationStatus.NOTIFY ;
                        RongIMClient.getInstance( ).setConversationNotificationStatus( mConversationType , mTargetId , status , new RongIMClient.ResultCallback( ) {
                            @Override
                            public void onSuccess( Object o ) {
                                // Writing the cache here is what lets the next opening of this
                                // screen, which reads the cache in initViewData, show the new
                                // state.
                                RongContext.getInstance( ).setConversationNotifyStatusToCache( ConversationKey.obtain( mTargetId , mConversationType ) , status );
                                RongContext.getInstance( ).getEventBus( ).post( new Event.ConversationNotificationEvent( mTargetId , mConversationType , status ) );
                                ToastDialog.getInstance( null ).setToastText( R.string.me_chat_set_success).setIcon( R.drawable.ys_success ).show( );
                            }
                            @Override
                            public void onError( RongIMClient.ErrorCode errorCode ) {
                                ToastDialog.getInstance( null ).setToastText( R.string.me_chat_failed ).show( );
                            }
                        } );
                    }
                } , 300 );
            }
        } );
        //  加入/移出黑名单
        mSbtnChatBlack.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener( ) {
            @Override
            public void onCheckedChanged( CompoundButton buttonView , final boolean isChecked ) {
                mSbtnChatBlack.postDelayed( new Runnable( ) {
                    @Override
                    public void run( ) {
                        // Same guard as the other switches; when it fails, neither the chat client
                        // nor the server is contacted.
                        if (  conversation == null              ||
                              TextUtils.isEmpty( mTargetId )    ||
                              RongIM.getInstance( ) == null     ||
                              RongIM.getInstance( ).getRongIMClient( ) == null
                            ) {
                            return;
                        }
                        if ( isChecked ) {
                            // Strips every "YSU" and parses the rest. For example, "YSU1024"
                            // becomes "1024" and then 1024. This runs before the request, so the
                            // id must be numeric once the prefix is removed.
                            final int id = Integer.parseInt( mTargetId.replace( "YSU" , "" ) );
                            // The loading dialog is dismissed in the client error callback and in
                            // the server success callback below.
                            LoadDialog.getInstance( null ).setLoadText( R.string.dialog_wait_to_request ).show( );
                            // Blocking has two steps. The chat client's blacklist is updated
                            // first, and the server request is sent only after that succeeds.
                            RongIMClient.getInstance( ).addToBlacklist( mTargetId , new RongIMClient.OperationCallback( ) {
                                @Override
                                public void onSuccess( ) {
                                    userEntity.loadUserBlack( id , new YSJsonHttpResponseHandler( ) {
                                        @Override
                                        public void onSuccess( int statusCode , Header[ ] headers , JSONObject response ) {
                                            LoadDialog.getInstance( null ).dismiss( );
                                            // optBoolean gives false and optString gives an empty
                                            // string when the key is missing. A reply without
                                            // "success" is therefore shown as a failure with its
                                            // message.
                                            boolean success = response.optBoolean( "success" );
                                            String message  = response.optString ( "message" );
                                            if ( success ) {
                                                ToastDialog.getInstance( null ).setToastText( message ).setIcon( R.drawable.ys_success ).show( );
                                            } else {
                                                ToastDialog.getInstance( null ).setToastText( message ).show( );
                                            }
                                        }
                                    } );
                                }
                                @Override
                                public void onError( RongIMClient.ErrorCode errorCode ) {
                                    LoadDialog.getInstance( null ).dismiss( );
                                    ToastDialog.getInstance( null ).setToastText( R.string.me_chat_failed ).show( );
                                }
                            } );
                        } else {
                            // Same id parsing as the block branch.
                            final int id = Integer.parseInt( mTargetId.replace( "YSU" , "" ) );
                            LoadDialog.getInstance( null ).setLoadText( R.string.dialog_wait_to_request ).show( );
                            // Unblocking mirrors blocking: the chat client is updated first, then
                            // the server is called with the numeric id.
                            RongIMClient.getInstance( ).removeFromBlacklist( mTargetId , new RongIMClient.OperationCallback( ) {
                                @Override
                                public void onSuccess( ) {
                                    userEntity.loadUserUnBlack( id , new YSJsonHttpResponseHandler( ) {
                                        @Override
                                        public void onSuccess( int statusCode , Header[ ] headers , JSONObject response ) {
                                            LoadDialog.getInstance( null ).dismiss( );
                                            boolean success = response.optBoolean ( "success" );
                                            String message  = response.optString ( "message" );
                                            if ( success ) {
                                                ToastDialog.getInstance( null ).setToastText( message ).setIcon( R.drawable.ys_success ).show( );
                                            } else {
                                                ToastDialog.getInstance( null ).setToastText( message ).show( );
                                            }
                                        }
                                    } );
                                }

                                @Override
                                public void onError( RongIMClient.ErrorCode errorCode ) {
                                    LoadDialog.getInstance( null ).dismiss( );
                                    ToastDialog.getInstance( null ).setToastText( R.string.me_chat_failed ).show( );
                                }
                            } );
                        }
                    }
                } , 300 );
            }
        } );
    }

    @ Override
    public void onClick( View v ) {
        // The base class handles its own clicks first; the cases below only add screen-specific
        // actions.
        super.onClick( v );
        switch ( v.getId( ) ) {
            //  创建群聊
            case R.id.ll_group_chose:
                // Starts a group conversation that includes the current target.
                RongCloudEvent.getInstance ( ).startGroupConversation ( mTargetId );
                break;
            //  跳转到聊天背景
            case R.id.ll_set_bg:
                YSChatDetailSetBgFragment chatDetailSetBgFragment = new YSChatDetailSetBgFragment( );
                Bundle bundle = new Bundle( );
                // The background screen gets the target id lowercased under the "_id" key.
                bundle.putString( "_id" , mTargetId.toLowerCase( ) );
                chatDetailSetBgFragment.setArguments( bundle );
                // The new screen is pushed through the host callback with a slide-in animation.
                mCallback.addContent( chatDetailSetBgFragment , R.anim.next_right_in);
                break;
            //  清除聊天记录
            case R.id.ll_clear_record:
                clearRecord();
                break;
            //  举报用户
            case R.id.ll_chat_report:
                reportUser();
                break;
            //  返回
            case R.id.nav_layout_left:
                // The left navigation area doubles as the back button and plays the matching
                // slide-out animation.
                onBack( R.anim.next_right_out );
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentTag( ) {
        // The tag is the fully qualified class name, so all instances of this screen share one
        // tag.
        return TAG;
    }

    /**
     *  clear record
     */
    private void clearRecord( ) {
        // ButtonDialog is a shared instance, so its text and listener are set on every call; any
        // settings left by another screen are overwritten here.
        ButtonDialog.getInstance( null ).setContentText( R.string.dialog_chat_clear_record);
        ButtonDialog.getInstance( null ).setTitleText( R.string.dialog_title_prompt );
        ButtonDialog.getInstance( null ).setLeftBtnText( R.string.dialog_btn_cancel );
        ButtonDialog.getInstance( null ).setRightBtnText( R.string.dialog_btn_sure ).show( );
        // The listener is set after show() on the same shared dialog and takes effect on the next
        // button press.
        ButtonDialog.getInstance( null ).setButtonOnClickListener(new ButtonDialog.ButtonOnClickListener() {
            @Override
            public void setLeftBtnClickListener() {
                ButtonDialog.getInstance( null ).dismiss( );
            }

            @Override
            public void setRightBtnClickListener() {
                ButtonDialog.getInstance( null ).dismiss( );
                // The dialog is dismissed before this check, so a missing id or client closes it
                // silently without clearing anything.
                if( TextUtils.isEmpty( mTargetId) || RongIM.getInstance( ) == null || RongIM.getInstance( ).getRongIMClient( ) == null ) {
                    return;
                }
                // Asks the chat client to clear the messages of this conversation only; the result
                // is reported by toast.
                RongIM.getInstance( ).getRongIMClient( ).clearMessages( mConversationType , mTargetId , new RongIMClient.ResultCallback< Boolean >( ) {
                    @Override
                    public void onSuccess( Boolean aBoolean ) {
                        ToastDialog.getInstance( null ).setToastText( R.string.me_chat_clear_success).setIcon( R.drawable.ys_success ).show( );
                    }

                    @Override
                    public void onError( RongIMClient.ErrorCode errorCode ) {
                        ToastDialog.getInstance( null ).setToastText( R.string.me_chat_failed ).show( );
                    }
                } );
            }
        });
    }

    /**
     * 举报用户
     */
    private void reportUser() {
        // Unlike the shared dialogs, a new EditDialog is made for each report, so its content
        // belongs to this request alone.
        final EditDialog dialog = new EditDialog ( mContext );
        String title = mContext.getResources( ).getString(R.string.edit_dialog_user_title);
        // The title resource is a format string filled with the nickname; a null nickname is still
        // passed through to format.
        dialog.setTitleText( String.format( title , nickName ) );
        dialog.setEditHint( R.string.edit_dialog_user_hint );
        dialog.setButtonOnClickListener( new EditDialog.ButtonOnClickListener(){
            @Override
            public void setLeftBtnClickListener( ) {
                dialog.dismiss( );
            }

            @Override
            public void setRightBtnClickListener( ) {
                dialog.dismiss( );
                // The text is read after dismiss and sent as typed; an empty string is not
                // rejected here.
                String content = dialog.getEditContent( );
                // Same "YSU"-stripping id parsing as the blacklist switch; it runs before the
                // loading dialog is shown.
                int id = Integer.parseInt( mTargetId.replace( "YSU" , "" ) );
                LoadDialog.getInstance( null ).setLoadText( R.string.dialog_wait_to_request ).show( );
                ticketEntity.loadUserReport( id , nickName , content , new YSJsonHttpResponseHandler( ) {
                    @Override
                    public void onSuccess( int statusCode , Header[ ] headers , JSONObject response ) {
                        LoadDialog.getInstance( null ).dismiss( );
                        boolean success = response.optBoolean( "success" );
                        String  message = response.optString ( "message" );
                        if ( success ) {
                            // On success a smiley icon is shown with the server's message plus a
                            // trailing newline.
                            ToastDialog.getInstance( null ).setIcon( R.drawable.ys_smiley ).setToastText( message + "\n" ).show( );
                        } else {
                            ToastDialog.getInstance( null ).setToastText( message ).show( );
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        LoadDialog.getInstance(null).dismiss();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }
                } );
            }
        } );
        dialog.show( );
    }
}
