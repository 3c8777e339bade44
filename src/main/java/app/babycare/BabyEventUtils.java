/*
 * Builds and saves the user's ordered list of baby event types, maps each numeric type to a
 * drawable, a title string and a color int, and opens the dialog activity that adds or shows an
 * event of that type. getEventList reads a JSON config from SessionState and turns it into
 * BabyEventListVo items, then applyShowTypes sets a layout hint on each item. saveEventList writes
 * the same type/open pairs back, so the two must agree on the JSON keys. openEventDialog uses a
 * static timestamp to drop repeated calls, logs the request, then dispatches on the type and on
 * whether an existing document was passed.
 */
package app.babycare;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.text.StringDecoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.BabyEventLogger;
import app.util.LocaleUtils;
import app.util.Logger;

import simple.babytracker.newbornfeeding.babycare.dialog.BottleDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.DiaryDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.MedicineDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NoteDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.NursingEditDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.OnlyTimeDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.PeePoopDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.PumpingDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.SleepDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.SupplementDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.VaccineDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.WHHTDialogActivity;
import simple.babytracker.newbornfeeding.babycare.dialog.WokeupDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyEventListVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.BottleBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.DiaryBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.MedicineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NoteBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.OnlyTimeBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PeePoopBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.PumpingBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SleptBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.SupplementBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.VaccineBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WHHTBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.WokeUpBabyEventVo;
import simple.babytracker.newbornfeeding.babycare.R;

public class BabyEventUtils {
    /**
     * Every known type in default display order. It is both the default list order and the
     * allow-list checked by isEnabledType. Type 3 has no case in getIconRes or getTitleRes, so it
     * gets the default icon and the breastfeeding title from those methods' default branches.
     */
    public static final int[] eventTypes = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    public static final String defaultValue = StringDecoder.decode("", "");
    /**
     * Starts empty. It is only written by setLanguageTag and read by getLanguageTag;
     * applyShowTypes takes its locale from LocaleUtils and does not read this field.
     */
    private static String languageTag = "";
    /**
     * Time in epoch millis of the last openEventDialog call that passed the one-second check.
     * Because it starts at 0, the first call always passes, since the current time minus 0 is far
     * above 1000.
     */
    private static long lastActionTime = 0;

