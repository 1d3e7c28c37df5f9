/*
 * Shows the settings menu. Each row opens a sub-screen through mCallback.addContent with a
 * right-in animation, except the share row and the logout row. The share row opens a share dialog
 * built from five platform parameter sets that all carry the same title, text, link and image. The
 * logout row asks for confirmation with the shared PopupDialog. After confirming, it pops this
 * screen, then 300 ms later shows the login screen and clears QQ and Weibo authorization, the
 * local "me" folder and the IM session.
 */
package zone.yes.view.fragment.ysuser.me.set;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;

import zone.yes.R;
import zone.yes.control.share.YSOneKeyShare;
import zone.yes.control.share.YSShareBackAction;
import zone.yes.control.share.YSShareTypeQQ;
import zone.yes.control.share.YSShareTypeSinaWeibo;
import zone.yes.library.rongcloud.RongCloudEvent;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.PopupDialog;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yschat.property.YSMyChatSetFragment;
import zone.yes.view.fragment.yschat.property.YSMyChatSetMessageFragment;
import zone.yes.view.fragment.ysexplore.property.about.YSAboutFragment;
import zone.yes.view.fragment.yslogin.YSLoginFragment;

/**
 * Class: 系统设置
 */
public class YSMeSetFragment extends YSAbstractMainFragment {


    public static final String TAG = YSMeSetFragment.class.getName();

    private LinearLayout mNav;

    public YSMeSetFragment() { super(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_user_mine_set, container, false);
            initView(contentView);

            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
        return contentView;
    }

