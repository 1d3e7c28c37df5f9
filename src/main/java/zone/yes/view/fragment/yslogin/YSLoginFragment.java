/*
 * Login screen that shows a two-page intro pager and starts Sina Weibo or QQ sign-in. onCreateView
 * builds the page strings and the two overlay images before initView, because the pager adapter
 * and the delayed animation read them. initListener ties each pager page to one overlay image
 * whose alpha follows the scroll offset. onClick shows a loading dialog, runs the platform
 * authorization, then sends the returned data through the user entity. On success the content is
 * replaced by MainFragment; on an unsuccessful result the dialog is dismissed and a toast is
 * shown; on failure both platform authorizations and the stored "me" folder are removed. onResume
 * and onStop restart and clear the first image's animation.
 */
package zone.yes.view.fragment.yslogin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;

import zone.yes.R;
import zone.yes.control.response.ysuser.me.YSMeHttpResponseHandler;
import zone.yes.control.share.YSShareTypeQQ;
import zone.yes.control.share.YSShareTypeSinaWeibo;
import zone.yes.mclibs.constant.FileUtil;
import zone.yes.mclibs.widget.dialog.LoadDialog;
import zone.yes.mclibs.widget.dialog.ToastDialog;
import zone.yes.mclibs.widget.viewpager.PagerView;
import zone.yes.mclibs.widget.viewpager.view.circle.CirclePagerView;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.entity.ysuser.me.YSMeEntity;
import zone.yes.view.fragment.MainFragment;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;
import zone.yes.view.fragment.yslogin.show.YSShowPagerFragment;

public class YSLoginFragment extends YSAbstractMainFragment {

    public final static String TAG = YSLoginFragment.class.getName();

    /* user */
    private YSUserEntity userEntity = new YSUserEntity();

    /* viewpager */
    private CirclePagerView mViewPager;

    /* views */
    private String[] show_strs = {};
    /**
     * There is one image per pager page; transformPage indexes this array by page position, so its
     * length must match the adapter's page count of two.
     */
    private ImageView[] views;

    /* animation */
    private Animation animation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_login, container, false);
            // string
            show_strs = new String[]{
                    mContext.getResources().getString(R.string.app_str_null),
                    mContext.getResources().getString(R.string.app_str_null)
            };
            // views
            views = new ImageView[]{
                    (ImageView) contentView.findViewById(R.id.login_show_img_1),
                    (ImageView) contentView.findViewById(R.id.login_show_img_2)
            };

            initView(contentView);
            initListener();
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The dialog is shown before the id switch; only the unsuccessful-result branches dismiss
        // it here, and the success branch does not.
        LoadDialog.getInstance(null).show();

        switch (v.getId()) {
            case R.id.login_show_bt_weibo: /* 微博登陆 */
                YSShareTypeSinaWeibo.weibo_authorize(new YSShareTypeSinaWeibo.WeiboPlatformActionListener() {
                    @Override
                    public void onCompleteSuccessToLogin(HashMap<String, Object> hashMap) {
                        // The map returned by the platform is passed to the user entity, whose
                        // handler reports the outcome through onSuccessLogin or onFailure.
                        userEntity.sinaLogin(hashMap, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_LOGIN) {
                            @Override
                            public void onSuccessLogin(int statusCode, boolean successed, YSMeEntity meEntity) {
                                // A false successed value is handled here with a toast; failures
                                // arrive in onFailure instead.
                                if (successed) {
                                    MainFragment main = new MainFragment();
                                    mCallback.replaceContent(main);
                                } else {
                                    LoadDialog.getInstance(null).dismiss();
                                    ToastDialog.getInstance(null).setToastText(R.string.login_shares_error).show(1000);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                // Clearing both the QQ and Weibo sessions and the files/me folder
                                // drops any partial login state, so the next attempt starts fresh.
                                YSShareTypeQQ.qq_remove();
                                YSShareTypeSinaWeibo.weibo_remove();
                                String path = mContext.getFilesDir().getPath() + File.separator + "me";
                                FileUtil.deleteFolder(path);
                            }
                        });
                    }
                });
                break;

            case R.id.login_show_bt_qq: /* QQ登陆 */
                YSShareTypeQQ.qq_authorize(new YSShareTypeQQ.QQPlatformActionListener() {
                    @Override
                    public void onCompleteSuccessToLogin(HashMap<String, Object> hashMap) {
                        // Same flow as the Weibo branch, using the QQ authorization data.
                        userEntity.qqLogin(hashMap, new YSMeHttpResponseHandler(YSMeHttpResponseHandler.ME_RESPONSE_TYPE.ME_LOGIN) {
                            @Override
                            public void onSuccessLogin(int statusCode, boolean successed, YSMeEntity meEntity) {
                                if (successed) {
                                    MainFragment main = new MainFragment();
                                    mCallback.replaceContent(main);
                                } else {
                                    LoadDialog.getInstance(null).dismiss();
                                    ToastDialog.getInstance(null).setToastText(R.string.login_shares_error).show(1000);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                YSShareTypeQQ.qq_remove();
                                YSShareTypeSinaWeibo.weibo_remove();
                                String path = mContext.getFilesDir().getPath() + File.separator + "me";
                                FileUtil.deleteFolder(path);
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    private void initView(View view) {
        // viewpager
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // Both fragment instances are created once with the adapter, and getItem hands them
            // out by position.
            private Fragment[] fragments = {
                    new YSShowPagerFragment(),
                    new YSShowPagerFragment()
            };

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The super call may return a fragment the FragmentManager already holds, so
                // setting the text here rather than in getItem also reaches restored pages.
                YSShowPagerFragment f = (YSShowPagerFragment) super.instantiateItem(container, position);
                if (f != null) {
                    f.setShowStr(show_strs[position]);
                }
                return f;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        };

        mViewPager = (CirclePagerView) view.findViewById(R.id.login_fragment);
        // A limit of 2 keeps both pages alive, so neither is destroyed and rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(adapter);

        // The animation is loaded after a 200ms delay, so the field stays null until then and the
        // first onResume skips starting it.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation = AnimationUtils
                        .loadAnimation(mContext, R.anim.translate_anim);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                views[0].startAnimation(animation);
            }
        }, 200);
    }

    private void initListener() {
        mViewPager.setTransformPage(new PagerView.LoopTransformer() {
            @Override
            public void transformPage(int position, View page, float positionOffset) {
                // The position selects the overlay image and must be 0 or 1 to stay inside views.
                final ImageView imgView = views[position];
                // Alpha follows the offset: below -1 or above 1 the image is hidden, from -1 to 0
                // it is fully shown, and from 0 to 1 it fades linearly, e.g. an offset of 0.25
                // gives alpha 0.75.
                if (positionOffset < -1) {
                    imgView.setAlpha(0);
                } else if (positionOffset <= 0) {
                    imgView.setAlpha(1);
                } else if (positionOffset <= 1) {
                    imgView.setAlpha(1 - positionOffset);
                } else {
                    imgView.setAlpha(0);
                }
            }
        });
        mCallback.onCallBack(0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover a resume before the views exist or before the delayed runnable has
        // loaded the animation.
        if (views != null && views[0] != null && animation != null) {
            views[0].startAnimation(animation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing on stop halts the animation while the screen is hidden, and onResume starts it
        // again.
        if (views != null && views[0] != null) {
            views[0].clearAnimation();
        }
    }

    /**
     * fragment tag
     *
     * @return
     */
    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
