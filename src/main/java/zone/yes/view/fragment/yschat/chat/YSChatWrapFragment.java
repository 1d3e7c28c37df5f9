/*
 * Hosts RongIM's conversation list. On the first view creation, it connects to RongIM with the
 * stored token, but only when running in the app's main process. Whether the connection succeeds,
 * the token is rejected or an error comes back, the list fragment is added afterward. Only a
 * successful connection sets the connect flag and installs the extra listeners. Outside the main
 * process no connection is attempted and no list is shown.
 */
package zone.yes.view.fragment.yschat.chat;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.YSConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import zone.yes.R;
import zone.yes.control.YSApplication;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.Variable;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSChatWrapFragment extends YSAbstractMainFragment {
	public static final String TAG = YSChatWrapFragment.class.getName();

	/**
	 * Becomes true only in onSuccess and is reset to false on a token or connection error.
	 */
	public boolean connect = false;

	public YSChatWrapFragment() {
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(contentView == null){
			mInflater = inflater;
			contentView = inflater.inflate(R.layout.fragment_chat_wrap, container, false);
			initView(contentView);
			connectRongIM();
		}
		return contentView;
	}

	private void initView(View view) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void connectRongIM() {
		// Compares the package name with the current process name so that secondary processes of
		// the app skip connecting.
		if (mContext.getApplicationInfo().packageName.equals(YSApplication.getCurProcessName(mContext.getApplicationContext()))) {
			try {
				RongIM.connect(Variable.RONG_IM_TOKEN, new RongIMClient.ConnectCallback() {

					@Override
					public void onTokenIncorrect() {
						YSLog.e(TAG, "----connect onTokenIncorrect--");
						connect = false;
						showConversationFragment();
					}

					@Override
					public void onSuccess(String userId) {
						YSLog.e(TAG, "----connect onSuccess--");
						connect = true;
						// Extra listeners are installed only after a successful connection.
						RongCloudEvent.getInstance().setOtherListener();
						showConversationFragment();
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
						YSLog.e(TAG, "----connect onError ErrorCode----:" + e);
						connect = false;
						showConversationFragment();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs from connection callbacks, which can arrive after the fragment's state is saved.
	 * commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw then.
	 * Each callback adds a new list fragment to the same container.
	 */
	private void showConversationFragment() {
		YSConversationListFragment fragment = new YSConversationListFragment();
		// Query parameters are keyed by conversation type name: private and system conversations
		// are listed one by one, while group conversations are aggregated.
		Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist")
						.appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
						.appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true") // 设置群组会话聚合显示
						.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false") // 设置系统会话非聚合显示
						.build();

		fragment.setUri(uri);
		// 设置 ConversationListFragment 的 URI。
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.rong_conversation_list_fragment, fragment);
		transaction.commitAllowingStateLoss();//提交Fragment
	}
}