    private void initView(View view) {
        this.mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        this.mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        // INVISIBLE rather than GONE, so the hidden right button still takes up its space in the
        // nav bar.
        this.mNav.findViewById(R.id.nav_btn_right).setVisibility(View.INVISIBLE);;

        TextView tilte = ((TextView)mNav.findViewById(R.id.nav_content_txt));
        TextView back = ((TextView)mNav.findViewById(R.id.nav_btn_left));

        tilte.setVisibility(View.VISIBLE);
        tilte.setText(R.string.nav_bar_set_title);
        back.setText(R.string.nav_bar_set_back);

        // Same sizing rule as the feedback screen: the back area and back button are twice the nav
        // height wide.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;
        LinearLayout navLayout = (LinearLayout) this.mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        navParams.width = backWidth;
        navLayout.setLayoutParams(navParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams) back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

    /**
     * Builds one ShareParams per platform from the same four values.
     */
    private void shareFriends() {
        String _title  = "YES新青年~最纯粹的照片兴趣社区 ";
        String _url    = "http://app.example/app/mob";
        String _content  = "有趣有爱的小伙伴们都在这里, 快来加入吧! ";
        String _imgPath = "http://img.example/topic/c1c93629cdae42fe0b68060a7e7f7390!640f";

        // The Weibo params put title, content and link together in a single text field.
        Platform.ShareParams weibo = new SinaWeibo.ShareParams();
        weibo.setText(_title + _content + _url);
        weibo.setImageUrl(_imgPath);

        // WeChat and Moments use SHARE_WEBPAGE with a separate title, text, url and image.
        Platform.ShareParams wapLink = new Wechat.ShareParams();
        wapLink.setShareType(Platform.SHARE_WEBPAGE);
        wapLink.setTitle(_title);
        wapLink.setText(_content);
        wapLink.setUrl(_url);
        wapLink.setImageUrl(_imgPath);

        Platform.ShareParams wapPYQLink = new WechatMoments.ShareParams();
        wapPYQLink.setShareType(Platform.SHARE_WEBPAGE);
        wapPYQLink.setTitle(_title);
        wapPYQLink.setText(_content);
        wapPYQLink.setUrl(_url);
        wapPYQLink.setImageUrl(_imgPath);

        // QQ and QZone carry the link through setTitleUrl instead of setUrl.
        Platform.ShareParams qp = new QQ.ShareParams();
        qp.setTitle(_title);
        qp.setTitleUrl(_url);
        qp.setText(_content);
        qp.setImageUrl(_imgPath);

        Platform.ShareParams qpzone = new QZone.ShareParams();
        qpzone.setTitle(_title);
        qpzone.setTitleUrl(_url);
        qpzone.setText(_content);
        qpzone.setImageUrl(_imgPath);

        // The dialog receives the platforms in this order: Weibo, WeChat, Moments, QQ, QZone.
        Platform.ShareParams[] shareParams = new Platform.ShareParams[]{weibo, wapLink, wapPYQLink, qp, qpzone};

        YSOneKeyShare.showShareDialog(this.mContext,shareParams, new YSShareBackAction());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_set_notify:
                YSMyChatSetMessageFragment chatSetMessageFragment = new YSMyChatSetMessageFragment();
                this.mCallback.addContent(chatSetMessageFragment, R.anim.next_right_in);
                break;

            case R.id.ll_set_im:
                YSMyChatSetFragment messageSet = new YSMyChatSetFragment();
                // The chat settings screen is opened with show_message_notify set to false.
                Bundle messageSetBundle = new Bundle();
                messageSetBundle.putBoolean("show_message_notify", false);
                messageSet.setArguments(messageSetBundle);
                this.mCallback.addContent(messageSet, R.anim.next_right_in);
                break;

            case R.id.ll_set_guide:
                YSMeSetGuideFragment guideFragment = new YSMeSetGuideFragment();
                this.mCallback.addContent(guideFragment, R.anim.next_right_in);
                break;

            // Reuses YSAboutFragment to show the agreement page. The bundle sets the back icon,
            // back animation, back label, title and the page URL.
            case R.id.ll_set_agreement:
                YSAboutFragment agreementFragment = new YSAboutFragment();
                Bundle agreementBundle = new Bundle();
                agreementBundle.putBoolean("showBackIcon", true);
                agreementBundle.putInt("backAnim", R.anim.next_right_out);
                agreementBundle.putInt("backRes", R.string.nav_bar_set_back);
                agreementBundle.putInt("titleRes", R.string.nav_bar_explore_about_title);
                agreementBundle.putString("urlStr", "http://static.example/community/agreement.html");
                agreementFragment.setArguments(agreementBundle);
                this.mCallback.addContent(agreementFragment, R.anim.next_right_in);
                break;

            case R.id.ll_set_feedback:
                YSMeSetFeedbackFragment feedbackFragment = new YSMeSetFeedbackFragment();
                this.mCallback.addContent(feedbackFragment, R.anim.next_right_in);
                break;

            case R.id.ll_set_share:
                shareFriends();
                break;

            case R.id.ll_set_cache:
                YSMeSetCacheFragment cacheFragment = new YSMeSetCacheFragment();
                this.mCallback.addContent(cacheFragment, R.anim.next_right_in);
                break;

            case R.id.user_mine_set_login_out:
                // PopupDialog is a shared instance, so the sure button's listener is replaced
                // every time before the popup is shown.
                PopupDialog.getInstance(null).findViewById(R.id.popup_btn_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order on confirm: close the popup, show the loading dialog, and pop this
                        // screen with no animation. The rest runs 300 ms later on the thread that
                        // created the Handler.
                        PopupDialog.getInstance(null).dismiss();
                        LoadDialog.getInstance(null).show();
                        mCallback.onBack(R.anim.next_null);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                YSLoginFragment loginFragment = new YSLoginFragment();
                                mCallback.replaceContent(loginFragment);

                                // Removes the stored QQ and Weibo authorization after the login
                                // screen replaces the current content.
                                YSShareTypeQQ.qq_remove();
                                YSShareTypeSinaWeibo.weibo_remove();

                                // Deletes the "me" folder under the app's private files directory,
                                // then logs out of the IM session.
                                String pathStr = mContext.getFilesDir().getPath() + File.separator + "me";
                                FileUtil.deleteFolder(pathStr);

                                RongCloudEvent.getInstance().rongImLogout();
                            }
                        }, 300);
                    }
                });
                PopupDialog.getInstance(null).show();
                break;

            case R.id.nav_layout_left:
                // Pops this screen with the right-out animation.
                this.onBack(R.anim.next_right_out);
                break;
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
