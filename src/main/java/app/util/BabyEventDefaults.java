/*
 * Remembers the field values last entered for certain event types and pre-fills new events with
 * them. One JSON map per baby is kept in SecretPrefs, under a decoded prefix plus the cached baby
 * id. rememberEvent copies the type's fields into a fresh object. storeDefaults merges that object
 * into the map under a decoded prefix plus the event type, replacing any earlier entry for that
 * type. applyDefaults reads the entry back through loadDefaultsForType and overwrites the event's
 * fields in place.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.SecretPrefs;
import app.babycare.BabyManager;
import app.text.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;

public class BabyEventDefaults {
    /**
     * Mutates and returns the same instance. The casts assume eventType matches the subclass, so a
     * type 6 event must be a BottleBabyEventVo. Types outside the switch come back untouched, and
     * each optX falls back to the field's current value when nothing is saved.
     */
    public static BabyEventDocument applyDefaults(Context context, BabyEventDocument data) {
        JSONObject defaultsData = loadDefaultsForType(context, data.eventType);
        switch (data.eventType){
            case 6: // 奶瓶
                BottleBabyEventVo bottleData = (BottleBabyEventVo) data;
                bottleData.bottleTypeId = defaultsData.optInt(StringDecoder.decode("", ""), bottleData.bottleTypeId);
                bottleData.amountMl = defaultsData.optInt(StringDecoder.decode("", ""), bottleData.amountMl);
                break;
            case 2: // 补充剂
                SupplementBabyEventVo supplementData = (SupplementBabyEventVo) data;
                supplementData.supplementId = defaultsData.optString(StringDecoder.decode("", ""), supplementData.supplementId);
                // Unlike the other fields, the fallback here is 1 rather than the current value.
                // With no saved entry, a supplement carrying 2.5 becomes 1.0.
                supplementData.value = (float) defaultsData.optDouble(StringDecoder.decode("", ""), 1f);
                supplementData.unitId = defaultsData.optInt(StringDecoder.decode("", ""), supplementData.unitId);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                WHHTBabyEventVo whhtData = (WHHTBabyEventVo) data;
                // rememberEvent still stores a value for type 18, but this branch never reads it
                // back.
                if(data.eventType == 18){
                    // 固定默认值，不读取保存的值
                    whhtData.value = 36.4f;
                }else{
                    whhtData.value = (float) defaultsData.optDouble(StringDecoder.decode("", ""), whhtData.value);
                }
                break;
        }
        return data;
    }

    /**
     * Always returns a non-null object, since an empty or unparseable stored string yields an
     * empty map. After a parse failure, the next storeDefaults overwrites the stored string with
     * just the new entry.
     */
    private static JSONObject loadDefaults(Context context) {
        String json = SecretPrefs.getString(context, StringDecoder.decode("", "") + BabyManager.getCachedBabyId(context), "");
        JSONObject data = new JSONObject();
        if(!TextUtils.isEmpty(json)){
            try {
                data = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private static JSONObject loadDefaultsForType(Context context, int eventType) {
        JSONObject defaultsData = loadDefaults(context);
        // A missing entry, or one that is not a JSON object, becomes an empty object, so
        // applyDefaults keeps every field's fallback.
        JSONObject data = defaultsData.optJSONObject(StringDecoder.decode("", "") + eventType);
        return data == null ? new JSONObject() : data;
    }

    public static BabyEventDocument rememberEvent(Context context, BabyEventDocument event){
        // A fresh object means the saved entry for the type is replaced as a whole. For types
        // outside the switch, an empty entry is still stored.
        JSONObject data = new JSONObject();
        switch (event.eventType){
            case 6:
                BottleBabyEventVo bottleEvent = (BottleBabyEventVo) event;
                try {
                    data.put(StringDecoder.decode("", ""), bottleEvent.bottleTypeId);
                    data.put(StringDecoder.decode("", ""), bottleEvent.amountMl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                SupplementBabyEventVo supplementEvent = (SupplementBabyEventVo) event;
                try {
                    data.put(StringDecoder.decode("", ""), supplementEvent.supplementId);
                    // The float widens to a double, matching the optDouble read in applyDefaults.
                    data.put(StringDecoder.decode("", ""), supplementEvent.value);
                    data.put(StringDecoder.decode("", ""), supplementEvent.unitId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                WHHTBabyEventVo wvEvent = (WHHTBabyEventVo) event;
                try {
                    data.put(StringDecoder.decode("", ""), wvEvent.value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        storeDefaults(context, event.eventType, data);
        return event;
    }

    private static void storeDefaults(Context context, int eventType, JSONObject data) {
        // Reads, modifies and rewrites the whole per-baby map, so entries for other event types
        // survive.
        JSONObject defaultsData = loadDefaults(context);
        try {
            defaultsData.put(StringDecoder.decode("", "")+ eventType, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SecretPrefs.putString(context, StringDecoder.decode("", "") + BabyManager.getCachedBabyId(context), defaultsData.toString());
    }
}
