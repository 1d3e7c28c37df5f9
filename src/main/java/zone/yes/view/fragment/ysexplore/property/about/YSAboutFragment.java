/*
 * Shows a web page under a black navigation bar whose title, back text, back icon and exit
 * animation all come from the fragment arguments. onCreateView reads the arguments first because
 * initView needs titleRes, backRes and showBackIcon. It then builds the bar, and initViewData
 * schedules the page load. Both the back key and a tap on the left area of the bar leave through
 * onBack with the same backAnim value.
 */
package zone.yes.view.fragment.ysexplore.property.about;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.mclibs.widget.webview.ProgressWebView;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

/**
 * 关于页面
 *
 */
public class YSAboutFragment extends YSAbstractMainFragment{

	public static final String TAG = YSAboutFragment.class.getName();

    private LinearLayout mNav;                                      //标题栏
    protected TextView back;                                        //返回

    protected String urlStr;                                    //需要加载url地址
    protected int titleRes;                                     //标题
    protected boolean showBackIcon;                             //显示返回按钮图标
    protected int backRes;                                      //返回字符串
    protected int backAnim;                                     //返回动画

    private ProgressWebView webView;                                // 推荐页面

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only on the first call. Later calls return the cached contentView,
		// so the arguments are read and the page is loaded only once per instance.
		if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_explore_about, container, false);
			initData();
            initView(contentView);
            initViewData();
            resetNavHeight(R.dimen.layout_scroll_navigationHeight);
        }
		return contentView;
	}

    protected void initView(View view) {
        // 标题栏
        mNav = (LinearLayout) view.findViewById(R.id.nav_layout);
        mNav.setBackgroundColor(mContext.getResources().getColor(R.color.ys_black));
        TextView mRightView = (TextView) mNav.findViewById(R.id.nav_btn_right);
        mRightView.setVisibility(View.GONE);
        back = (TextView) mNav.findViewById(R.id.nav_btn_left);
        if(!showBackIcon) back.setCompoundDrawables(null, null, null, null);
        String backTxt = mContext.getResources().getString(backRes);
        // Back text longer than four characters is cut to its first four characters plus an
        // ellipsis. For example, "ABCDEF" becomes "ABCD...", while a four-character text is shown
        // unchanged.
        if(backTxt.length() > 4){
            backTxt = backTxt.substring(0, 4) + "...";
        }
        back.setText(backTxt);
        TextView tilte = (TextView) mNav.findViewById(R.id.nav_content_txt);
        tilte.setVisibility(View.VISIBLE);
        tilte.setTypeface(Typeface.DEFAULT_BOLD);
        tilte.setText(titleRes);
        // 推荐列表
        webView = (ProgressWebView)view.findViewById(R.id.explore_recommend_webView);
        // The left area and the back label are both widened to twice the navigation-height
        // dimension, so a 48px height gives 96px.
        int backWidth = mContext.getResources().getDimensionPixelSize(R.dimen.layout_scroll_navigationHeight) * 2;// 标题栏左侧宽度
        LinearLayout navLeftLayout = (LinearLayout)mNav.findViewById(R.id.nav_layout_left);
        RelativeLayout.LayoutParams navLeftParams = (RelativeLayout.LayoutParams)navLeftLayout.getLayoutParams();
        navLeftParams.width = backWidth;
        navLeftLayout.setLayoutParams(navLeftParams);

        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)back.getLayoutParams();
        backParams.width = backWidth;
        back.setLayoutParams(backParams);
    }

	protected void initData() {
        Bundle bundle = getArguments();
        // Without arguments every field keeps its Java default: a null URL, zero resource ids and
        // no back icon.
        if(bundle != null){
            urlStr = bundle.getString("urlStr");
            titleRes = bundle.getInt("titleRes");
            backRes = bundle.getInt("backRes");
            backAnim = bundle.getInt("backAnim");
            showBackIcon = bundle.getBoolean("showBackIcon");
        }
	}
	
	private void initViewData(){
        if(webView != null){
            // The settings and the load run 200 ms after setup, on the web view's own message
            // queue. They are skipped entirely if the layout has no web view with that id.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Cached resources are used whenever present, even if stale, and the network
                    // is used only when nothing is cached.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    webView.loadUrl(urlStr);
                    // Loading each clicked link into the same view and returning true keeps
                    // navigation inside this page instead of handing the URL to another app.
                    webView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                }
            }, 200);
        }
    }

	@Override
	public void onKeyPress(int keyCode, KeyEvent event) {
		// Only the first back-key event acts, so a held key does not pop several times, and
		// nothing happens while the inherited keyBack flag is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && !keyBack) {
            onBack(backAnim);
        }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
            case R.id.nav_layout_left:
                onBack(backAnim);
                break;
            default:
                break;
        }
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

}
