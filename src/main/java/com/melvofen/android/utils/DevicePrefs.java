/*
 * Persists device records for the base, a link and the paired markers as Gson JSON strings in the
 * default SharedPreferences, under keys read from string resources, and keeps them in static
 * fields. saveBase turns a live BaseInfo into a DeviceInfo and writes it; updateMarkers merges a
 * MarkerInfo list into the stored map keyed by ipui and writes it when it changed; the getters
 * read records back. Every load or save needs MelvofenCapture.getInstance() to supply a Context.
 */
package com.melvofen.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvofen.android.R;
import com.melvofen.android.MelvofenCapture;
import com.melvofen.android.swivlconnect.device.MarkerColor;
import app.devicestate.BaseInfo;
import app.devicestate.MarkerInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class DevicePrefs {
   public static final DevicePrefs INSTANCE;
   public static final Lazy prefs;
   /**
    * Time of the last active base save, in whole seconds since the epoch.
    */
   public static Long lastUpdate;
   /**
    * Map from marker ipui to record; null until filled by getMarkers or updateMarkers, and again
    * after saveBase clears it.
    */
   public static Map<String, DeviceInfo> markersCache;
   public static DeviceInfo base;
   public static DeviceInfo link;

   /**
    * Fills the cache from storage on the first call only, then returns a copy so later cache
    * changes do not show in the result.
    */
   public static final Map<String, DeviceInfo> getMarkers() {
      if(markersCache == null) {
         markersCache = MapsKt.toMutableMap(loadMarkers());
      }

      Map<String, DeviceInfo> cache = markersCache;
      return cache != null?MapsKt.toMap(cache):MapsKt.<String, DeviceInfo>emptyMap();
   }

   public static final DeviceInfo getBase() {
      if(base == null) {
         base = loadBase();
      }

      // The record is read from preferences again on every call, so the result follows the stored
      // JSON rather than the field. With nothing stored, an all-empty record is returned instead
      // of null.
      base = loadBase();
      DeviceInfo current = base;
      if(current == null) {
         current = new DeviceInfo((String)null, (String)null, (Integer)null, false, (Integer)null, (byte[])null, (String)null, false, 0, (Boolean)null);
      }

      return current;
   }

   public static final DeviceInfo getLink() {
      if(link == null) {
         link = loadLink();
      }

      // Reread from preferences on each call as in getBase, but no default is supplied, so this
      // returns null when no link record is stored.
      link = loadLink();
      return link;
   }

   public static final DeviceInfo findPrimary() {
      // Reads the stored JSON, not markersCache, and returns the first entry whose isPrimary is
      // TRUE, or null when none is.
      Iterator<DeviceInfo> iterator = loadMarkers().values().iterator();

      DeviceInfo primary;
      do {
         if(!iterator.hasNext()) {
            primary = null;
            break;
         }

         primary = iterator.next();
      } while(!Intrinsics.areEqual(primary.isPrimary, Boolean.TRUE));

      return primary;
   }

   public static final void saveBase(BaseInfo baseInfo) {
      if(baseInfo != null) {
         if(baseInfo.isActive) {
            lastUpdate = Long.valueOf(System.currentTimeMillis() / (long)1000);
            // A different base series clears the marker cache. Saving a null cache writes "null",
            // which loadMarkers reads back as an empty map. Example: MELVOFEN_G3 becomes "C Series".
            if(!Intrinsics.areEqual(getBase().name, toSeriesName(baseInfo.generation.name()))) {
               markersCache = null;
               saveMarkers();
            }

            if(base == null) {
               base = loadBase();
            }

            int numOutdated;
            // numOutdated counts the set flags among baseFwOutdated and dectFwOutdated. Example:
            // base firmware outdated and DECT current gives 1, so isOutdated is true.
            if(baseInfo.baseFwOutdated && baseInfo.dectFwOutdated) {
               numOutdated = 2;
            } else if(!baseInfo.baseFwOutdated && !baseInfo.dectFwOutdated) {
               numOutdated = 0;
            } else {
               numOutdated = 1;
            }

            // ipui, index and isPrimary stay null for the base; isConnected is true here because
            // only active bases reach this point.
            DeviceInfo info = new DeviceInfo(toSeriesName(baseInfo.generation.name()), (String)null, (Integer)null, baseInfo.isActive, R.drawable.ic_robot_about, baseInfo.baseFwVersionNumeric, baseInfo.baseFirmwareVersion, numOutdated > 0, numOutdated, (Boolean)null);
            base = info;
            Context context = MelvofenCapture.getInstance();
            String jsonBase = new Gson().toJson(base);
            String baseKey = context.getString(R.string.base_key);
            putPrefString(baseKey, jsonBase);
         }
      }
   }

   public static final void updateMarkers(List<MarkerInfo> markers) {
      // Works on a mutable copy of stored data, so nothing is written unless the final comparison
      // finds a change.
      Map<String, DeviceInfo> markerInfos = MapsKt.toMutableMap(loadMarkers());
      Iterator<MarkerInfo> markerIterator = markers.iterator();

      MarkerInfo newPrimary;
      do {
         if(!markerIterator.hasNext()) {
            newPrimary = null;
            break;
         }

         newPrimary = markerIterator.next();
      } while(!newPrimary.isPrimary);

      Iterator<DeviceInfo> infoIterator = markerInfos.values().iterator();

      DeviceInfo oldPrimary;
      do {
         if(!infoIterator.hasNext()) {
            oldPrimary = null;
            break;
         }

         oldPrimary = infoIterator.next();
      } while(!Intrinsics.areEqual(oldPrimary.isPrimary, Boolean.TRUE));

      // When the primary moved to another ipui, the old stored primary is rewritten with isPrimary
      // false, and mask 511 keeps its other nine fields. If that ipui is also in the incoming
      // list, the loop below overwrites it.
      if(oldPrimary != null && newPrimary != null && !Intrinsics.areEqual(newPrimary.ipui, oldPrimary.ipui)) {
         String oldKey = oldPrimary.ipui;
         String newKey = oldKey != null?oldKey:"";
         markerInfos.put(newKey, DeviceInfo.copy$default(oldPrimary, (String)null, (String)null, (Integer)null, false, (Integer)null, (byte[])null, (String)null, false, 0, Boolean.FALSE, 511));
      }

      // Only markers with an ipui are stored; stored entries for markers absent from the list are
      // kept.
      List<MarkerInfo> pairedMarkers = new ArrayList<>();
      for(MarkerInfo marker : markers) {
         if(marker.ipui != null) {
            pairedMarkers.add(marker);
         }
      }

      for(MarkerInfo it : pairedMarkers) {
         // Name and fwVersion stay null for markers; numOutdated is 1 when fwOutdated is set, else
         // 0.
         DeviceInfo info = new DeviceInfo((String)null, it.ipui, it.index, it.isActive, iconFor(it.color), (byte[])null, it.fwVersionStr, it.fwOutdated, it.fwOutdated?1:0, it.isPrimary);
         String key = it.ipui;
         if(key == null) {
            key = "";
         }

         markerInfos.put(key, info);
      }

      // Map equality compares DeviceInfo values field by field, so an unchanged update causes no
      // write.
      if(!Intrinsics.areEqual(markerInfos, markersCache)) {
         markersCache = markerInfos;
         saveMarkers();
      }

   }

   @SuppressWarnings("unchecked")
   public static final Map<String, DeviceInfo> loadMarkers() {
      String markersKey = MelvofenCapture.getInstance().getString(R.string.markers_key);
      String jsonMarkers = getPrefString(markersKey);
      // The TypeToken keeps the generic map type for Gson. A missing key gives a null string, Gson
      // returns null for it, and the immutable empty map is returned, so callers that modify the
      // result copy it first.
      Type type = (new TypeToken<Map<String, ? extends DeviceInfo>>() {
      }).getType();
      Map<String, DeviceInfo> loaded = (Map<String, DeviceInfo>)new Gson().fromJson(jsonMarkers, type);
      return loaded != null?loaded:MapsKt.<String, DeviceInfo>emptyMap();
   }

   public static final void saveMarkers() {
      Context context = MelvofenCapture.getInstance();
      String jsonListMarkers = new Gson().toJson(markersCache);
      String markersKey = context.getString(R.string.markers_key);
      putPrefString(markersKey, jsonListMarkers);
   }

   public static final DeviceInfo loadBase() {
      Type type = (new TypeToken<DeviceInfo>() {
      }).getType();
      String base = MelvofenCapture.getInstance().getString(R.string.base_key);
      return (DeviceInfo)new Gson().fromJson(getPrefString(base), type);
   }

   public static final DeviceInfo loadLink() {
      Type type = (new TypeToken<DeviceInfo>() {
      }).getType();
      String link = MelvofenCapture.getInstance().getString(R.string.link_key);
      return (DeviceInfo)new Gson().fromJson(getPrefString(link), type);
   }

   public static final int iconFor(MarkerColor color) {
      // A null color maps to -1 and falls to the default value, as do ordinal 0 and any ordinal
      // above 5.
      switch(color != null?color.ordinal():-1) {
      case 1:
         return 2131231068;
      case 2:
         return 2131231075;
      case 3:
         return 2131231079;
      case 4:
         return 2131231077;
      case 5:
         return 2131231072;
      default:
         return 2131231082;
      }
   }

   /**
    * Example: MELVOFEN_G2 gives Gen2, and any unlisted name gives an empty string.
    */
   public static final String toSeriesName(String generation) {
      String seriesName;
      if(Intrinsics.areEqual(generation, "MELVOFEN_G2")) {
         seriesName = "Gen2";
      } else if(Intrinsics.areEqual(generation, "MELVOFEN_G3")) {
         seriesName = "C Series";
      } else if(Intrinsics.areEqual(generation, "MELVOFEN_G4")) {
         seriesName = "CX Series";
      } else {
         seriesName = "";
      }

      return seriesName;
   }

   public static final String getPrefString(String key) {
      return ((SharedPreferences)prefs.getValue()).getString(key, (String)null);
   }

   /**
    * apply updates the in-memory preferences at once and writes to disk in the background,
    * reporting no failure.
    */
   public static final void putPrefString(String key, String string) {
      ((SharedPreferences)prefs.getValue()).edit().putString(key, string).apply();
   }

   static {
      INSTANCE = null;
      // The SharedPreferences instance is created by PrefsLazyInit on the first getValue call and
      // reused afterwards.
      prefs = LazyKt.lazy(PrefsLazyInit.INSTANCE);
   }
}
