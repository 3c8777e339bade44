/*
 * Keeps the currently selected baby, its three config lists and the Firestore listener
 * registrations in static state shared across the app, and stores the baby as JSON in CachePrefs
 * and its ID in TrackerPrefs. attachBabyListener and attachConfigListener remember their
 * callbacks, which reattachListeners and switchBaby reuse; clearListeners drops them, so
 * re-attaching does nothing until attach is called again. Caretaker helpers read
 * babyCaretakerVoList of the current baby to work out the user's authority, relationship label and
 * the owner, meaning the first caretaker with authority 1. SyncItem and the serialize/parse pair
 * round-trip a list of payloads through a JSON array string.
 */
package app.babycare;

import android.content.Context;
import android.text.TextUtils;

import app.prefs.CachePrefs;
import app.prefs.TrackerPrefs;
import app.resources.BabyResources;
import app.share2.BitmapHelper;
import app.text.StringDecoder;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.NursingCountdownManager;
import app.util.SleepTracker;
import app.util.ZipUtil;

import com.google.firebase.firestore.ListenerRegistration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import simple.babytracker.newbornfeeding.babycare.vo.BabyConfigListVo;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

public class BabyManager {
    public static final String supplementKey = StringDecoder.decode("", "");
    public static final String medicineKey = StringDecoder.decode("", "");
    public static final String vaccineKey = StringDecoder.decode("", "");

    /**
     * Stays null until setCurrentBaby runs; every getter below treats null as "no baby" and
     * returns an empty or default result.
     */
    private static BabyVo currentBaby = null;
    /**
     * Kept after attaching so reattachListeners can register the same callbacks again;
     * clearListeners nulls them.
     */
    private static BabyRepository.BabyCallback babyCallback;
    private static BabyRepository.ConfigListCallback configCallback;
    private static CaretakerListCallback caretakerCallback;
    private static ListenerRegistration babyListenerRegistration;
    private static ListenerRegistration configListenerRegistration;
    private static ListenerRegistration caretakerListenerRegistration;
    /**
     * An empty value means "not yet read"; getCachedBabyId then falls back to preferences.
     */
    private static String cachedBabyId = "";

    /** Detach the baby and config Firestore listeners and drop their callbacks. */
    public static void clearListeners() {
        // The callbacks are nulled as well as the registrations, so a later reattachListeners call
        // returns without doing anything.
        babyCallback = null;
        configCallback = null;
        if (babyListenerRegistration != null) {
            babyListenerRegistration.remove();
            babyListenerRegistration = null;
        }
        if (configListenerRegistration != null) {
            configListenerRegistration.remove();
            configListenerRegistration = null;
        }
    }

    /** Detach the caretaker listener and drop its callback. */
    public static void clearCaretakerListener() {
        if (caretakerListenerRegistration != null) {
            caretakerListenerRegistration.remove();
            caretakerListenerRegistration = null;
        }
        // The caretaker listener is cleared separately so that baby and config listeners can keep
        // running.
        caretakerCallback = null;
    }

    public static boolean isBabyValid(BabyVo baby) {
        if (baby == null)
            return false;
        // A genderType of -1 counts as unset, so a baby needs both a name and a chosen gender to
        // be valid.
        return !TextUtils.isEmpty(baby.name) && baby.genderType != -1;
    }

