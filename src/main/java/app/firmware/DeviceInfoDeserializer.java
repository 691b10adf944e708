/*
 * Turns a firmware catalog JSON document into a FirmwareCatalog that holds one FirmwareCloudInfo
 * per firmware slot. Gson calls deserialize, which goes from the root "devices" object down
 * through named device and generation nodes. It hands each leaf object to parseVersionInfo, which
 * reads that leaf's four fields. Each slot is read in its own try block that starts again from the
 * "devices" object, so a failure on one path affects only that slot. No state is kept between
 * calls, and each deserialize builds a new catalog.
 */
package app.firmware;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implements the raw JsonDeserializer type, so deserialize returns Object and has to check the
 * requested type itself instead of relying on generics.
 */
public final class DeviceInfoDeserializer implements JsonDeserializer {

  /**
   * Reads one version leaf: versionRaw as an int, and versionString, url and changelog as strings.
   * An absent key makes its null check throw NullPointerException, and a value of the wrong shape
   * makes the Gson getter throw. Nothing is caught here, so the caller's try block turns either
   * failure into a null slot. For {"versionRaw": 12, "versionString": "1.2", "url": "u",
   * "changelog": "c"} the result carries 12, "1.2", "u" and "c".
   */
  public final FirmwareCloudInfo parseVersionInfo(JsonObject jsonObject) {
    JsonElement versionRawElement = jsonObject.get("versionRaw");
    Intrinsics.checkNotNullExpressionValue(versionRawElement, "json.get(versionRawField)");
    // Gson's getAsInt also accepts a numeric string, so "12" parses to 12, while a non-numeric
    // string throws NumberFormatException.
    int versionRaw = versionRawElement.getAsInt();
    JsonElement versionStringElement = jsonObject.get("versionString");
    Intrinsics.checkNotNullExpressionValue(versionStringElement, "json.get(versionStringField)");
    String versionString = versionStringElement.getAsString();
    JsonElement urlElement = jsonObject.get("url");
    Intrinsics.checkNotNullExpressionValue(urlElement, "json.get(urlField)");
    String url = urlElement.getAsString();
    JsonElement changelogElement = jsonObject.get("changelog");
    Intrinsics.checkNotNullExpressionValue(changelogElement, "json.get(changelogField)");
    String changelog = changelogElement.getAsString();
    Intrinsics.checkNotNullExpressionValue(versionString, "versionString");
    Intrinsics.checkNotNullExpressionValue(url, "url");
    // Arguments follow the constructor's order: raw number, display string, url, changelog.
    return new FirmwareCloudInfo(versionRaw, versionString, url, changelog);
  }

