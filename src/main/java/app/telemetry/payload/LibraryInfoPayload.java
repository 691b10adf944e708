/*
 * Maps a library version, epoch, sequence number and install id to and from JSON through writeJson
 * and readJson, and compares instances field by field. The install id is carried as UUID text and
 * parsed back with UUID.fromString.
 */
package app.telemetry.payload;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.json.JsonUtils;
import model.JsonSerializable;

/**
 * JSON model for the library version, epoch, sequence number and install id. */
public class LibraryInfoPayload implements JsonSerializable {

	public String libVer;
	public String epoch;
	public Long seq;
	public UUID installId;


	@Override
	public void writeJson(JSONStringer stringer) throws JSONException {

		JsonUtils.putOptional(stringer, "libVer",  libVer);
		JsonUtils.putOptional(stringer, "epoch",   epoch);
		JsonUtils.putOptional(stringer, "seq",     seq);
		JsonUtils.putOptional(stringer, "installId",  installId);

	}

	@Override
	public void readJson(JSONObject jsonObject) throws JSONException {

		libVer  = jsonObject.optString("libVer",  null);
		epoch   = jsonObject.optString("epoch",   null);
		seq     = JsonUtils.getLong(jsonObject, "seq");
		// The install id is parsed only when the key exists, so an absent key leaves installId
		// with whatever value it held before this call. Malformed text makes UUID.fromString throw
		// IllegalArgumentException, not JSONException.
		if (jsonObject.has("installId")) {
			installId = UUID.fromString(jsonObject.getString("installId"));
		}


	}

	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		// The class must match exactly, so a subclass instance never equals a LibraryInfoPayload.
		if (o == null || LibraryInfoPayload.class != o.getClass()) return false;

		LibraryInfoPayload that = (LibraryInfoPayload) o;

		if (libVer != null ? !libVer.equals(that.libVer) : that.libVer != null) return false;
		if (epoch != null ? !epoch.equals(that.epoch) : that.epoch != null) return false;
		if (seq != null ? !seq.equals(that.seq) : that.seq != null) return false;
		return installId != null ? installId.equals(that.installId) : that.installId == null;

	}

	@Override
	public int hashCode() {

		// Null fields count as 0 in the 31-based fold. With only seq set to 1L, the result goes 0,
		// 0, 1, then 31.
		int result = libVer != null ? libVer.hashCode() : 0;
		result = 31 * result + (epoch != null ? epoch.hashCode() : 0);
		result = 31 * result + (seq != null ? seq.hashCode() : 0);
		result = 31 * result + (installId != null ? installId.hashCode() : 0);
		return result;

	}

}