    /**
     * Joins a decoded prefix, a random UUID, a decoded separator and the current epoch millis. Two
     * calls in the same millisecond still differ because each gets its own UUID.
     */
    public static String generateId() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringDecoder.decode("", ""));
        stringBuilder.append(UUID.randomUUID().toString());
        stringBuilder.append(StringDecoder.decode("", ""));
        stringBuilder.append(System.currentTimeMillis());
        return stringBuilder.toString();
    }

    /**
     * Sets showType on each item in place; it returns nothing and does not reorder the list. If
     * the context, the locale or the list is null, nothing changes, and null items are skipped.
     * The names checked are the localized titles that getEventList filled in from
     * context.getString.
     */
    private static void applyShowTypes(Context context, List<BabyEventListVo> list) {
        Context ctx = context;
        Locale locale = LocaleUtils.getLocaleForIndex(context);
        if (ctx != null && locale != null && list != null) {
            List<BabyEventListVo> items = list;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                BabyEventListVo vo = items.get(i);
                if (vo != null) {
                    // This language test comes first, so for either matching language every item
                    // gets 0 whatever its name is.
                    if (StringDecoder.decode("", "").equals(locale.getLanguage()) || StringDecoder.decode("", "").equals(locale.getLanguage())) {
                        vo.showType = 0;
                    } else if (TextUtils.isEmpty(vo.name) || (!vo.name.contains(" ") && !vo.name.contains(StringDecoder.decode("", "")))) {
                        // Reached for empty names and for names with no space or second decoded
                        // character. Empty names and names of up to 10 chars get 2; longer ones
                        // get 1. For example, a 12-char name with no space gets 1, and "Bottle"
                        // gets 2.
                        if (TextUtils.isEmpty(vo.name) || vo.name.length() <= 10) {
                            vo.showType = 2;
                        } else {
                            vo.showType = 1;
                        }
                    } else {
                        // A name that contains a space or the other decoded character gets 0,
                        // whatever its length.
                        vo.showType = 0;
                    }
                }
            }
        }
    }

    /**
     * The white flag only matters for types 4, 8, 12, 17 and 18; every other type returns the same
     * drawable either way. Type 3 and any value outside the cases fall to ic_event_default.
     */
    public static int getIconRes(int eventType, boolean white) {
        switch (eventType) {
            case 1:
                return R.drawable.ic_event_1;
            case 2:
                return R.drawable.ic_event_2;
            case 4:
                return white ? R.drawable.ic_event_4_white : R.drawable.ic_event_4;
            case 5:
                return R.drawable.ic_event_5;
            case 6:
                return R.drawable.ic_event_6;
            case 7:
                return R.drawable.ic_event_7;
            case 8:
                return white ? R.drawable.ic_event_8_white : R.drawable.ic_event_8;
            case 9:
                return R.drawable.ic_event_9;
            case 10:
                return R.drawable.ic_event_10;
            case 11:
                return R.drawable.ic_event_11;
            case 12:
                return white ? R.drawable.ic_event_12_white : R.drawable.ic_event_12;
            case 13:
                return R.drawable.ic_event_13;
            case 14:
                return R.drawable.ic_event_14;
            case 15:
                return R.drawable.ic_event_15;
            case 16:
                return R.drawable.ic_event_16;
            case 17:
                return white ? R.drawable.ic_event_17_white : R.drawable.ic_event_17;
            case 18:
                return white ? R.drawable.ic_event_18_white : R.drawable.ic_event_18;
            case 19:
                return R.drawable.ic_event_19;
            case 20:
                return R.drawable.ic_event_20;
            case 21:
                return R.drawable.ic_event_21;
            default:
                return R.drawable.ic_event_default;
        }
    }

    /**
     * Types 1, 4 and 5 pick the boy or girl string from BabyManager.isBoy() each time the method
     * is called, so the title follows whatever that returns at that moment. Type 3 and any
     * unlisted value return title_breastfeeding.
     */
    public static int getTitleRes(int eventType) {
        switch (eventType) {
            case 1:
                return BabyManager.isBoy() ? R.string.title_pee_boy : R.string.title_pee_girl;
            case 2:
                return R.string.title_supplement;
            case 4:
                return BabyManager.isBoy() ? R.string.title_poop_boy : R.string.title_poop_girl;
            case 5:
                return BabyManager.isBoy() ? R.string.title_mixed_boy : R.string.title_mixed_girl;
            case 6:
                return R.string.title_bottle;
            case 7:
                return R.string.title_pumping;
            case 8:
                return R.string.title_sleep;
            case 9:
                return R.string.title_wake_up;
            case 10:
                return R.string.title_diary;
            case 11:
                return R.string.title_note;
            case 12:
                return R.string.title_event_12;
            case 13:
                return R.string.title_event_13;
            case 14:
                return R.string.title_event_14;
            case 15:
                return R.string.title_weight;
            case 16:
                return R.string.title_height;
            case 17:
                return R.string.title_head;
            case 18:
                return R.string.title_temperature_event;
            case 19:
                return R.string.title_medicine;
            case 20:
                return R.string.title_vaccine;
            case 21:
                return R.string.title_event_21;
            default:
                return R.string.title_breastfeeding;
        }
    }

    /**
     * Returns a fixed int for each type. Types 9 and 11 share the same value. Types 1 and 21,
     * which have no case, and any unknown value all get the default.
     */
    public static int getColor(int eventType) {
        switch (eventType) {
            case 2:
                return -4524673;
            case 3:
                return -75439;
            case 4:
                return -16732929;
            case 5:
                return -10066330;
            case 6:
                return -24877;
            case 7:
                return -11043;
            case 8:
                return -8106025;
            case 9:
                return -2700;
            case 10:
                return -3481346;
            case 11:
                return -2700;
            case 12:
                return -9310721;
            case 13:
                return -16746753;
            case 14:
                return -40093;
            case 15:
                return -10293089;
            case 16:
                return -13530881;
            case 17:
                return -39271;
            case 18:
                return -678365;
            case 19:
                return -4867841;
            case 20:
                return -3933953;
            default:
                return -10393857;
        }
    }

    /**
     * With no usable config, it returns every type in eventTypes order, all open; the onlyOpen
     * filter is not run there, but every item is open anyway. With a config, entries keep their
     * saved order and open flag, entries that fail to parse or have unknown types are dropped, and
     * missing types are appended as open. The context must not be null, because context.getString
     * is called for each item.
     */
    public static List<BabyEventListVo> getEventList(Context context, boolean onlyOpen) {
        String babyEventConfig = SessionState.getBabyEventConfig(context);
        // A shared cursor for whichever while loop over eventTypes runs. Each branch runs only one
        // such loop (the config loop uses its own index), so it is still 0 when that loop starts.
        int i = 0;
        JSONArray jSONArray = null;
        if (!TextUtils.isEmpty(babyEventConfig)) {
            try {
                jSONArray = new JSONArray(babyEventConfig);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<BabyEventListVo> events = new ArrayList();
        // Null here means the config was empty or was not valid JSON; a parse error only prints
        // its stack trace.
        if (jSONArray == null) {
            int[] allTypes = eventTypes;
            int length = allTypes.length;
            while (i < length) {
                int type = allTypes[i];
                events.add(new BabyEventListVo(type, getTitleRes(type), getIconRes(type, false), true, context.getString(getTitleRes(type))));
                i++;
            }
        } else {
            Set seenTypes = new HashSet();
            for (int index = 0; index < jSONArray.length(); index++) {
                try {
                    JSONObject jSONObject = jSONArray.getJSONObject(index);
                    // If either key is missing or has the wrong type in one entry, only that entry
                    // is skipped; the loop goes on with the next index.
                    int type = jSONObject.getInt(StringDecoder.decode("", ""));
                    boolean open = jSONObject.getBoolean(StringDecoder.decode("", ""));
                    // Drops stored types outside eventTypes; for example, a saved type 22 would
                    // vanish. A type listed twice in the config is added twice, because seenTypes
                    // only controls the append step below.
                    if (isEnabledType(type)) {
                        seenTypes.add(Integer.valueOf(type));
                        events.add(new BabyEventListVo(type, getTitleRes(type), getIconRes(type, false), open, context.getString(getTitleRes(type))));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Types missing from the saved config are appended as open.
            int[] allTypes = eventTypes;
            int length = allTypes.length;
            while (i < length) {
                int type = allTypes[i];
                // Example: a config of [{3, false}, {1, true}] gives 3 (closed), then 1 (open),
                // then 2 and 4 through 21 (open) in eventTypes order.
                if (!seenTypes.contains(Integer.valueOf(type))) {
                    events.add(new BabyEventListVo(type, getTitleRes(type), getIconRes(type, false), true, context.getString(getTitleRes(type))));
                }
                i++;
            }
            // The filter runs after the append, so types missing from the config are always kept
            // by it.
            if (onlyOpen) {
                ArrayList openEvents = new ArrayList();
                for (BabyEventListVo babyEventListVo : events) {
                    if (babyEventListVo.isOpen) {
                        openEvents.add(babyEventListVo);
                    }
                }
                events = openEvents;
            }
        }
        // Runs on the final list, after any filtering, so only the returned items get a showType.
        applyShowTypes(context, events);
        return events;
    }

    public static String getLanguageTag() {
        return languageTag;
    }

    /**
     * A linear scan over the 21 entries of eventTypes; it returns false for anything not listed
     * there.
     */
    private static boolean isEnabledType(int eventType) {
        for (int type : eventTypes) {
            if (type == eventType) {
                return true;
            }
        }
        return false;
    }

    /**
     * getEventList reads each pair back with getInt and getBoolean under its own key strings, so
     * the keys used here must stay the same as those. Any type left out of the list will come back
     * open on the next getEventList, so the full list, not a filtered one, has to be passed in. A
     * null context or list saves nothing.
     */
    public static void saveEventList(Context context, List<BabyEventListVo> list) {
        if (context != null && list != null) {
            JSONArray jSONArray = new JSONArray();
            for (BabyEventListVo babyEventListVo : list) {
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put(StringDecoder.decode("", ""), babyEventListVo.eventType);
                    jSONObject.put(StringDecoder.decode("", ""), babyEventListVo.isOpen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jSONArray.put(jSONObject);
            }
            SessionState.setBabyEventConfig(context, jSONArray.toString());
        }
    }

    public static void setLanguageTag(String tag) {
        languageTag = tag;
    }

    /**
     * Does nothing when the activity is null. With no document, it starts the dialog for a new
     * event at the given date. With a document of the Vo class that matches the type, it opens
     * that event and passes readOnly. A document of a different class, or an unknown type, opens
     * nothing after the logging.
     */
    public static void openEventDialog(Activity activity, int eventType, boolean readOnly, Date date, BabyEventDocument babyEventDocument) {
        if (activity != null) {
            long timeInMillis = Calendar.getInstance().getTimeInMillis();
            // Ignore repeated calls within one second.
            if (Math.abs(timeInMillis - lastActionTime) > 1000) {
                // The timestamp is updated before dispatch, so a call that ends up opening no
                // dialog still blocks other calls for the next second. The check is shared by all
                // event types.
                lastActionTime = timeInMillis;
                if (readOnly) {
                    Logger.reportText(activity, StringDecoder.decode("", ""));
                } else {
                    Logger.reportText(activity, StringDecoder.decode("", "") + eventType);
                }
                if (readOnly) {
                    BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), StringDecoder.decode("", "") + eventType);
                } else {
                    BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), StringDecoder.decode("", "") + eventType);
                }
                // Logged for every accepted call, including types that have no dialog case below.
                BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), BabyEventLogger.getEventTitle(eventType));
                switch (eventType) {
                    // Types 1, 4, 5 and 21 share one dialog, and eventType is passed to it only
                    // for new events.
                    case 1:
                    case 4:
                    case 5:
                    case 21:
                        if (babyEventDocument == null) {
                            PeePoopDialogActivity.startWithDate(activity, eventType, date);
                            return;
                        } else if (babyEventDocument instanceof PeePoopBabyEventVo) {
                            PeePoopDialogActivity.start(activity, (PeePoopBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    case 2:
                        if (babyEventDocument == null) {
                            SupplementDialogActivity.start(activity, date);
                            return;
                        } else if (babyEventDocument instanceof SupplementBabyEventVo) {
                            SupplementDialogActivity.launch(activity, (SupplementBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    // Unlike the other types, type 3 checks readOnly first. A read-only call with
                    // no document opens nothing, and with a document it picks the countdown dialog
                    // or the edit dialog from needCountdown(). An editable call with a document
                    // always goes to the countdown dialog.
                    case 3:
                        if (readOnly) {
                            if (babyEventDocument != null) {
                                NursingBabyEventVo nursingBabyEventVo = (NursingBabyEventVo) babyEventDocument;
                                if (nursingBabyEventVo.needCountdown()) {
                                    NursingDialogActivity.launchForEvent(activity, nursingBabyEventVo, true);
                                    return;
                                } else {
                                    NursingEditDialogActivity.launch(activity, nursingBabyEventVo, true);
                                    return;
                                }
                            }
                            return;
                        } else if (babyEventDocument == null) {
                            NursingDialogActivity.launch(activity, date);
                            return;
                        } else if (babyEventDocument instanceof NursingBabyEventVo) {
                            NursingDialogActivity.launchForEvent(activity, (NursingBabyEventVo) babyEventDocument, false);
                            return;
                        } else {
                            return;
                        }
                    case 6:
                        if (babyEventDocument == null) {
                            BottleDialogActivity.launchForNewEvent(activity, date);
                            return;
                        } else if (babyEventDocument instanceof BottleBabyEventVo) {
                            BottleDialogActivity.launch(activity, (BottleBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    case 7:
                        if (babyEventDocument == null) {
                            PumpingDialogActivity.startWithDate(activity, date);
                            return;
                        } else if (babyEventDocument instanceof PumpingBabyEventVo) {
                            PumpingDialogActivity.start(activity, (PumpingBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    case 8:
                        if (babyEventDocument == null) {
                            SleepDialogActivity.startForDate(activity, date);
                            return;
                        } else if (babyEventDocument instanceof SleptBabyEventVo) {
                            SleepDialogActivity.launch(activity, (SleptBabyEventVo) babyEventDocument, readOnly, true, false);
                            return;
                        } else {
                            return;
                        }
                    case 9:
                        if (babyEventDocument == null) {
                            WokeupDialogActivity.launchNow(activity, date, false);
                            return;
                        } else if (babyEventDocument instanceof WokeUpBabyEventVo) {
                            WokeupDialogActivity.launch(activity, (WokeUpBabyEventVo) babyEventDocument, readOnly, false);
                            return;
                        } else {
                            return;
                        }
                    case 10:
                        if (babyEventDocument == null) {
                            DiaryDialogActivity.startNew(activity, date);
                            return;
                        } else if (babyEventDocument instanceof DiaryBabyEventVo) {
                            DiaryDialogActivity.startWithEvent(activity, (DiaryBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    case 11:
                        if (babyEventDocument == null) {
                            NoteDialogActivity.launchNew(activity, date);
                            return;
                        } else if (babyEventDocument instanceof NoteBabyEventVo) {
                            NoteDialogActivity.launch(activity, (NoteBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    // Types 12 to 14 share one dialog; the type is passed only when creating a new
                    // event.
                    case 12:
                    case 13:
                    case 14:
                        if (babyEventDocument == null) {
                            OnlyTimeDialogActivity.launchNew(activity, eventType, date);
                            return;
                        } else if (babyEventDocument instanceof OnlyTimeBabyEventVo) {
                            OnlyTimeDialogActivity.launchForResult(activity, (OnlyTimeBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    // Types 15 to 18 share one dialog; the type is passed only when creating a new
                    // event.
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        if (babyEventDocument == null) {
                            WHHTDialogActivity.startNewEvent(activity, eventType, date);
                            return;
                        } else if (babyEventDocument instanceof WHHTBabyEventVo) {
                            WHHTDialogActivity.launch(activity, (WHHTBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    case 19:
                        if (babyEventDocument == null) {
                            MedicineDialogActivity.start(activity, date);
                            return;
                        } else if (babyEventDocument instanceof MedicineBabyEventVo) {
                            MedicineDialogActivity.startWithEvent(activity, (MedicineBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    case 20:
                        if (babyEventDocument == null) {
                            VaccineDialogActivity.start(activity, date);
                            return;
                        } else if (babyEventDocument instanceof VaccineBabyEventVo) {
                            VaccineDialogActivity.launch(activity, (VaccineBabyEventVo) babyEventDocument, readOnly);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }
}
