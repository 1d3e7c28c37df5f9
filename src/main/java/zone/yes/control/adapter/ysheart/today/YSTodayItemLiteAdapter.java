/*
 * Shows a list of day events in which each row is drawn by a provider chosen by the event's type.
 * Weather events use one provider, while today-item, item, topic and active-user events share
 * another. getView recycles a row holding a provider container. setHolderValue inflates the chosen
 * provider's layout into that container, has the provider bind the event, and routes clicks on the
 * inflated child back to the same provider.
 */
package zone.yes.control.adapter.ysheart.today;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import zone.yes.R;
import zone.yes.control.adapter.YSObjectAdapter;
import zone.yes.control.provider.YSContainerItemProvider;
import zone.yes.control.provider.ysheart.YSHeartTodayItemMainProvider;
import zone.yes.control.provider.ysheart.YSHeartTodayItemWeatherProvider;
import zone.yes.modle.entity.ystoday.YSDayEventEntity;
import zone.yes.modle.interfaces.YSOnListListener;
import zone.yes.view.widget.YSProviderContainerView;

public class YSTodayItemLiteAdapter extends YSObjectAdapter {
    /**
     * One provider instance serves every row of its kind, so bindView and onItemClick must take
     * all row-specific data from their arguments.
     */
    private YSHeartTodayItemMainProvider mainProvider = new YSHeartTodayItemMainProvider();
    private YSHeartTodayItemWeatherProvider weatherProvider = new YSHeartTodayItemWeatherProvider();

    public YSTodayItemLiteAdapter(Context context, YSOnListListener callback) {
        super(context, callback);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        YSDayEventEntity dayEventEntity = (YSDayEventEntity) datas.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_listview_today, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setHolderValue(holder, convertView, position, dayEventEntity);
        return convertView;
    }

    private ViewHolder initViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.provider = (YSProviderContainerView) v.findViewById(R.id.provider_today_item);
        return holder;
    }

    private void setHolderValue(ViewHolder holder, View v, final int position, final YSDayEventEntity dayEventEntity) {
        // A null result, from a null or unmapped type, leaves the row without a new child or a
        // click listener.
        final YSContainerItemProvider.YSHeartTodayItemProvider provider = getDayEventUiProvider(dayEventEntity.type);
        View child = null;
        if (provider != null) {
            child = holder.provider.inflate(provider);
            provider.bindView(child, position, dayEventEntity);
        }
        if (child != null) {
            // The listener is replaced on every bind. It captures this call's final position and
            // entity, so a recycled row reports its current event.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    provider.onItemClick(v, position, dayEventEntity);
                }
            });
        }
    }

    /**
     * Maps event types to providers. The WEATHER type goes to weatherProvider, and four types fall
     * through to mainProvider.
     */
    private YSContainerItemProvider.YSHeartTodayItemProvider getDayEventUiProvider(YSDayEventEntity.DAY_EVENT_TYPE_ENUM type) {
        if (type != null) {
            switch (type) {
                case WEATHER:
                    return weatherProvider;
                case TODAY_ITEM:
                case ITEM:
                case TOPIC:
                case ACTIVE_USER:
                    return mainProvider;
            }
        }
        // Reached for a null type or any enum value not listed above.
        return null;
    }


    class ViewHolder {
        private YSProviderContainerView provider;
    }


}
