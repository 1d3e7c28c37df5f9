/*
 * Shows a bottom share dialog with five buttons and, on a click, shares one prepared parameter set
 * through the matching ShareSDK platform. showShareDialog builds the dialog from parallel arrays
 * of labels, icons, colors and view ids, shows it, then attaches a click listener. Each click
 * shows a waiting dialog, closes the share dialog and gives the chosen platform the caller's
 * listener before sharing, so that listener is where the waiting dialog has to be closed.
 */
package zone.yes.control.share;

import android.content.Context;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import zone.yes.R;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.view.widget.dialog.MoreDialog;

public class YSOneKeyShare {

    /**
     * 加载底部分享对话框
     */
    public static void showShareDialog(Context mContext, Platform.ShareParams[] shareParamses, PlatformActionListener paListener){
        // The five entries of names, ress, colors and the id array are matched by position, so the
        // Weibo label, icon, color and first id all describe the same button.
        String title = mContext.getResources().getString(R.string.share_to_friend);
        int[] names = {R.string.share_weibo, R.string.share_wechat, R.string.share_wechat_circle, R.string.share_qq, R.string.share_qzone};
        int[] ress = {R.drawable.sns_weibo, R.drawable.sns_wechat, R.drawable.share_wx_timeline_on, R.drawable.sns_qq, R.drawable.share_qzone_on};
        int[] colors = {-1,-1,-1,-1,-1};
        MoreDialog
                .getInstance(null)
                .resetHorizontalDialogButton(title,names,ress,colors,
                        new int[] {
                                R.id.id_morelayout_user_data_01,
                                R.id.id_morelayout_user_data_02,
                                R.id.id_morelayout_user_data_03,
                                R.id.id_morelayout_user_data_04,
                                R.id.id_morelayout_user_data_05
                        }
                ).show();
        // The listener is attached through a second getInstance(null) call, so it only reaches the
        // dialog just shown if both calls return the same object.
        MoreDialog.getInstance(null).setMoreOnClickListener(new MoreDialog.MoreOnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // Case order fixes which shareParamses index each button uses: Weibo 0, Wechat
                    // 1, Wechat Moments 2, QQ 3, QZone 4. The array therefore needs five entries;
                    // a shorter one throws ArrayIndexOutOfBoundsException only when a button past
                    // its end is clicked.
                    case R.id.id_morelayout_user_data_01:
                        // The waiting dialog is shown before the share starts and stays up until
                        // paListener closes it; YSShareBackAction, for example, dismisses it in
                        // every callback.
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        MoreDialog.getInstance(null).dismiss();
                        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        weibo.setPlatformActionListener(paListener);
                        weibo.share(shareParamses[0]);
                        break;
                    case R.id.id_morelayout_user_data_02:
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        MoreDialog.getInstance(null).dismiss();
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        wechat.setPlatformActionListener(paListener);
                        wechat.share(shareParamses[1]);
                        break;
                    case R.id.id_morelayout_user_data_03:
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        MoreDialog.getInstance(null).dismiss();
                        Platform wechatmoments = ShareSDK.getPlatform(WechatMoments.NAME);
                        wechatmoments.setPlatformActionListener(paListener);
                        wechatmoments.share(shareParamses[2]);
                        break;
                    case R.id.id_morelayout_user_data_04:
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        MoreDialog.getInstance(null).dismiss();
                        Platform qq = ShareSDK.getPlatform(QQ.NAME);
                        qq.setPlatformActionListener(paListener);
                        qq.share(shareParamses[3]);
                        break;
                    case R.id.id_morelayout_user_data_05:
                        LoadDialog.getInstance(null).setLoadText(R.string.dialog_wait_to_request).show();
                        MoreDialog.getInstance(null).dismiss();
                        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                        qzone.setPlatformActionListener(paListener);
                        qzone.share(shareParamses[4]);
                        break;
                    // Clicks on views with any other id are ignored.
                    default:
                        break;
                }
            }
        });
    }
}