  /**
   * Returns null for any requested type other than FirmwareCatalog. Otherwise it returns a catalog
   * whose twelve slots are filled independently of one another.
   */
  @Override
  public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
    FirmwareCatalog firmwareCatalog;
    Intrinsics.checkNotNullParameter(jsonElement, "json");
    Intrinsics.checkNotNullParameter(type, "typeOfT");
    Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
    // Also holds the result for the first slot, so it has to start as null for a failed lookup to
    // leave that slot empty.
    FirmwareCloudInfo firmwareCloudInfo = null;
    // Compares the Type with equals, so any other Type, including a parameterized or subclass
    // type, takes this branch and yields null.
    if (!Intrinsics.areEqual((Object) type, (Object) FirmwareCatalog.class)) {
      firmwareCatalog = null;
    } else {
      // This lookup is outside every try block. If the root is not a JSON object or has no
      // "devices" key, the exception leaves deserialize instead of producing an empty catalog.
      JsonElement jsonElement2 = jsonElement.getAsJsonObject().get("devices");
      Intrinsics.checkNotNullExpressionValue(jsonElement2, "json.asJsonObject.get(rootField)");
      JsonObject asJsonObject = jsonElement2.getAsJsonObject();
      // The catalog is built separately and assigned to the result only after every slot has been
      // attempted.
      FirmwareCatalog firmwareCatalog2 = new FirmwareCatalog();
      // Every entry is optional: a missing or malformed node leaves its field null
      try {
        // The path runs from devices to the device node, then "gen2", then "base". A missing key
        // fails its null check with NullPointerException and a non-object node fails
        // getAsJsonObject with IllegalStateException. The catch swallows both, so
        // firmwareCloudInfo keeps its initial null.
        JsonElement jsonElement3 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement3, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement4 = jsonElement3.getAsJsonObject().get("gen2");
        Intrinsics.checkNotNullExpressionValue(jsonElement4, "rootJson.get(acmeDevice…JsonObject.get(gen2Field)");
        JsonElement jsonElement5 = jsonElement4.getAsJsonObject().get("base");
        Intrinsics.checkNotNullExpressionValue(jsonElement5, "rootJson.get(acmeDevice…JsonObject.get(baseField)");
        firmwareCloudInfo = parseVersionInfo(jsonElement5.getAsJsonObject());
      } catch (Exception unused) {
      }
      // Each following slot repeats this pattern with its own new null local, so a value from an
      // earlier slot can never leak into the next field.
      firmwareCatalog2.baseFirmware0 = firmwareCloudInfo;
      FirmwareCloudInfo firmwareCloudInfo2 = null;
      try {
        JsonElement jsonElement6 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement6, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement7 = jsonElement6.getAsJsonObject().get("gen2");
        Intrinsics.checkNotNullExpressionValue(jsonElement7, "rootJson.get(acmeDevice…JsonObject.get(gen2Field)");
        JsonElement jsonElement8 = jsonElement7.getAsJsonObject().get("marker");
        Intrinsics.checkNotNullExpressionValue(jsonElement8, "rootJson.get(acmeDevice…onObject.get(markerField)");
        firmwareCloudInfo2 = parseVersionInfo(jsonElement8.getAsJsonObject());
      } catch (Exception unused2) {
      }
      // The "marker" entry of the same "gen2" node. "gen2" fills the slot-0 pair, "gen3" the
      // slot-1 pair and "gen4" the slot-2 pair, each pair being base and dect.
      firmwareCatalog2.dectFirmware0 = firmwareCloudInfo2;
      FirmwareCloudInfo firmwareCloudInfo3 = null;
      try {
        JsonElement jsonElement9 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement9, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement10 = jsonElement9.getAsJsonObject().get("gen3");
        Intrinsics.checkNotNullExpressionValue(jsonElement10, "rootJson.get(acmeDevice…JsonObject.get(gen3Field)");
        JsonElement jsonElement11 = jsonElement10.getAsJsonObject().get("base");
        Intrinsics.checkNotNullExpressionValue(jsonElement11, "rootJson.get(acmeDevice…JsonObject.get(baseField)");
        firmwareCloudInfo3 = parseVersionInfo(jsonElement11.getAsJsonObject());
      } catch (Exception unused3) {
      }
      firmwareCatalog2.baseFirmware1 = firmwareCloudInfo3;
      FirmwareCloudInfo firmwareCloudInfo4 = null;
      try {
        JsonElement jsonElement12 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement12, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement13 = jsonElement12.getAsJsonObject().get("gen3");
        Intrinsics.checkNotNullExpressionValue(jsonElement13, "rootJson.get(acmeDevice…JsonObject.get(gen3Field)");
        JsonElement jsonElement14 = jsonElement13.getAsJsonObject().get("marker");
        Intrinsics.checkNotNullExpressionValue(jsonElement14, "rootJson.get(acmeDevice…onObject.get(markerField)");
        firmwareCloudInfo4 = parseVersionInfo(jsonElement14.getAsJsonObject());
      } catch (Exception unused4) {
      }
      firmwareCatalog2.dectFirmware1 = firmwareCloudInfo4;
      FirmwareCloudInfo firmwareCloudInfo5 = null;
      try {
        JsonElement jsonElement15 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement15, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement16 = jsonElement15.getAsJsonObject().get("gen4");
        Intrinsics.checkNotNullExpressionValue(jsonElement16, "rootJson.get(acmeDevice…JsonObject.get(gen4Field)");
        JsonElement jsonElement17 = jsonElement16.getAsJsonObject().get("base");
        Intrinsics.checkNotNullExpressionValue(jsonElement17, "rootJson.get(acmeDevice…JsonObject.get(baseField)");
        firmwareCloudInfo5 = parseVersionInfo(jsonElement17.getAsJsonObject());
      } catch (Exception unused5) {
      }
      firmwareCatalog2.baseFirmware2 = firmwareCloudInfo5;
      FirmwareCloudInfo firmwareCloudInfo6 = null;
      try {
        JsonElement jsonElement18 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement18, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement19 = jsonElement18.getAsJsonObject().get("gen4");
        Intrinsics.checkNotNullExpressionValue(jsonElement19, "rootJson.get(acmeDevice…JsonObject.get(gen4Field)");
        JsonElement jsonElement20 = jsonElement19.getAsJsonObject().get("marker");
        Intrinsics.checkNotNullExpressionValue(jsonElement20, "rootJson.get(acmeDevice…onObject.get(markerField)");
        firmwareCloudInfo6 = parseVersionInfo(jsonElement20.getAsJsonObject());
      } catch (Exception unused6) {
      }
      firmwareCatalog2.dectFirmware2 = firmwareCloudInfo6;
      FirmwareCloudInfo firmwareCloudInfo7 = null;
      try {
        JsonElement jsonElement21 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement21, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement22 = jsonElement21.getAsJsonObject().get("gen3");
        Intrinsics.checkNotNullExpressionValue(jsonElement22, "rootJson.get(acmeDevice…JsonObject.get(gen3Field)");
        JsonElement jsonElement23 = jsonElement22.getAsJsonObject().get("baseBootloader");
        Intrinsics.checkNotNullExpressionValue(jsonElement23, "rootJson.get(acmeDevice….get(baseBootloaderField)");
        firmwareCloudInfo7 = parseVersionInfo(jsonElement23.getAsJsonObject());
      } catch (Exception unused7) {
      }
      // bootloaderFirmware comes only from the "gen3" node's "baseBootloader" entry; no other
      // generation is read for it.
      firmwareCatalog2.bootloaderFirmware = firmwareCloudInfo7;
      FirmwareCloudInfo firmwareCloudInfo8 = null;
      try {
        JsonElement jsonElement24 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement24, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement25 = jsonElement24.getAsJsonObject().get("gen3");
        Intrinsics.checkNotNullExpressionValue(jsonElement25, "rootJson.get(acmeDevice…JsonObject.get(gen3Field)");
        JsonElement jsonElement26 = jsonElement25.getAsJsonObject().get("baseDect");
        Intrinsics.checkNotNullExpressionValue(jsonElement26, "rootJson.get(acmeDevice…Object.get(baseDectField)");
        firmwareCloudInfo8 = parseVersionInfo(jsonElement26.getAsJsonObject());
      } catch (Exception unused8) {
      }
      // The markerFirmware slots read "baseDect" entries: slot 1 from "gen3" and slot 2 from
      // "gen4".
      firmwareCatalog2.markerFirmware1 = firmwareCloudInfo8;
      FirmwareCloudInfo firmwareCloudInfo9 = null;
      try {
        JsonElement jsonElement27 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement27, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement28 = jsonElement27.getAsJsonObject().get("gen4");
        Intrinsics.checkNotNullExpressionValue(jsonElement28, "rootJson.get(acmeDevice…JsonObject.get(gen4Field)");
        JsonElement jsonElement29 = jsonElement28.getAsJsonObject().get("baseDect");
        Intrinsics.checkNotNullExpressionValue(jsonElement29, "rootJson.get(acmeDevice…Object.get(baseDectField)");
        firmwareCloudInfo9 = parseVersionInfo(jsonElement29.getAsJsonObject());
      } catch (Exception unused9) {
      }
      firmwareCatalog2.markerFirmware2 = firmwareCloudInfo9;
      FirmwareCloudInfo firmwareCloudInfo10 = null;
      try {
        // These two slots leave the device node and read the separate "link" object under
        // "devices" through its "gen1" node. There, "main" fills markerDectFirmware1 and "dect"
        // fills markerDectFirmware2. For example, if only devices.link.gen1.main is present,
        // markerDectFirmware1 is set and every other slot stays null.
        JsonElement jsonElement30 = asJsonObject.get("link");
        Intrinsics.checkNotNullExpressionValue(jsonElement30, "rootJson.get(linkField)");
        JsonElement jsonElement31 = jsonElement30.getAsJsonObject().get("gen1");
        Intrinsics.checkNotNullExpressionValue(jsonElement31, "rootJson.get(linkField).…nObject.get(linkGenField)");
        JsonElement jsonElement32 = jsonElement31.getAsJsonObject().get("main");
        Intrinsics.checkNotNullExpressionValue(jsonElement32, "rootJson.get(linkField).…Object.get(linkMainField)");
        firmwareCloudInfo10 = parseVersionInfo(jsonElement32.getAsJsonObject());
      } catch (Exception unused10) {
      }
      firmwareCatalog2.markerDectFirmware1 = firmwareCloudInfo10;
      FirmwareCloudInfo firmwareCloudInfo11 = null;
      try {
        JsonElement jsonElement33 = asJsonObject.get("link");
        Intrinsics.checkNotNullExpressionValue(jsonElement33, "rootJson.get(linkField)");
        JsonElement jsonElement34 = jsonElement33.getAsJsonObject().get("gen1");
        Intrinsics.checkNotNullExpressionValue(jsonElement34, "rootJson.get(linkField).…nObject.get(linkGenField)");
        JsonElement jsonElement35 = jsonElement34.getAsJsonObject().get("dect");
        Intrinsics.checkNotNullExpressionValue(jsonElement35, "rootJson.get(linkField).…Object.get(linkDectField)");
        firmwareCloudInfo11 = parseVersionInfo(jsonElement35.getAsJsonObject());
      } catch (Exception unused11) {
      }
      firmwareCatalog2.markerDectFirmware2 = firmwareCloudInfo11;
      FirmwareCloudInfo firmwareCloudInfo12 = null;
      try {
        JsonElement jsonElement36 = asJsonObject.get("melvofen");
        Intrinsics.checkNotNullExpressionValue(jsonElement36, "rootJson.get(acmeDevicesField)");
        JsonElement jsonElement37 = jsonElement36.getAsJsonObject().get("gen4");
        Intrinsics.checkNotNullExpressionValue(jsonElement37, "rootJson.get(acmeDevice…JsonObject.get(gen4Field)");
        JsonElement jsonElement38 = jsonElement37.getAsJsonObject().get("markerDect");
        Intrinsics.checkNotNullExpressionValue(jsonElement38, "rootJson.get(acmeDevice…ject.get(markerDectField)");
        firmwareCloudInfo12 = parseVersionInfo(jsonElement38.getAsJsonObject());
      } catch (Exception unused12) {
      }
      // markerDectFirmware3 goes back to the device node and reads the "markerDect" entry of
      // "gen4".
      firmwareCatalog2.markerDectFirmware3 = firmwareCloudInfo12;
      firmwareCatalog = firmwareCatalog2;
    }
    // Null when the type check failed. Otherwise the catalog is returned even if every slot is
    // null, as happens when "devices" is an empty object {}.
    return firmwareCatalog;
  }
}
