/*
 * Lists active users of a day as rows showing an avatar, a nickname, an optional badge and a
 * signature. getView inflates or recycles a row, stores its position on the view, and binds the
 * user entity; each field is redrawn only when shouldRedraw allows it. A tap on a row passes the
 * stored position to the fragment callback, which decides what to do with it.
 */
package zone.yes.control.adapter.ysheart.today.day;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.listener.clicker.OnConvertViewClickListener;
import zone.yes.control.listener.loader.YSImageLoadingListener;
import zone.yes.mclibs.constant.StringUtil;
import zone.yes.mclibs.constant.ViewUtil;
import zone.yes.mclibs.widget.imageview.imageload.ImageLoaderViewAware;
import zone.yes.modle.entity.ysuser.YSUserEntity;
import zone.yes.modle.interfaces.YSOnListListener;

public class YSDayActiveUserAdapter extends YSObjectAdapter {
    private final String TAG = YSDayActiveUserAdapter.class.getName();
    /**
     * Tag key for the row position, shared with the click listener created in
     * setOnItemClickListener.
     */
    private final int POSITION = 251658241;

    public YSDayActiveUserAdapter(Context context, YSOnListListener callback) {
        super(context, callback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_day_active_user, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
            // The listener is attached once per inflated row. Recycled rows rely on the position
            // tag that is refreshed on each bind.
            setOnItemClickListener(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Refreshed on every bind, so that a reused row reports its current index when tapped.
        convertView.setTag(POSITION, position);
        YSUserEntity userEntity = (YSUserEntity) datas.get(position);
        setHolderValue(holder, userEntity);
        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.img_avatar = (ImageView) v.findViewById(R.id.iv_day_active_avatar);
        holder.txt_nickname = (TextView) v.findViewById(R.id.tv_day_active_nickname);
        holder.img_badge = (ImageView) v.findViewById(R.id.tv_day_active_badge);
        holder.txt_signature = (TextView) v.findViewById(R.id.tv_day_active_signature);
        return holder;
    }

    private void setHolderValue(ViewHolder holder, YSUserEntity userEntity) {
        if (ViewUtil.shouldRedraw(holder.img_avatar, userEntity.avatar)) {
            // The tag stores the unsuffixed avatar URL, because that is the value compared on the
            // next bind.
            holder.img_avatar.setTag(userEntity.avatar);
            String avatar;
            // The size suffix is added only when the avatar flag passes compareAvatarFlag. For
            // example, an avatar of "a" becomes "a!100" when the flag passes and stays "a" when it
            // does not.
            avatar = StringUtil.compareAvatarFlag(userEntity.avatarFlag) ? userEntity.avatar + "!100" : userEntity.avatar;
            ImageLoader.getInstance().displayImage(avatar, new ImageLoaderViewAware(holder.img_avatar), new YSImageLoadingListener(200));

        }
        // Visibility is set on every bind, outside the redraw check. A recycled row whose previous
        // user had a badge therefore hides it for a user without one.
        if (!TextUtils.isEmpty(userEntity.badge)) {
            holder.img_badge.setVisibility(View.VISIBLE);
            if (ViewUtil.shouldRedraw(holder.img_badge, userEntity.badge)) {
                holder.img_badge.setTag(userEntity.badge);
                // Badges load at the "!60" size variant. The tag keeps the bare badge URL.
                ImageLoader.getInstance().displayImage(userEntity.badge + "!60", new ImageLoaderViewAware(holder.img_badge), new YSImageLoadingListener(200));
            }
        } else {
            holder.img_badge.setVisibility(View.GONE);
        }
        // The nickname and the signature are each checked on their own, so either one can be left
        // untouched on a recycled row.
        if (ViewUtil.shouldRedraw(holder.txt_nickname, userEntity.nickname)) {
            holder.txt_nickname.setTag(userEntity.nickname);
            holder.txt_nickname.setText(userEntity.nickname);
        }
        if (ViewUtil.shouldRedraw(holder.txt_signature, userEntity.signature)) {
            holder.txt_signature.setTag(userEntity.signature);
            holder.txt_signature.setText(userEntity.signature);
        }
    }

    private void setOnItemClickListener(ViewHolder holder, View view) {
        view.setOnClickListener(new OnConvertViewClickListener(view, POSITION) {

            @Override
            public void onClickCallBack(View v, int... pos) {
                // Clicks are ignored when no fragment callback was supplied. Otherwise only the
                // position is passed, and the receiver looks up the user itself.
                if (fragment_callback != null) {
                    fragment_callback.onCallBack(pos[0]);
                }
            }
        });
    }


    class ViewHolder {
        ImageView img_avatar;
        TextView txt_nickname;
        ImageView img_badge;
        TextView txt_signature;
    }
}