    /**
     * The config lists are carried over from the previous baby and overwrite those on the new
     * object, even when they are null. On the first call they become null. Passing null sets
     * currentBaby to null and the NullPointerException at the next line is caught, which clears
     * the current baby.
     */
    public static void setCurrentBaby(BabyVo baby) {
        try {
            // Carry the config lists of the previous baby over to the new one
            List<BabyConfigListVo> supplementConfigListy = null;
            List<BabyConfigListVo> medicineConfigListVos = null;
            List<BabyConfigListVo> vaccineConfigListVos = null;
            if (currentBaby != null) {
                supplementConfigListy = currentBaby.supplementConfigListVos;
                medicineConfigListVos = currentBaby.medicineConfigListVos;
                vaccineConfigListVos = currentBaby.vaccineConfigListVos;
            }
            currentBaby = baby;
            currentBaby.supplementConfigListVos = supplementConfigListy;
            currentBaby.medicineConfigListVos = medicineConfigListVos;
            currentBaby.vaccineConfigListVos = vaccineConfigListVos;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BabyVo getCurrentBaby() {
        return currentBaby;
    }

    /**
     * The key must equal one of the three public key constants; any other key, or no current baby,
     * drops the list without an error.
     */
    public static void setConfigList(List<BabyConfigListVo> list, String file) {
        if (TextUtils.isEmpty(file))
            return;
        BabyVo baby = getCurrentBaby();
        if (baby == null)
            return;
        if (file.equals(supplementKey)) {
            baby.supplementConfigListVos = list;
        } else if (file.equals(medicineKey)) {
            baby.medicineConfigListVos = list;
        } else if (file.equals(vaccineKey)) {
            baby.vaccineConfigListVos = list;
        }
    }

    public static BabyVo.BabyCaretakerVo getOwnerCaretaker() {
        BabyVo currentBaby = getCurrentBaby();
        if (currentBaby == null)
            return null;
        return findOwnerCaretaker(currentBaby.babyCaretakerVoList);
    }

    /**
     * One queued payload with a random id, an active flag and a creation timestamp. pendingSync is
     * not written by toJson, so it is false again after a round-trip.
     */
    public static class SyncItem {

        public String payLoad;
        public String itemId;
        public boolean active;
        public long createdAt;
        public boolean pendingSync = false;

        public SyncItem(String content) {
            itemId = UUID.randomUUID().toString();
            active = true;
            createdAt = System.currentTimeMillis();
            this.payLoad = content;
        }

        /**
         * The constructor taking a JSONObject reads these same four keys; changing one key here
         * without the other breaks parsing of stored items.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject object = new JSONObject();
            object.put(StringDecoder.decode("", ""), itemId);
            object.put(StringDecoder.decode("", ""), active);
            object.put(StringDecoder.decode("", ""), createdAt);
            object.put(StringDecoder.decode("", ""), payLoad);
            return object;
        }

        public SyncItem(JSONObject json) throws JSONException {
            itemId = json.getString(StringDecoder.decode("", ""));
            active = json.getBoolean(StringDecoder.decode("", ""));
            createdAt = json.getLong(StringDecoder.decode("", ""));
            payLoad = json.getString(StringDecoder.decode("", ""));
        }
    }

    /**
     * Returns an empty string for a null or empty list, and skips any item whose toJson throws, so
     * the array can be shorter than the input.
     */
    public static String serializeSyncItems(List<SyncItem> items) {
        if (items == null || items.size() <= 0) {
            return "";
        }
        JSONArray arr = new JSONArray();
        for (SyncItem item : items) {
            try {
                arr.put(item.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr.toString();
    }

    /**
     * Appends to the caller's list and returns that same list. An unparsable string, including the
     * empty result of serializeSyncItems, leaves the list unchanged, and a bad element is skipped
     * while the rest are still read.
     */
    public static List<SyncItem> parseSyncItems(List<SyncItem> items, String payLoad) {
        try {
            JSONArray arr = new JSONArray(payLoad);
            for (int i = 0; i < arr.length(); i++) {
                try {
                    items.add(new SyncItem(arr.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Linear search that returns the value of the first config whose id matches; no match or an
     * empty value both give "", so callers cannot tell them apart.
     */
    private static String findConfigValue(List<BabyConfigListVo> configList, String id) {
        if (configList == null)
            return "";
        int configListSize = configList.size();
        for (int i = 0; i < configListSize; i++) {
            BabyConfigListVo config = configList.get(i);
            if (config != null && TextUtils.equals(id, config.id)) {
                return TextUtils.isEmpty(config.value) ? "" : config.value;
            }
        }
        return "";
    }

    public static String getSupplementConfigValue(String id) {
        BabyVo baby = getCurrentBaby();
        if (baby == null || baby.supplementConfigListVos == null || TextUtils.isEmpty(id))
            return "";
        return findConfigValue(baby.supplementConfigListVos, id);
    }

    public static String getMedicineConfigValue(String id) {
        BabyVo baby = getCurrentBaby();
        if (baby == null || baby.medicineConfigListVos == null || TextUtils.isEmpty(id))
            return "";
        return findConfigValue(baby.medicineConfigListVos, id);
    }

    public static String getVaccineConfigValue(String id) {
        BabyVo baby = getCurrentBaby();
        if (baby == null || baby.vaccineConfigListVos == null || TextUtils.isEmpty(id))
            return "";
        return findConfigValue(baby.vaccineConfigListVos, id);
    }

    /**
     * Returns the live list when one exists, so changes show on the current baby; otherwise a new
     * empty list that is attached to nothing, so adding to it is not stored.
     */
    public static List<BabyConfigListVo> getSupplementConfigList() {
        BabyVo baby = getCurrentBaby();
        if (baby != null && baby.supplementConfigListVos != null) {
            return baby.supplementConfigListVos;
        }
        return new ArrayList<>();
    }

    public static List<BabyConfigListVo> getMedicineConfigList() {
        BabyVo baby = getCurrentBaby();
        if (baby != null && baby.medicineConfigListVos != null) {
            return baby.medicineConfigListVos;
        } else {
            return new ArrayList<>();
        }
    }

    public static List<BabyConfigListVo> getVaccineConfigList() {
        BabyVo baby = getCurrentBaby();
        if (baby != null && baby.vaccineConfigListVos != null) {
            return baby.vaccineConfigListVos;
        }
        return new ArrayList<>();
    }

    public static boolean isBoy() {
        BabyVo baby = getCurrentBaby();
        // Only genderType 1 counts as a boy; a null baby gives false.
        return baby != null && baby.genderType == 1;
    }

    /**
     * Validate and persist the given baby. The icon bitmap, if any, is written
     * to a file first.
     */
    public static boolean saveBaby(Context context, BabyVo baby) {
        if (context == null || baby == null)
            return false;
        if (!isBabyValid(baby))
            return false;

        // Handle baby icon bitmap persistence
        if (baby.babyIconBitmap != null) {
            // The icon is always written under one fixed file name in the files directory, so each
            // save replaces the previous icon file. A failed write clears the path so an old file
            // is not referenced.
            String dirPath = ZipUtil.getFilesDirPath(context, false);
            File bitmapFile = new File(dirPath, StringDecoder.decode("", ""));
            boolean success = BitmapHelper.saveBitmap(baby.babyIconBitmap, bitmapFile);
            if (success) {
                baby.babyIconBitmapPath = bitmapFile.getAbsolutePath();
            } else {
                baby.babyIconBitmapPath = "";
            }
        }

        // Returns true once the JSON has been handed to CachePrefs; it does not confirm the write.
        CachePrefs.putString(
                context,
                StringDecoder.decode("", ""),
                baby.toJSONObject().toString());
        return true;
    }

    /**
     * Clear the saved baby by overwriting it with an empty string.
     */
    public static void clearSavedBaby(Context context) {
        if (context == null)
            return;
        // Writing an empty string makes loadSavedBaby return null, since it treats empty JSON as
        // "nothing saved".
        CachePrefs.putString(
                context,
                StringDecoder.decode("", ""),
                "");
    }

    public static BabyVo loadSavedBaby(Context context) {
        if (context == null)
            return null;
        String json = CachePrefs.getString(
                context,
                StringDecoder.decode("", ""), "");
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONObject babyJson = new JSONObject(json);
            // Malformed JSON is logged and gives null, the same as when nothing is saved.
            return BabyVo.creatBabyVo(babyJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Cache the baby ID in memory and in preferences. */
    public static void saveCachedBabyId(Context context, String babyId) {
        // Differs from saveCachedBabyIdToDisk only in calling putString rather than
        // putStringCommit; both update the in-memory copy first.
        cachedBabyId = babyId;
        TrackerPrefs.putString(context, StringDecoder.decode("", ""), babyId);
    }

    /** Cache the baby ID in memory and commit it to preferences. */
    public static void saveCachedBabyIdToDisk(Context context, String babyId) {
        cachedBabyId = babyId;
        TrackerPrefs.putStringCommit(context, StringDecoder.decode("", ""), babyId);
    }

    /** Load the last saved baby ID (in-memory first, then preferences). */
    public static String getCachedBabyId(Context context) {
        // The in-memory copy is used while non-empty; an empty stored ID means preferences are
        // read again on every call.
        if (TextUtils.isEmpty(cachedBabyId)) {
            cachedBabyId = TrackerPrefs.getString(context, StringDecoder.decode("", ""), "");
        }
        return cachedBabyId;
    }

    /**
     * Re-attach the baby and config listeners with the stored callbacks.
     */
    public static void reattachListeners(Context context) {
        // Both callbacks must have been set by earlier attach calls; if either is missing, nothing
        // is re-attached.
        if (context == null || babyCallback == null || configCallback == null)
            return;
        attachBabyListener(context, babyCallback);
        attachConfigListener(context, configCallback);
    }

    /** Re-fetch caretakers without destroying baby/config listeners. */
    public static void refreshCaretakers(Context context) {
        // Does nothing until loadCaretakers has stored a callback. The old registration is removed
        // first because loadCaretakers does not remove it.
        if (caretakerCallback == null)
            return;
        if (caretakerListenerRegistration != null) {
            caretakerListenerRegistration.remove();
            caretakerListenerRegistration = null;
        }
        loadCaretakers(context, caretakerCallback);
    }

    /** Re-attach config listener only. */
    public static void attachConfigListener(Context context, BabyRepository.ConfigListCallback callback) {
        configCallback = callback;
        // The previous registration is removed before it is replaced, so at most one config
        // listener from this class is active.
        if (configListenerRegistration != null) {
            configListenerRegistration.remove();
        }
        configListenerRegistration = BabyRepository.fetchConfigList(context, configCallback);
    }

    /** Re-attach baby listener only. */
    public static void attachBabyListener(Context context, BabyRepository.BabyCallback callback) {
        babyCallback = callback;
        // As with the config listener, the old baby listener is removed first, so updates are not
        // delivered twice.
        if (babyListenerRegistration != null) {
            babyListenerRegistration.remove();
        }
        babyListenerRegistration = BabyRepository.fetchBaby(context, babyCallback);
    }

    /**
     * Switch to a new baby: save its ID, re-attach the listeners and refresh the trackers.
     */
    public static void switchBaby(Context context, String babyId) {
        // The new ID is cached before the listeners and trackers restart; those calls are given
        // only the context, not the ID.
        Logger.reportText(context, StringDecoder.decode("", ""));
        saveCachedBabyId(context, babyId);
        reattachListeners(context);
        SleepTracker.getInstance().refresh(context);
        NursingCountdownManager.getInstance().startObserving(context);
    }

    /**
     * Returns the current user's authority for the given baby.
     * Returns 2 if no match is found.
     */
    public static int getUserAuthority(BabyVo baby) {
        // The first caretaker whose userId matches the current user's n_uid decides the result; a
        // null baby, a null user or no match gives 2.
        UserVo currentUser = SessionState.getCurrentUser();
        if (baby == null || currentUser == null) return 2;
        for (BabyVo.BabyCaretakerVo vo : baby.babyCaretakerVoList) {
            if (TextUtils.equals(vo.userId, currentUser.n_uid)) {
                return vo.userAuthority;
            }
        }
        return 2;
    }

    /** Returns the current user's authority for the current baby (2 if not found). */
    public static int getCurrentUserAuthority(Context context) {
        return getUserAuthority(getCurrentBaby());
    }

    /**
     * Callback for async caretaker loading.
     */
    public interface CaretakerListCallback {
        /**
         * Called with the resolved selectedEmail and the list of caretaker users.
         */
        void onCaretakersLoaded(String selectedEmail, List<UserVo> users);
    }

    /**
     * Async-load the selected email & user list.
     * Result is delivered via callback.
     */
    public static void loadCaretakers(final Context context, CaretakerListCallback callback) {
        BabyVo baby = getCurrentBaby();
        // The callback is stored before the null check, so refreshCaretakers can retry later even
        // when no baby was loaded.
        caretakerCallback = callback;

        if (baby == null) {
            if (callback != null)
                callback.onCaretakersLoaded("", new ArrayList<>());
            return;
        }

        List<String> userIds = new ArrayList<>();
        for (BabyVo.BabyCaretakerVo caretaker : baby.babyCaretakerVoList) {
            // Only caretakers with a userId and acceptStatus 1 are kept, and the list named
            // userIds is filled with their emails.
            if (!TextUtils.isEmpty(caretaker.userId) && 1 == caretaker.acceptStatus)
                userIds.add(caretaker.userEmail);
        }

        // Find the current selected email
        BabyVo.BabyCaretakerVo ownerCaretaker = getOwnerCaretaker();
        // The selected email is the owner's email, the first caretaker with authority 1, or ""
        // when there is none.
        String selectedEmail = ownerCaretaker != null ? ownerCaretaker.userEmail : "";
        caretakerCallback = callback;
        // The registration is stored so clearCaretakerListener and refreshCaretakers can remove it
        // later.
        caretakerListenerRegistration = BabyRepository.fetchUsersByEmail(context, selectedEmail, userIds, callback);
    }

    /**
     * Maximum number of caretakers allowed.
     */
    public static int getCaretakerLimit(Context context) {
        // Allows 10 caretakers when NotificationHelper reports the session as enabled, otherwise
        // 2.
        return NotificationHelper.isSessionEnabled(context) ? 10 : 2;
    }

    /**
     * Returns the current user's relationship label for the current baby.
     * Returns "" if not found.
     */
    public static String getCurrentUserRelationship(Context context) {
        return getRelationshipLabel(context, getCurrentBaby(), SessionState.getCurrentUser());
    }

    /**
     * Returns the current user's relationship label for the given baby.
     * Returns "" if the user is not part of {@code baby}'s caretakers.
     */
    public static String getRelationshipLabel(Context context, BabyVo baby, UserVo currentUser) {
        if (baby == null || currentUser == null)
            return "";
        for (BabyVo.BabyCaretakerVo vo : baby.babyCaretakerVoList) {
            if (TextUtils.equals(vo.userId, currentUser.n_uid)) {
                // Uses the label resource that belongs to the caretaker's relationshipBabyId for
                // the first caretaker whose userId matches the user.
                return context.getString(BabyResources.RelationshipLabels.getLabelRes(vo.relationshipBabyId));
            }
        }
        return "";
    }

    /**
     * Returns the first caretaker whose authority is 1, or null.
     */
    public static BabyVo.BabyCaretakerVo findOwnerCaretaker(ArrayList<BabyVo.BabyCaretakerVo> caretakers) {
        // A null list gives null; otherwise the first entry with authority 1 is returned, and any
        // later ones are ignored.
        if (caretakers == null) {
            return null;
        }
        for (BabyVo.BabyCaretakerVo vo : caretakers) {
            if (1 == vo.userAuthority) {
                return vo;
            }
        }
        return null;
    }

    /**
     * Generate an ID from the given prefix and a random UUID.
     *
     * @param prefix The type prefix.
     * @return The generated ID.
     */
    public static String generateId(String prefix) {
        // Joins a decoded segment, the prefix, another decoded segment and a random UUID, so each
        // call returns a new ID even for the same prefix.
        return StringDecoder.decode("", "") + prefix + StringDecoder.decode("", "") + UUID.randomUUID().toString();
    }

}
