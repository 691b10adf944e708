/*
 * Serializes a list of ticket keys, together with the device make and model, to JSON and back,
 * with value equality over all three fields.
 */
package app.telemetry.payload;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.json.JsonUtils;
import model.JsonSerializable;

/**
 * JSON model holding ticket keys and the device make and model. */
public class TicketRequestPayload implements JsonSerializable {

	public List<String> ticketKeys;
	public String devMake;
	public String devModel;


	@Override
	public void writeJson(JSONStringer stringer) throws JSONException {

		// The key list goes through the string-list helpers in both directions, so writeJson and
		// readJson must keep using the same key name.
		JsonUtils.putStringList(stringer, "ticketKeys", ticketKeys);
		JsonUtils.putOptional(stringer, "devMake",  devMake);
		JsonUtils.putOptional(stringer, "devModel", devModel);

	}

	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {

		ticketKeys = JsonUtils.getStringList(jsonObject, "ticketKeys");
		// An absent make or model key reads as null rather than throwing.
		devMake  = jsonObject.optString("devMake",  null);
		devModel = jsonObject.optString("devModel", null);

	}

	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if (o == null || TicketRequestPayload.class != o.getClass()) return false;

		TicketRequestPayload that = (TicketRequestPayload) o;

		// List.equals depends on order: keys [a, b] and [b, a] make two payloads unequal, and
		// their hashCode values differ too.
		if (ticketKeys != null ? !ticketKeys.equals(that.ticketKeys) : that.ticketKeys != null)
			return false;
		if (devMake != null ? !devMake.equals(that.devMake) : that.devMake != null)
			return false;
		return devModel != null ? devModel.equals(that.devModel) : that.devModel == null;

	}

	@Override
	public int hashCode() {

		int result = ticketKeys != null ? ticketKeys.hashCode() : 0;
		result = 31 * result + (devMake != null ? devMake.hashCode() : 0);
		result = 31 * result + (devModel != null ? devModel.hashCode() : 0);
		return result;

	}

}
