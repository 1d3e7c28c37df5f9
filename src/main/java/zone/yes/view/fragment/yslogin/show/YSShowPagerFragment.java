/*
 * Inflates a login show layout once and copies a stored string into its single text view.
 * setShowStr must run before the view is first created, because the text is read only during that
 * first inflation.
 */
package zone.yes.view.fragment.yslogin.show;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zone.yes.R;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSShowPagerFragment extends YSAbstractMainFragment {
    public final static String TAG = YSShowPagerFragment.class.getName();
    private String show_str;
    private TextView showTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in contentView, so later calls return it without re-reading
        // show_str.
        if (contentView == null) {
            mInflater = inflater;
            contentView = inflater.inflate(R.layout.fragment_login_show, container, false);
            initViewValue(contentView);
        }
        return contentView;
    }

    private void initViewValue(View contentView) {
        showTxt = (TextView) contentView.findViewById(R.id.login_show_txt);
        showTxt.setText(show_str);
    }

    /**
     * Only stores the value; once the view exists, a later call does not change the text on
     * screen.
     */
    public void setShowStr(String str){
        show_str=str;
    }
    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
