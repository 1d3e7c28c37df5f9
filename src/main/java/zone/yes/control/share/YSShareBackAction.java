/*
 * Listens for the result of a ShareSDK share and turns it into user feedback: success shows a
 * toast with a smiley icon, while an error or a cancel both show the same share failure toast.
 * Each callback also dismisses the waiting dialog raised by YSOneKeyShare, and only the error path
 * logs, writing the throwable's text under this class's name.
 */
package zone.yes.control.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

import zone.yes.R;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;

public class YSShareBackAction implements PlatformActionListener {

    public static String TAG =  YSShareBackAction.class.getName();

    public YSShareBackAction(){}

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        ToastDialog.getInstance(null).setIcon(R.drawable.ys_smiley).setToastText(R.string.share_success).show();
        LoadDialog.getInstance(null).dismiss();
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        ToastDialog.getInstance(null).setToastText(R.string.share_fail).show();
        LoadDialog.getInstance(null).dismiss();
        YSLog.e(TAG, TAG + throwable.toString());
    }

    @Override
    public void onCancel(Platform platform, int i) {
        ToastDialog.getInstance(null).setToastText(R.string.share_fail).show();
        LoadDialog.getInstance(null).dismiss();
    }
}
