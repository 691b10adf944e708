/*
 * Carries a local id and a locale string as a JSON model, writing both through JsonUtils and
 * reading them back with org.json fallbacks.
 */
package app.telemetry.payload;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.json.JsonUtils;
import model.JsonSerializable;

/**
 * JSON model for a local id and a locale. */
public class LocalePayload implements JsonSerializable {

	public String localId;
	public String locale;


	@Override
	public void writeJson(JSONStringer stringer) throws JSONException {

		JsonUtils.putOptional(stringer, "localId", localId);
		JsonUtils.putOptional(stringer, "locale", locale);

	}

	@Override
	public void readJson(JSONObject jsonObject) {

		// A missing key gives null instead of throwing, which is why this readJson declares no
		// JSONException.
		localId = jsonObject.optString("localId", null);
		locale  = jsonObject.optString("locale",  null);

	}

	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if (o == null || LocalePayload.class != o.getClass()) return false;

		LocalePayload that = (LocalePayload) o;

		if (localId != null ? !localId.equals(that.localId) : that.localId != null) return false;
		// Two null locales compare equal, while a null on only one side makes the instances
		// unequal.
		return locale != null ? locale.equals(that.locale) : that.locale == null;

	}

	@Override
	public int hashCode() {

		int result = localId != null ? localId.hashCode() : 0;
		result = 31 * result + (locale != null ? locale.hashCode() : 0);
		return result;

	}

}
