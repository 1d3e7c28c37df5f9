/*
 * Settings screen that deletes the app's image file cache. A click on the clear row only posts
 * CLEAR_FILE_CACHE_LOAD to mHandler. Handling that message shows a loading dialog and starts a
 * worker thread that deletes the cache folder. The worker then posts CLEAR_FILE_CACHE_FINISH, and
 * that message dismisses the dialog and shows a toast. The two messages must arrive in that order,
 * and mHandler is the only link between the UI thread and the worker.
 */
package zone.yes.view.fragment.ysuser.me.set;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;

import zone.yes.R;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMeSetCacheFragment extends YSAbstractMainFragment implements Handler.Callback {
    public static final String TAG = YSMeSetCacheFragment.class.getName();
    /**
     * LOAD starts the clearing and FINISH reports it done. Both are handled in handleMessage.
     */
    private static final int CLEAR_FILE_CACHE_LOAD = 0x01;
    private static final int CLEAR_FILE_CACHE_FINISH = 0x02;

    private LinearLayout mNav;

    /**
     * Created in initViewData on the thread running onCreateView. Messages the worker thread sends
     * through it are therefore handled on that thread, where the dialogs are shown and dismissed.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_user_mine_set_cache, container, false);
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        View right = mNav.findViewById(R.id.nav_btn_right);
        // INVISIBLE rather than GONE keeps the right button's layout space while hiding it.
        right.setVisibility(View.INVISIBLE);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.user_set_cache_title);
        TextView back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        back.setText(R.string.nav_bar_set_back);

        // The back area is twice the navigation-bar height, and both its container and the back
        // text get that width.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    private void initViewData() {
        mHandler = new Handler(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(R.anim.next_right_out);
                break;
            case R.id.ll_set_cache_clear:
                // The click does no work itself. It queues LOAD so the dialog and worker are
                // started from handleMessage.
                Message message = new Message();
                message.what = CLEAR_FILE_CACHE_LOAD;
                mHandler.sendMessage(message);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case CLEAR_FILE_CACHE_LOAD:
                LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_clear).show();
                // Delete the image cache off the main thread, then report back
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The cache directory is resolved from FileUtil.IMAGE_CACHE_PATH through
                        // StorageUtils, and both the lookup and the recursive delete run on the
                        // worker thread.
                        String filePath = StorageUtils.getOwnCacheDirectory(mContext, FileUtil.IMAGE_CACHE_PATH).getPath();
                        FileUtil.deleteFolder(filePath);
                        // Sent only after deleteFolder returns, so the dialog stays up for the
                        // whole deletion.
                        Message message = new Message();
                        message.what = CLEAR_FILE_CACHE_FINISH;
                        mHandler.sendMessage(message);
                    }
                }).start();
                break;

            case CLEAR_FILE_CACHE_FINISH:
                LoadDialog.getInstance(null).dismiss();
                // The toast shows only after the loading dialog has been dismissed.
                ToastDialog.getInstance(null).setToastText("清理完毕").show();
                break;
        }
        // Returning false lets Handler also run its own handleMessage, which is empty for a
        // Handler built around a callback.
        return false;
    }
}
