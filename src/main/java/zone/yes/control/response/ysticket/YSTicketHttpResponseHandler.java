/*
 * Handles a JSON success response for a ticket, producing either the ticket detail or its list of
 * replies according to the response type set at construction. onSuccess calls the superclass
 * first, then switchHttpResponse parses the data and passes the result to an overridable empty
 * callback. The detail branch also saves the whole response locally through the ticket entity
 * before the callback. A JSONException is logged and suppresses the callback; other exceptions are
 * not caught here.
 */
package zone.yes.control.response.ysticket;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zone.yes.control.response.YSJsonHttpResponseHandler;
import zone.yes.mclibs.utils.YSLog;
import zone.yes.modle.entity.ysreply.YSReplyEntity;
import zone.yes.modle.entity.ysticket.YSTicketEntity;

public class YSTicketHttpResponseHandler extends YSJsonHttpResponseHandler {
	public static final String TAG = YSTicketHttpResponseHandler.class.getName();
	
	public enum TICKET_RESPONSE_TYPE {
		TICKET_DETAIL,
		TICKET_REPLYS
	}
	
	private TICKET_RESPONSE_TYPE response_type;
	
	public YSTicketHttpResponseHandler(TICKET_RESPONSE_TYPE response_type) {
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
			case TICKET_REPLYS:
				JSONArray replyArray = response.optJSONArray("replys");
				// Without a "replys" array no callback is made, while an empty array delivers an
				// empty list.
				if (replyArray != null ) {
					List<YSReplyEntity> replys = new ArrayList<YSReplyEntity>();
					int size = replyArray.length();
					for (int j = 0; j < size; j++) {
						YSReplyEntity replyEntity = new YSReplyEntity(replyArray.optJSONObject(j));
						replys.add(replyEntity);
					}
					onSuccessTicketReplys(statusCode, replys);
				}
				break;
			case TICKET_DETAIL:
				// The entity is built from the "ticket" object, but the local save receives the
				// full response.
				YSTicketEntity ticketEntity = new YSTicketEntity(response.optJSONObject("ticket"));
				ticketEntity.saveLocalTicketDetail(response);
				onSuccessTicketDetail(statusCode, ticketEntity);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			YSLog.i(TAG, TAG + "------------>error" + e.toString());
		}
	}
	
	public void onSuccessTicketDetail(int statusCode, YSTicketEntity ticketEntity) {
		
	}
	
	public void onSuccessTicketReplys(int statusCode, List replys) {
		
	}
}
