/*
 * Builds the user's "mine" screen as a list with a single grid row of three entries: profile,
 * likes and settings. Each entry is an icon and a string resource. The view is inflated and filled
 * once and then reused while contentView is set.
 */
package zone.yes.view.fragment.ysuser.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import zone.yes.R;
import zone.yes.control.adapter.ysuser.set.YSUserMeMineAdapter;
import zone.yes.view.fragment.ysabstract.YSAbstractMainFragment;

public class YSMeMineFragment extends YSAbstractMainFragment {
    public static final String TAG = YSMeMineFragment.class.getName();
    private ListView listView;
    private YSUserMeMineAdapter adapter;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			mInflater = inflater;
			contentView = mInflater.inflate(R.layout.fragment_user_mine, container, false);
            initView(contentView);
            initViewData();
		}
		return contentView;
	}

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.id_scrolllayout_innerscrollview);
    }

	private void initViewData() {
        adapter = new YSUserMeMineAdapter(mContext, this);
        // One SetGridEntity holds all three cells. These are inner classes of the adapter, so they
        // are created through the adapter instance.
        YSUserMeMineAdapter.SetGridEntity[] gridEntitys = new YSUserMeMineAdapter.SetGridEntity[]{adapter.new SetGridEntity()};
        gridEntitys[0].setEntity_01 = adapter.new SetEntity(R.drawable.mine_profile, R.string.user_mine_profile);
        gridEntitys[0].setEntity_02 = adapter.new SetEntity(R.drawable.mine_like, R.string.user_mine_like);
        gridEntitys[0].setEntity_03 = adapter.new SetEntity(R.drawable.mine_setting, R.string.user_mine_set);
        adapter.setDatas(gridEntitys);
        listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

    @Override
    public String getFragmentTag() {
        return TAG;
    }
}
