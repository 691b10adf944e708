/*
 * Event record for JSON: on top of NamedItem it keeps a UUID id and a list of typed properties. b
 * writes both after the superclass fields, and d reads them back, building each property from its
 * "type" tag. equals and hashCode combine the superclass result with id and the list.
 */
package app.telemetry;

import c5.e_2;
import c5.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class EventItem extends NamedItem {
    public UUID id;
    public List<f_2> typedProperties;

    @Override
    public void b(JSONStringer jSONStringer) throws JSONException {
        super.b(jSONStringer);
        // JSONStringer writes a UUID through its string form, which d parses back with
        // UUID.fromString.
        jSONStringer.key("id").value(id);
        a5.c_2.e(jSONStringer, "typedProperties", typedProperties);
    }

    @Override
    public void d(JSONObject jSONObject) throws JSONException {
        super.d(jSONObject);
        // A missing id throws JSONException and a malformed one IllegalArgumentException from
        // UUID.fromString.
        this.id = UUID.fromString(jSONObject.getString("id"));
        // An absent array leaves typedProperties null, while an empty array gives an empty list,
        // and equals tells the two apart.
        JSONArray jSONArray = jSONObject.optJSONArray("typedProperties");
        ArrayList<f_2> arrayList = null;
        if (jSONArray != null) {
            arrayList = new ArrayList<>(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                String string = jSONObject2.getString("type");
                // The "type" tag picks one of five property classes; any other tag, e.g. "int",
                // gives null and the JSONException below, ending the read.
                f_2 property = "boolean".equals(string) ? new c5.a_2() : "dateTime".equals(string) ? new c5.b_2() : "double".equals(string) ? new c5.c_2() : "long".equals(string) ? new c5.d_2() : "string".equals(string) ? new e_2() : null;
                if (property == null) {
                    throw new JSONException(androidx.appcompat.view.a_2.a("Unsupported type: ", string));
                }
                property.d(jSONObject2);
                arrayList.add(property);
            }
        }
        this.typedProperties = arrayList;
    }

    @Override
    public boolean equals(Object obj) {
        boolean z;
        if (this == obj) {
            return true;
        }
        if (obj != null) {
            Class<?> cls = obj.getClass();
            Class<EventItem> cls2 = EventItem.class;
            // Exact class match: a subclass instance is never equal to an EventItem.
            if (cls2 == cls) {
                if (!super.equals(obj)) {
                    return false;
                }
                EventItem eventItem = (EventItem) obj;
                UUID uuid = this.id;
                if (uuid != null ? !uuid.equals(eventItem.id) : eventItem.id != null) {
                    return false;
                }
                List<f_2> list = this.typedProperties;
                List<f_2> list2 = eventItem.typedProperties;
                if (list != null) {
                    // List.equals compares elements in order, so the same properties in another
                    // order are unequal.
                    z = list.equals(list2);
                } else if (list2 != null) {
                    z = false;
                } else {
                    return true;
                }
                return z;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Nulls hash as 0, matching equals, which treats two null ids or lists as equal.
        int hashCode = super.hashCode() * 31;
        UUID uuid = this.id;
        int hashCode2 = (hashCode + (uuid != null ? uuid.hashCode() : 0)) * 31;
        List<f_2> list = this.typedProperties;
        return hashCode2 + (list != null ? list.hashCode() : 0);
    }

    @Override
    public String a() {
        return "event";
    }


}
