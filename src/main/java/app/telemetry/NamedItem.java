/*
 * Abstract base that adds a name string to items serialized as JSON. b writes "name" after the
 * superclass fields, d reads it back, and equals and hashCode fold it into the superclass result.
 */
package app.telemetry;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import z4.f_2;

public abstract class NamedItem extends f_2 {
    public String name;

    @Override
    public void b(JSONStringer jSONStringer) throws JSONException {
        super.b(jSONStringer);
        jSONStringer.key("name").value(this.name);
    }

    @Override
    public void d(JSONObject jSONObject) throws JSONException {
        super.d(jSONObject);
        // getString throws JSONException when "name" is absent, so reading fails instead of
        // leaving name null.
        this.name = jSONObject.getString("name");
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = true;
        if (this == obj) {
            return true;
        }
        // Exact class match, so a PageItem and an EventItem never compare equal even with the same
        // name.
        if (obj != null && getClass() == obj.getClass()) {
            if (!super.equals(obj)) {
                return false;
            }
            NamedItem other = (NamedItem) obj;
            if (this.name != null) {
                z = name.equals(other.name);
            } else if (other.name != null) {
                z = false;
            }
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode() * 31;
        String str = this.name;
        return hashCode + (str != null ? str.hashCode() : 0);
    }
}
