/*
 * Handles the JSON success response for today's event data. onSuccess runs the superclass
 * handling, then the single DATA_TODAY branch saves the response locally through YSDayEventEntity.
 * It passes the list read back from that entity to the overridable onSuccessDataToday callback.
 * Any exception in these steps is logged, and the callback is skipped.
 */
package zone.yes.control.response.ystoday;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ystoday.YSDayEventEntity;

public class YSDayEventHttpResponseHandler extends YSJsonHttpResponseHandler {
	public static final String TAG = YSDayEventHttpResponseHandler.class.getName();

	public enum DAY_RESPONSE_TYPE {
		DATA_TODAY
	}
	
	private DAY_RESPONSE_TYPE response_type;
	
	public YSDayEventHttpResponseHandler(DAY_RESPONSE_TYPE response_type) {
		this.response_type = response_type;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		switchHttpResponse(statusCode, response);
	}

	private void switchHttpResponse(int statusCode, JSONObject response) {
		try {
			switch (response_type) {
			case DATA_TODAY:
				YSDayEventEntity dayEventEntity = new YSDayEventEntity();
				// The save runs before the read. An exception from either is caught below, and
				// onSuccessDataToday is then not called.
				dayEventEntity.saveLocalDataTodayIndex(response);
				onSuccessDataToday(statusCode, dayEventEntity.getLocalDataTodayIndex(response));
				break;

			default:
				break;
			}
		} catch (Exception e) {
			YSLog.i(TAG, TAG + "------------>error" + e.toString());
		}
	}
	
	public void onSuccessDataToday(int statusCode, List<YSDayEventEntity> dayEvents) {
		
	}

}
