/*
 * Carries babies, users, baby events and per-baby config lists between the app and Firestore,
 * building every query through FirestoreQueries and answering through the callback interfaces
 * declared here. Reads take two forms: live snapshot listeners, which return a
 * ListenerRegistration the caller removes to stop updates, and one-shot task reads, which answer
 * once. Each call that reads BabyManager's cached baby id stops early when it is empty, so a baby
 * must be selected first. Event documents become typed event objects by a numeric type field, and
 * config lists are reconciled both ways, in one transaction, with strings stored on the baby
 * document.
 */
package app.babycare;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.text.StringDecoder;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.MetadataChanges;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.util.BabyEventLogger;
import app.util.IntervalConfig;
import app.util.Logger;
import app.util.NotificationHelper;
import app.util.UnitUtils;

import simple.babytracker.newbornfeeding.babycare.vo.BabyConfigListVo;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyConfigListDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.UserDocument;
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

/**
 * Baby 관련 데이터 처리(Firestore 접근 등)를 전담한다.
 */
public class BabyRepository {
    /**
     * Answer for the one-shot read in loadBabyList: onLoaded gets the list sorted newest first,
     * and onLoadFailed gets the task's exception.
     */
    public interface BabyLoadCallback {
        void onLoaded(List<BabyVo> babies);
        void onLoadFailed(Exception e);
    }

    /**
     * Filled by fetchWokeUpEvent, which passes null for a missing context or id, a missing cached
     * baby, an absent document or a failed read.
     */
    public interface WokeUpCallback {
        void onWokeUpLoaded(WokeUpBabyEventVo wokeUp);
    }

    /**
     * Receives, from fetchLatestNursing, the first non-deleted document of each snapshot, or null
     * when every document is marked deleted.
     */
    public interface NursingLookupCallback {
        void onNursingLoaded(NursingBabyEventVo nursing);
    }

    /**
     * fetchSleepEvents passes only SleptBabyEventVo and WokeUpBabyEventVo objects through this
     * callback.
     */
    public interface EventListCallback {
        void onEventsLoaded(List<BabyEventDocument> events);
    }

    /**
     * Called by fetchCurrentUser only after the user has already been stored in SessionState.
     */
    public interface UserInfoCallback {
        void onUserInfoLoaded(UserVo user);
    }

    public interface ConfigListCallback {
        void onConfigsLoaded(List<BabyConfigListVo> configs);
    }

    /**
     * fetchNursingById answers here exactly once per call, with null on every miss or failure.
     */
    public interface NursingResultCallback {
        void onNursingResult(NursingBabyEventVo nursing);
    }

    /**
     * onBabiesLoaded may receive null when a snapshot has no documents, which is not the same as
     * an empty list, meaning documents came back but none had an accepted match.
     */
    public interface BabyListCallback {
        void onBabiesLoaded(List<BabyVo> babies);
        void onBabyListError(Exception e);
    }

    /**
     * Live list from fetchBabies, already sorted newest first.
     */
    public interface BabyListOnlyCallback {
        void onBabyListLoaded(List<BabyVo> babies);
    }

    /**
     * Used by fetchUser, and by initUserFromAuth through saveUser, which returns the very object
     * it wrote.
     */
    public interface UserCallback {
        void onUserLoaded(UserVo user);
        void onUserError(Exception e);
    }

    public interface BabyCallback {
        void onBabyLoaded(BabyVo baby);
    }

    /**
     * Passes the requested start and end back with the events, so a caller that opened several
     * ranges can match each answer to its range.
     */
    public interface EventRangeCallback {
        void onRangeLoaded(long startMs, long endMs, List<BabyEventDocument> events);
    }

    public interface EventListResultCallback {
        void onEventsResult(List<BabyEventDocument> events);
    }

    /**
     * Used only by fetchEventsBetween, which, unlike the other listeners, also calls it with null
     * on an error or a null snapshot.
     */
    public interface EventListResultCallback2 {
        void onEventsResult2(List<BabyEventDocument> events);
    }

    /**
     * One formatter shared by every log line in this class and handed out by dateFormatter;
     * Locale.US keeps the digits and month names the same whatever the device language.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.US);

    /**
     * 날짜가 있으면 날짜를 앞에 붙여 메시지를 기록한다.
     */
    private static void logMessage(Context ctx, Date date, String message) {
        // A failure while formatting or logging is printed and dropped, so logging never breaks
        // the data call that asked for it.
        try {
            if (date != null) {
                BabyEventLogger.logPlaceholder(ctx, dateFormat.format(date) + " " + message);
            } else {
                BabyEventLogger.logPlaceholder(ctx, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An eventTime of zero or less counts as unknown: for 0 the message is logged alone, while a
     * positive millisecond time is formatted and put in front of it.
     */
    private static void logTimedEvent(Context ctx, long eventTime, String message) {
        try {
            if (eventTime > 0) {
                logMessage(ctx, new Date(eventTime), message);
            } else {
                logMessage(ctx, null, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 생성 시각을 기록하고 Baby를 서버에 저장한다.
     */
    public static void addBaby(Context ctx, BabyVo baby) {
        // A null context or baby stops the call before anything is saved or logged.
        if (ctx == null || baby == null) return;
        baby.creatBabyDate = System.currentTimeMillis();
        BabyDocument document = baby.toDocument();
        FirestoreQueries.saveBaby(document);
        // Logged as soon as the save is issued, not when Firestore confirms it.
        logMessage(ctx, null, StringDecoder.decode("", ""));
    }

    /**
     * user 생성 시점용
     */
    public static void initUserFromAuth(Context ctx,boolean splituId,UserVo user, UserCallback callback) {
        // A fresh UserVo is built on every call; a passed-in user only supplies settings, never
        // identity fields.
        UserVo userVo = new UserVo();
        FirebaseUser authUser = SessionState.getAuthUser(ctx);
        if(authUser!=null) {
            // With splituId the auth uid goes only into n_uid and f_uid is left blank; otherwise
            // both fields hold the same uid.
            if(splituId) {
                userVo.n_uid = authUser.getUid();
                userVo.f_uid = "";
            }else{
                userVo.n_uid = userVo.f_uid =  authUser.getUid();
            }
            userVo.email = authUser.getEmail();
            // A missing photo URL is stored as an empty string instead of null.
            if(authUser.getPhotoUrl() != null) {
                userVo.iconPhotoUrl = authUser.getPhotoUrl().toString();
            }else {
                userVo.iconPhotoUrl = "";
            }
            userVo.tel = authUser.getPhoneNumber();
            userVo.userName = authUser.getDisplayName();
            // Unit comes from the device country and ageNotation starts at 0; the block below
            // overwrites both when an existing user is given.
            userVo.unit = UnitUtils.isImperialCountry(ctx);
            userVo.ageNotation = 0;

            // Settings from the earlier user record win over the defaults; firstDayOfWeek is set
            // in this branch only from that user.
            if(user != null) {
                userVo.babyEventConfig = user.babyEventConfig;
                userVo.unit = user.unit;
                userVo.ageNotation = user.ageNotation;
                userVo.firstDayOfWeek= user.firstDayOfWeek;
            }
        }else{
            // With no signed-in user, a random UUID is appended to a decoded prefix, so each such
            // call creates a distinct local-only id with blank profile fields.
            userVo.n_uid = StringDecoder.decode("", "") + UUID.randomUUID().toString();
            userVo.f_uid = "";
            userVo.email="";
            userVo.tel = "";
            userVo.userName="";
            userVo.unit = UnitUtils.isImperialCountry(ctx);
            userVo.ageNotation = 0;
            userVo.firstDayOfWeek = 0;
            userVo.iconPhotoUrl ="";
        }
        // The write is asynchronous: the callback fires when Firestore answers, while the log line
        // below runs at once.
        saveUser(  ctx,  userVo, callback); //저장
        logMessage(ctx, null, StringDecoder.decode("", ""));
    }

    /**
     * 수유 이벤트 조회 결과에서 삭제되지 않은 첫 건을 전달한다.
     */
    public static ListenerRegistration fetchLatestNursing(Context ctx, NursingLookupCallback callback) {
        // With no context or no cached baby, no listener is registered and null is returned, so
        // callers must handle a null registration.
        if (ctx == null) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return null;
        }

        return FirestoreQueries.eventsByType(babyId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                // On error the snapshot is logged, recorded and dropped; the callback only hears
                // about good snapshots.
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (value == null) {
                    return;
                }
                // Stays null when every document is marked deleted, and the callback still runs,
                // which tells the caller no usable nursing event remains.
                NursingBabyEventVo nursing = null;
                try {
                    // Documents are checked in the order the query returns them, and the first one
                    // not marked deleted wins.
                    for (DocumentSnapshot document : value.getDocuments()) {
                        if(isMarkedDeleted(document)) {
                            continue;
                        }
                        if(document == null) {
                            continue;
                        }
                        nursing = document.toObject(NursingBabyEventVo.class);
                        break;
                    }

                    if (callback != null) {
                        callback.onNursingLoaded(nursing);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Live listener over events between start and end that keeps only types 8 and 9, converted to
     * SleptBabyEventVo and WokeUpBabyEventVo; for example, documents of types 8, 3 and 9 yield a
     * slept and a woke-up event, and the 3 is ignored.
     */
    public static ListenerRegistration fetchSleepEvents(Context ctx, long start, long end, EventListCallback callback) {
        if (ctx == null) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return null;
        }

        return FirestoreQueries.queryEventsInRange(babyId, start,end).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (value == null) {
                    return;
                }
                try {
                    List<BabyEventDocument> events = new ArrayList<>();
                    for (DocumentSnapshot document : value.getDocuments()) {
                        // The type is read as a Long, the form Firestore gives stored integers,
                        // from the field named by a decoded key.
                        Long typeLong = (Long) document.getData().get(StringDecoder.decode("", ""));
                        if(isMarkedDeleted(document)) {
                            continue;
                        }
                        // Any type other than 8 or 9 is skipped without a log.
                        if (typeLong.intValue() == 8) {
                            SleptBabyEventVo slept = document.toObject(SleptBabyEventVo.class);
                            events.add(slept);
                        } else if (typeLong.intValue() == 9) {
                            WokeUpBabyEventVo wokeUp = document.toObject(WokeUpBabyEventVo.class);
                            events.add(wokeUp);
                        }
                    }
                    if (callback != null) {
                        callback.onEventsLoaded(events);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Live list of babies created by the signed-in uid; toBabyVoList turns a null snapshot into an
     * empty list and sorts the rest newest first.
     */
    public static ListenerRegistration fetchBabies(Context ctx, BabyListOnlyCallback callback) {
        if (ctx == null) {
            return null;
        }
        // Keyed by the auth uid from SessionState; with no uid no listener is registered and null
        // is returned.
        String userId = SessionState.getAuthUid(ctx);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        return FirestoreQueries.queryBabiesByCreator(userId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (callback != null) {
                    List<BabyVo> babies = toBabyVoList(value);
                    callback.onBabyListLoaded(babies);
                }
            }
        });
    }

    /**
     * Listens to the signed-in user's document; each snapshot is converted into a new UserVo.
     */
    public static ListenerRegistration fetchCurrentUser(Context ctx, UserInfoCallback callback) {
        if (ctx == null) {
            return null;
        }
        String userId = SessionState.getAuthUid(ctx);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }

        return FirestoreQueries.userRef(userId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (snapshot == null) {
                    return;
                }
                UserVo userVo = new UserVo();
                userVo.init(snapshot.toObject(UserDocument.class));
                // Stored before the callback runs, so code that reads SessionState inside the
                // callback already sees the new user.
                SessionState.setCurrentUser(userVo);
                if (callback != null) {
                    callback.onUserInfoLoaded(userVo);
                }
            }
        });
    }

    /**
     * Package-level entry to syncConfigList, called three times from syncSupplementMedicineVaccine
     * inside one transaction.
     */
    static void syncConfigs(Context ctx,Transaction transaction, BabyVo baby,String key,List<BabyConfigListVo> configs,List<BabyManager.SyncItem> cache,boolean fire){
        syncConfigList(ctx,transaction,baby,key,configs,cache,fire);
    }

    /**
     * Firestore configs 목록과 Baby 캐시 config 문자열을 동기화한다.
     * key는 config 타입.
     */
    private static void syncConfigList(Context ctx,Transaction transaction, BabyVo baby,String key, List<BabyConfigListVo> configs, List<BabyManager.SyncItem> localItems, boolean baby_updated) {
        //baby의 캐시(local) 항목을 서버(configs)에 반영하기 위함
        if (localItems != null && localItems.size() > 0) {
            // Phase one pushes cache state to the server: each local item is matched by id against
            // the server configs with a linear scan, and marked items end in an update or a
            // creation queued on the transaction.
            final boolean hasConfigs = configs != null && configs.size() > 0;
            for (int i = 0, size = localItems.size(); i < size; i++) {
                BabyManager.SyncItem local = localItems.get(i);
                if (local == null) continue;
                boolean needMark = false;
                boolean exist = false;
                BabyConfigListVo existing = null;
                if (hasConfigs) {
                    for (int j = 0, m = configs.size(); j < m; j++) {
                        BabyConfigListVo cfg = configs.get(j);
                        if (cfg == null) continue;
                        if (TextUtils.equals(cfg.id, local.itemId)) {
                            existing = cfg;
                            exist = true;
                            // Local inactivity counts as 1 and is compared with showStatus;
                            // together with showStatus 0 this marks only a config the server shows
                            // while the cache holds it inactive. Example: active false gives 1,
                            // showStatus 0, so the item is marked; active true with showStatus 1
                            // is toggled but not marked.
                            boolean isToggled = (local.active == false ? 1 : 0) != existing.showStatus;
                            boolean isdeleted = existing.showStatus == 0;
                            if (isToggled && isdeleted) {
                                needMark = true;
                            }
                            break;
                        }
                    }
                }
                // 서버에 없는 항목
                if (!exist) {
                    // An id the server does not know becomes a candidate for creation.
                    needMark = true;
                }
                if (!needMark) continue;
                if (exist) {
                    // The matched server config is hidden by setting showStatus to 1, the only
                    // value this loop ever writes.
                    updateConfigStatus(ctx,transaction,existing.id,1);
                } else {
                    // Only active local items create server documents; an inactive item missing on
                    // the server is dropped. The id and creation time are copied so later syncs
                    // match it by id, and inside this branch showStatus always evaluates to 0.
                    if(local.active) {
                        BabyConfigListVo cfg = new BabyConfigListVo(local.payLoad, key);
                        cfg.id = local.itemId;
                        cfg.createTime = local.createdAt;
                        cfg.showStatus = local.active == false ? 1 : 0;
                        saveConfigItemInTransaction(ctx,transaction,cfg);
                    }
                }
            }
        }
        //서버(configs)에서 추가된 항목을 baby의 캐시(local)에 저장하기 위함
        if (configs != null && configs.size() > 0) {
            // Phase two pulls server configs into the cache; phase one did not change localItems,
            // so both phases start from the same cached state.
            final boolean hasLocal = localItems != null && localItems.size() > 0;
            List<BabyManager.SyncItem> updated = new ArrayList<>();
            boolean cache_update = false;
            for (int i = 0, size = configs.size(); i < size; i++) {
                BabyConfigListVo cfg = configs.get(i);
                if (cfg == null) continue;
                boolean needUpdate = false;
                boolean matchedLocal = false;
                BabyManager.SyncItem original = null;
                if (hasLocal) {
                    for (int j = 0, m = localItems.size(); j < m; j++) {
                        BabyManager.SyncItem localItem = localItems.get(j);
                        if (localItem == null) continue;
                        if (TextUtils.equals(cfg.id, localItem.itemId)) {
                            original = localItem;
                            matchedLocal = true;
                            boolean localEnabled = localItem.active;
                            // A mismatch means the local active flag disagrees with the server's
                            // shown state (showStatus 0). Only local active with the server not
                            // shown leads to an update: active with showStatus 1 gives 1 against
                            // 0. Inactive with showStatus 0 is also a mismatch but is left to
                            // phase one.
                            boolean cacheMismatch = (localEnabled ? 1 : 0) != (cfg.showStatus == 0 ? 1 : 0);
                            if (cacheMismatch) {
                                if (localEnabled) {
                                    needUpdate = true;
                                }
                            }
                            break;
                        }
                    }
                }
                // 캐시에 없는 항목
                if (!matchedLocal) {
                    // A config the cache does not know is a candidate for adding.
                    needUpdate = true;
                }

                if (!needUpdate) continue;
                BabyManager.SyncItem item;
                if (matchedLocal) {
                    // The matched item is set inactive in place inside localItems, so the change
                    // reaches the merged string through addAll below.
                    item = original;
                    item.active = false;
                } else {
                    // 캐시 신규 생성은 표시 상태(showStatus == 0)인 config만 담는다.
                    if (cfg.showStatus != 0) continue;
                    item = new BabyManager.SyncItem(cfg.value);
                    item.itemId = cfg.id;
                    item.createdAt = cfg.createTime;
                    item.active = cfg.showStatus == 0 ? true : false;
                    updated.add(item);
                }
                // Any flip or addition causes the cache string to be rebuilt.
                cache_update = true;
            }
            if (cache_update) {
                //synced 배열
                List<BabyManager.SyncItem> synced = new ArrayList<>(updated);
                if (hasLocal) {
                    synced.addAll(localItems);
                }
                // The string is compared with the stored one below, so an unchanged result queues
                // no write.
                String merged = BabyManager.serializeSyncItems(synced);
                if (baby != null) {
                    // The key, matched against three decoded type keys, picks which string field
                    // on the baby changes; a key matching none changes nothing. The BabyVo is
                    // changed in memory before the transaction commits.
                    if (TextUtils.equals(StringDecoder.decode("", ""), key)) {
                        if (!TextUtils.equals(baby.supplementList, merged)) {
                            baby.supplementList = merged;
                            // Queued in the same transaction as phase one's config writes.
                            updateBabyInTransaction(baby, transaction);
                        }
                    } else if (TextUtils.equals(StringDecoder.decode("", ""), key)) {
                        if (!TextUtils.equals(baby.medicineList, merged)) {
                            baby.medicineList = merged;
                            updateBabyInTransaction(baby, transaction);
                        }
                    } else if (TextUtils.equals(StringDecoder.decode("", ""), key)) {
                        if (!TextUtils.equals(baby.vaccineList, merged)) {
                            baby.vaccineList = merged;
                            updateBabyInTransaction(baby, transaction);
                        }
                    }
                }
            }
        }
    }

    /**
     * The id goes straight to FirestoreQueries.deleteUser, with no empty check.
     */
    public static void deleteBabyById(String babyId) {
        FirestoreQueries.deleteUser(babyId);
    }

    /**
     * baby의 상태를 1로 변경하고 저장한다.
     */
    public static void activateBaby(BabyVo baby) {
        if (baby == null) return;
        // The status is set on the object even when saveBaby then refuses a baby with no id;
        // saveBaby's result is ignored.
        baby.babyStatus = 1;
        saveBaby(baby);
    }

    public static void fetchNursingById(Context ctx, String eventId, NursingResultCallback callback) {
        // Every early exit still calls the callback with null, so the caller always gets one
        // answer.
        if (ctx == null || TextUtils.isEmpty(eventId)) {
            if (callback != null) {
                callback.onNursingResult(null);
            }
            return;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            if (callback != null) {
                callback.onNursingResult(null);
            }
            return;
        }
        // One-shot read: success goes to deliverNursing and failure to failNursing, and each calls
        // the callback once.
        FirestoreQueries.fetchEvent(babyId, eventId)
                .addOnSuccessListener(snapshot -> deliverNursing(callback, snapshot))
                .addOnFailureListener(e -> failNursing(callback, e));
    }

    private static void deliverNursing(NursingResultCallback callback, DocumentSnapshot snapshot) {
        // A null or non-existent snapshot yields null rather than an empty object.
        if (snapshot != null && snapshot.exists()) {
            NursingBabyEventVo nursing = snapshot.toObject(NursingBabyEventVo.class);
            if (callback != null) {
                callback.onNursingResult(nursing);
            }
            return;
        }
        if (callback != null) {
            callback.onNursingResult(null);
        }
    }

    private static void failNursing(NursingResultCallback callback, Exception e) {
        // The exception is only logged; the callback gets null, so a failure looks the same as a
        // missing event.
        if (e != null) {
            Logger.logException("", e);
        }
        if (callback != null) {
            callback.onNursingResult(null);
        }
    }

    public static void fetchSharedBabies(Context ctx, String email, BabyListCallback callback) {
        // A missing context or email fails at once through onBabyListError with a new exception,
        // and no query is sent.
        if (ctx == null || TextUtils.isEmpty(email)) {
            if (callback != null) {
                callback.onBabyListError(new Exception(StringDecoder.decode("", "")));
            }
            return;
        }
        // One-shot query by owner email; success is filtered by filterSharedBabiesList and failure
        // goes to reportBabyLoadFailure, the same pair fetchBabiesForUser uses for its live
        // version.
        FirestoreQueries.fetchBabiesByOwner(email).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot value) {
                filterSharedBabiesList(ctx, email, callback, value);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reportBabyLoadFailure(ctx, e, callback);
            }
        });
    }

    /**
     * There is no context or id check here; the outcomes are a UserVo, null for no user, or
     * onUserError for a conversion or read failure.
     */
    public static void fetchUser(Context ctx, String userId, UserCallback callback) {
        FirestoreQueries.fetchUser(ctx,userId).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {
                // The log message is a decoded prefix plus one of two decoded texts, picked by
                // whether the snapshot is null.
                logMessageEntry(ctx, null, StringDecoder.decode("", "")+(snapshot != null? StringDecoder.decode("", ""):StringDecoder.decode("", "")));
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                try {
                    // A null snapshot or a failed conversion both give onUserLoaded(null), which
                    // callers can tell apart from onUserError.
                    if (snapshot == null) {
                        if (callback != null) {
                            callback.onUserLoaded(null);
                        }
                        return;
                    }
                    UserDocument document = snapshot.toObject(UserDocument.class);
                    if (document == null) {
                        if (callback != null) {
                            callback.onUserLoaded(null);
                        }
                        return;
                    }
                    UserVo userVo = new UserVo();
                    userVo.init(document);
                    if (callback != null) {
                        callback.onUserLoaded(userVo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onUserError(e);
                    }
                }
            };
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logMessageEntry(ctx,null,StringDecoder.decode("", ""));
                // With a null exception logging is skipped, but the callback still gets
                // onUserError.
                if(e != null) {
                    Logger.logException("", e);
                    BabyEventLogger.logLongMessage(ctx,StringDecoder.decode("", ""), e.getMessage());
                    reportError(ctx,e);
                }
                if(callback != null) {
                    callback.onUserError(e);
                }
            }
        });
    }

    public static void fetchWokeUpEvent(Context ctx, String eventId, WokeUpCallback callback) {
        // Same early-null rule as fetchNursingById: every exit answers the callback.
        if (ctx == null || TextUtils.isEmpty(eventId)) {
            if (callback != null) {
                callback.onWokeUpLoaded(null);
            }
            return;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            if (callback != null) {
                callback.onWokeUpLoaded(null);
            }
            return;
        }
        // One-shot read of a single event document through fetchEventCompat.
        FirestoreQueries.fetchEventCompat(babyId, eventId).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {
                        // Logs 1 or 0 for whether a snapshot arrived.
                        logSnapshotEntry(ctx, null, null, null, StringDecoder.decode("", "")+(snapshot != null ? 1 : 0));
                        BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        if (snapshot == null) {
                            if (callback != null) {
                                callback.onWokeUpLoaded(null);
                            }
                        }else {
                            if(callback != null) {
                                 // toObject returns null for a document that does not exist, so a
                                 // missing event also arrives as null.
                                 callback.onWokeUpLoaded(snapshot.toObject(WokeUpBabyEventVo.class));
                            }
                        }
                    }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logSnapshotEntry(ctx, null, null, null, StringDecoder.decode("", ""));
                if(e != null) {
                    Logger.logException("", e);
                    BabyEventLogger.logLongMessage(ctx,StringDecoder.decode("", ""), e.getMessage());
                    reportError(ctx,e);
                }
                if(callback != null) {
                    callback.onWokeUpLoaded(null);
                }
            }
        });
    }

    /**
     * Baby 정보를 저장한다. id가 없으면 false를 반환한다.
     */
    public static boolean saveBaby(BabyVo baby) {
        // Returns true once the update is handed to FirestoreQueries, not when it has succeeded.
        if (baby == null) {
            return false;
        }
        BabyDocument document = baby.toDocument();
        // An empty id means nothing is sent and false is returned.
        if (TextUtils.isEmpty(document.id)) {
            return false;
        }

        FirestoreQueries.updateBabyIfPresent(document);
        return true;
    }

    /**
     * 수유/기저귀 등 각종 이벤트를 서버에 저장한다.
     */
    public static void saveEvent(Context ctx,
                                 BabyEventDocument event) {
        // An event with no id is silently not written, because saveEventToCloud needs one, but the
        // log line below still runs.
        if (ctx != null && event != null) {
            // temp1 on the caller's object is overwritten with a decoded marker on every save.
            event.temp1 = StringDecoder.decode("", "");
            saveEventToCloud(ctx, event);
            logTimedEvent(ctx, event.eventTime, StringDecoder.decode("", ""));
        }
    }

    public static void saveUserProfile(UserVo userVo) {
        // A null userVo or a conversion failure is caught and printed, and nothing is written.
        try {
            UserDocument userDocument = userVo.toDocument();
            FirestoreQueries.updateUserDocument(userDocument);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ListenerRegistration fetchEventsByTypes(Context ctx,
                                                      long start,
                                                      long end,
                                                      boolean queryDocCopy,
                                                      List<Integer> eventTypes,
                                                      EventRangeCallback callback) {
        // A null context, a null or empty type list, or no cached baby returns null with no
        // listener.
        if(ctx == null) {
            return null;
        }
        if(eventTypes == null) {
            return null;
        }
        if(eventTypes.size() <= 0) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return null;
        }
        // queryDocCopy is passed to queryEventsPaged unchanged; the paging and copy choice are
        // made there.
        return FirestoreQueries.queryEventsPaged(babyId, eventTypes, start, end, queryDocCopy).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                try {
                    // The log is built inside its own try, so a formatting failure cannot stop the
                    // snapshot from being delivered.
                    logSnapshotEntry(ctx, value, error, null, StringDecoder.decode("", "") + dateFormatter().format(new Date(start)) + StringDecoder.decode("", "") + dateFormatter().format(new Date(end)));
                } catch (Exception e) {
                    //do nothing
                }
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (value == null) {
                    return;
                }
                if (callback != null) {
                    // toEventDocs drops deleted documents and types it does not map.
                    List<BabyEventDocument> events= toEventDocs(value.getDocuments());
                    callback.onRangeLoaded(start, end, events);
                }
            }
        });
    }

    /**
     * One-shot counterpart of fetchBabies; a null activity or missing uid returns without calling
     * the callback.
     */
    public static void loadBabyList(Activity activity,  BabyLoadCallback callback) {
        if (activity == null) {
            return;
        }
        String ownerUid = SessionState.getAuthUid(activity);
        if (TextUtils.isEmpty(ownerUid)) {
            return;
        }
        // get() reads the same query once instead of listening.
        FirestoreQueries.queryBabiesByCreator(ownerUid).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                logSnapshotEntry(activity, snapshot, null, null, StringDecoder.decode("", ""));
                BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if(callback != null) {
                    List<BabyVo> babies= toBabyVoList(snapshot);
                    callback.onLoaded(babies);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                logSnapshotEntry(activity, null, null, null, StringDecoder.decode("", ""));
                if(e != null) {
                    Logger.logException("", e);
                    BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), e.getMessage());
                    reportError(activity,e);
                }
                if(callback != null) {
                    callback.onLoadFailed(e);
                }
            }
        });
    }


    /**
     * Live listener on the cached baby's document; each snapshot replaces the current baby and
     * starts a config sync.
     */
    public static ListenerRegistration fetchBaby(Context ctx, BabyCallback callback) {
        if(ctx == null) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return null;
        }

        return FirestoreQueries.babyRef(babyId).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (snapshot == null) {
                    return;
                }
                // A new BabyVo is built for every snapshot; nothing is merged into the old one.
                BabyVo babyVo = new BabyVo();
                babyVo.init(snapshot.toObject(BabyDocument.class));
                // Stored before the callback and before loadConfigs, because loadConfigsAndSync
                // reads BabyManager.getCurrentBaby(); reversing the order would sync against the
                // previous baby.
                BabyManager.setCurrentBaby(babyVo);
                if(callback != null) {
                    callback.onBabyLoaded(babyVo);
                }

                //load config
                loadConfigs(ctx);
            }
        });
    }

    /**
     * Package-level entry to loadConfigsAndSync.
     */
    static void loadConfigs(Context ctx) {
        loadConfigsAndSync(ctx);
    }

    /**
     * One-shot read of the three config types for the cached baby, then a transaction sync against
     * the current baby with the flag set to true.
     */
    private static void loadConfigsAndSync(final Context ctx) {
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        List<String> types = Arrays.asList(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        FirestoreQueries.queryConfigsByIds(babyId,types).addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                try {

                    // A null snapshot becomes an empty list, so the sync still runs and phase one
                    // can still push cached items to the server.
                    List<BabyConfigListVo> configs = snapshot != null ? toConfigVosFromList(snapshot.getDocuments()) : null;
                    if(configs == null) {
                        configs = new ArrayList<>();
                    }
                    //config와 content비교 루틴
                    final BabyVo baby = BabyManager.getCurrentBaby();
                    // Any exception, including one from a null current baby that
                    // syncSupplementMedicineVaccine dereferences, is swallowed; the read has no
                    // failure listener.
                    syncBabyConfigs(ctx,baby,configs,true);
                } catch (Exception e) {
                    //do nothing
                }
            }
        });

    }

    /**
     * 여러 타입의 config를 한 번에 조회 후 로컬 캐시를 갱신한다.
     */
    public static ListenerRegistration fetchConfigList(Context ctx, ConfigListCallback callback) {
        // Live listener on all three config types for the cached baby; each snapshot refreshes
        // BabyManager's per-type lists, calls back, then reconciles with a freshly read baby.
        if(ctx == null) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return null;
        }
        List<String> types = Arrays.asList(StringDecoder.decode("", ""),StringDecoder.decode("", ""),StringDecoder.decode("", ""));
        return FirestoreQueries.configsByType(babyId,types).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if(error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx,error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if(value == null) {
                    return;
                }
                try {
                    List<BabyConfigListVo> configs=toConfigVosFromList(value.getDocuments());
                    //type기준으로 리스트를 나눈다.
                    List<BabyConfigListVo> supplement = null;
                    List<BabyConfigListVo> medicine = null;
                    List<BabyConfigListVo> vaccine = null;
                    // A config whose type matches none of the three keys stays in the full list
                    // but lands in no per-type list.
                    for(int i = 0 , size = configs.size() ; i < size ; i++) {
                        BabyConfigListVo cfg = configs.get(i);
                        if(cfg == null) {
                            continue;
                        }
                        if(TextUtils.equals(StringDecoder.decode("", ""),cfg.type)) {
                            if(supplement == null) {
                                supplement = new ArrayList<>();
                            }
                            supplement.add(cfg);
                        }else if(TextUtils.equals(StringDecoder.decode("", ""),cfg.type)) {
                            if(medicine == null) {
                                medicine = new ArrayList<>();
                            }
                            medicine.add(cfg);
                        }else if(TextUtils.equals(StringDecoder.decode("", ""),cfg.type)) {
                            if(vaccine == null) {
                                vaccine = new ArrayList<>();
                            }
                            vaccine.add(cfg);
                        }
                    }

                    // A type with no configs in this snapshot is handed to setConfigList as null,
                    // not as an empty list.
                    BabyManager.setConfigList(supplement,StringDecoder.decode("", ""));
                    BabyManager.setConfigList(medicine,StringDecoder.decode("", ""));
                    BabyManager.setConfigList(vaccine,StringDecoder.decode("", ""));

                    // The callback gets the full unsplit list; after it, the same list goes to
                    // syncConfigsWithBaby, so every snapshot causes a new baby read and a
                    // transaction.
                    if(callback != null) {
                        callback.onConfigsLoaded(configs);
                    }

                    //캐시 동기화
                    syncConfigsWithBaby(ctx, configs);

                }catch(Exception e) {

                }
            }
        });
    }

    /**
     * Package-level entry to loadBabyWithConfigs.
     */
    static void syncConfigsWithBaby(Context ctx,List<BabyConfigListVo> configs) {
        loadBabyWithConfigs( ctx,  configs);
    }
    /**
     * Reads the baby document fresh instead of using BabyManager's current baby and syncs with the
     * flag false; the fresh BabyVo is not stored back, so string changes reach Firestore through
     * the transaction but not the cached baby.
     */
    private static void loadBabyWithConfigs(final Context ctx, final List<BabyConfigListVo> configs) {
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        FirestoreQueries.fetchBaby(babyId).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // A null snapshot ends the sync quietly.
                if (documentSnapshot == null) {
                    return;
                }
                try {
                    BabyVo vo = new BabyVo();
                    vo.init(documentSnapshot.toObject(BabyDocument.class));
                    syncBabyConfigs(ctx, vo, configs, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Package-level entry to syncSupplementMedicineVaccine; configs and baby must both be
     * non-null.
     */
    static void syncBabyConfigs(Context ctx, BabyVo baby,List<BabyConfigListVo> configs,boolean fire) {
        syncSupplementMedicineVaccine(ctx, baby, configs,fire);
    }
    /**
     * Splits configs by type, parses the baby's three cached strings into SyncItem lists, and runs
     * one transaction that reconciles each type through syncConfigs.
     */
    private static void syncSupplementMedicineVaccine(Context ctx, BabyVo baby, final List<BabyConfigListVo> configs, boolean force) {
        final List<BabyConfigListVo> supplementConfigs = new ArrayList<>();
        final List<BabyConfigListVo> medicineConfigs = new ArrayList<>();
        final List<BabyConfigListVo> vaccineConfigs = new ArrayList<>();
        for (int i = 0, size = configs.size(); i < size; i++) {
            BabyConfigListVo cfg = configs.get(i);
            if (cfg == null) continue;
            if (TextUtils.equals(StringDecoder.decode("", ""), cfg.type)) {
                supplementConfigs.add(cfg);
            } else if (TextUtils.equals(StringDecoder.decode("", ""), cfg.type)) {
                medicineConfigs.add(cfg);
            } else if (TextUtils.equals(StringDecoder.decode("", ""), cfg.type)) {
                vaccineConfigs.add(cfg);
            }
        }
        final List<BabyManager.SyncItem> cachedSupp = new ArrayList<>();
        final List<BabyManager.SyncItem> cachedMed = new ArrayList<>();
        final List<BabyManager.SyncItem> cachedVac = new ArrayList<>();
        // Parsed before the transaction starts; the function below uses these lists and may change
        // items in them during phase two.
        BabyManager.parseSyncItems(cachedSupp, baby.supplementList);
        BabyManager.parseSyncItems(cachedMed, baby.medicineList);
        BabyManager.parseSyncItems(cachedVac, baby.vaccineList);
        // All three types' writes are queued in one transaction, so they commit together or not at
        // all.
        FirestoreQueries.firestore().runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                try {
                    // These literal keys become both the type of any new server config and the
                    // value syncConfigList compares to pick the baby field.
                    syncConfigs(ctx,transaction,baby, "supplement_type", supplementConfigs, cachedSupp, force);
                    syncConfigs(ctx,transaction,baby, "medicine_type", medicineConfigs, cachedMed, force);
                    syncConfigs(ctx,transaction,baby, "vaccine_type", vaccineConfigs, cachedVac, force);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //do nothing
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                //do nothing
            }
        });
    }


    /**
     * 특정 타입의 config 리스트를 읽고,
     * Firestore → 로컬 캐시로 단방향 동기화한다.
     */
    public static ListenerRegistration fetchConfigListByType(Context ctx, String type, ConfigListCallback callback) {
        // Live listener for one config type; a null context, empty type or no cached baby returns
        // null.
        if(ctx == null) {
            return null;
        }
        if(TextUtils.isEmpty(type)) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return null;
        }

        return FirestoreQueries.configsByType(babyId,Collections.singletonList(type)).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if(error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx,error);
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", "")+type);
                if(value == null) {
                    return;
                }
                try {
                    List<BabyConfigListVo> configs=toConfigVosFromList(value.getDocuments());
                    // The list is stored under the given type before the callback runs; unlike
                    // fetchConfigList, no baby sync follows.
                    BabyManager.setConfigList(configs,type);

                    if(callback != null) {
                        callback.onConfigsLoaded(configs);
                    }
                }catch(Exception e) {

                }
            }
        });
    }

    /**
     * Live counterpart of fetchSharedBabies; here a missing context or email returns null without
     * calling the callback, while fetchSharedBabies reports an error.
     */
    public static ListenerRegistration fetchBabiesForUser(Context ctx, String userEmail, BabyListCallback callback) {
        if(ctx == null) {
            return null;
        }
        if(TextUtils.isEmpty(userEmail)) {
            return null;
        }
        return FirestoreQueries.queryBabiesByOwner(userEmail).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    // Errors take the same path as one-shot failures: logged, reported, then
                    // onBabyListError.
                    reportBabyLoadFailure(ctx, error, callback);
                    return;
                }
                filterSharedBabiesList(ctx, userEmail, callback, value);
            }
        });
    }

    public static ListenerRegistration fetchUsersByEmail(
            Context ctx, String searchEmail,
            List<String> emails, BabyManager.CaretakerListCallback callback) {
        // A listener is registered only for one to ten ids; any other size is answered at once
        // below.
        if(emails != null && emails.size() > 0 && emails.size() <= 10) {
            return FirestoreQueries.queryUsersByIds(emails).addSnapshotListener(new EventListener<QuerySnapshot>() {
                @Override
                public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                    if(error != null) {
                        Logger.logException("", error);
                        BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                        reportError(ctx,error);
                        return;
                    }
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    if(value == null) {
                        return;
                    }
                    List<DocumentSnapshot> documents = value.getDocuments();
                    List<UserVo> list = new ArrayList<>();
                    for(DocumentSnapshot document: documents) {
                        UserDocument userDocument = document.toObject(UserDocument.class);
                        UserVo userVo = new UserVo();
                        userVo.init(userDocument);
                        // The user whose email equals searchEmail is moved to the front, and the
                        // rest keep query order: documents b, a, c searched for a give a, b, c.
                        if(TextUtils.equals(userDocument.email,searchEmail)) {
                            list.add(0,userVo);
                        }else{
                            list.add(userVo);
                        }
                    }

                    if(callback != null) {
                        callback.onCaretakersLoaded(searchEmail,list);
                    }
                }
            });
        }
        // Reached only for a null, empty or more than ten-entry list: an immediate empty answer
        // and no registration.
        if(callback != null) {
            callback.onCaretakersLoaded(searchEmail, new ArrayList<>());
        }
        return null;
    }

    public static ListenerRegistration fetchEventsForDate(Activity activity, Date date, EventListResultCallback callback) {
        // A null activity or date, or no cached baby, returns null with no listener.
        if(activity == null) return null;
        if(date == null) return null;
        String babyId = BabyManager.getCachedBabyId(activity);
        if(TextUtils.isEmpty(babyId)) {
            return null;
        }
        // With either flag on, metadata-only changes also fire and each snapshot goes to
        // EmailShareListener, which re-reads the date's events once and delivers that; otherwise
        // the live snapshot's documents are delivered directly.
        if(IntervalConfig.isFeatureOn() || NotificationHelper.isAccountEnabled(activity)) {
            return FirestoreQueries.fetchEventsFromDate(babyId, date)
                    .addSnapshotListener(MetadataChanges.INCLUDE, new EmailShareListener(babyId, date, activity, callback));
        }

        return FirestoreQueries.fetchEventsFromDate(babyId, date).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                // Logged before the error check, so failed snapshots also get a dated entry.
                logSnapshotEntry(activity, value, error, date, StringDecoder.decode("", ""));
                if(error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), error.getMessage());
                    reportError(activity,error);
                    return;
                }
                BabyEventLogger.logLongMessage(activity, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if(value == null) {
                    return;
                }
                List<DocumentSnapshot> documents = value.getDocuments();
                if(callback != null) {
                    List<BabyEventDocument> eventDocs = toEventDocs(documents);
                    callback.onEventsResult(eventDocs);
                }
            }
        });
    }

    /**
     * Note the parameter order: start, then types, then end.
     */
    public static ListenerRegistration fetchEventsInRange(Context context, long startTimestamp,List<Integer> types,long endTimestamp, boolean isQueryCopy, EventListResultCallback callback) {
        if(context == null || types == null || types.size() <= 0) return null;
        String babyId = BabyManager.getCachedBabyId(context);
        if(TextUtils.isEmpty(babyId)) {
            return null;
        }
        EventListener<QuerySnapshot> valueEventListener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(context, StringDecoder.decode("", ""), error.getMessage());
                    reportError(context, error);
                    return;
                }
                BabyEventLogger.logLongMessage(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (value == null) {
                    return;
                }
                if (callback != null) {
                    List<BabyEventDocument> events= toEventDocs(value.getDocuments());
                    callback.onEventsResult(events);
                }
            }
        };

        // isQueryCopy only picks which of two limited queries is built; the same listener handles
        // either.
        return (isQueryCopy)? FirestoreQueries.queryEventsLimitedCopy(babyId, types, startTimestamp, endTimestamp).addSnapshotListener(valueEventListener):
                FirestoreQueries.queryEventsLimited(babyId,types, startTimestamp, endTimestamp).addSnapshotListener(valueEventListener);
    }
    /**
     * Live listener over queryEventsBefore for start and end; it is the one event listener that
     * also reports failures to its callback.
     */
    public static ListenerRegistration fetchEventsBetween(Context ctx, long start,long end,EventListResultCallback2 callback) {
        if(ctx == null) {
            return null;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return null;
        }

        return FirestoreQueries.queryEventsBefore(babyId, start, end).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                try {
                    logSnapshotEntry(ctx, value, error, null, StringDecoder.decode("", "") + dateFormatter().format(new Date(start)) + StringDecoder.decode("", "") + dateFormatter().format(new Date(end)));
                } catch (Exception e) {
                    //do nothing
                }
                if (error != null) {
                    Logger.logException("", error);
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), error.getMessage());
                    reportError(ctx, error);
                    // Unlike the other listeners, an error also reaches the callback as null.
                    if (callback != null) {
                        callback.onEventsResult2(null);
                    }
                    return;
                }
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                if (value == null) {
                    // A null snapshot is also reported as null, so the caller can stop waiting.
                    if (callback != null) {
                        callback.onEventsResult2(null);
                    }
                   return;
                }
                if(callback != null) {
                    List<BabyEventDocument> documentList = toEventDocs(value.getDocuments());
                    callback.onEventsResult2(documentList);
                }
            }
        });
    }

    /**
     * Writes new begin and end times to one event with no existence check, then logs both times
     * formatted.
     */
    public static void updateSleepRange(Context ctx,String eventId,long beginT,long endT) {
        if(ctx == null) {
            return;
        }
        if(TextUtils.isEmpty(eventId)) {
            return ;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return ;
        }

        // Fire-and-forget: the result of the update is never observed.
        FirestoreQueries.updateSleepRange(babyId, eventId, beginT, endT);
        try {
            logMessage(ctx, null, StringDecoder.decode("", "")+dateFormat.format(new Date(beginT))+StringDecoder.decode("", "")+dateFormat.format(new Date(endT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as updateSleepRange, for an event's time and note.
     */
    public static void updateEventNote(Context ctx,String eventId,long eventT,String note) {
        if(ctx == null) {
            return;
        }
        if(TextUtils.isEmpty(eventId)) {
            return ;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return ;
        }

        FirestoreQueries.updateEventNote(babyId, eventId, eventT, note);
        try {
            logMessage(ctx, null, StringDecoder.decode("", "")+dateFormat.format(new Date(eventT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again, changing only the event time.
     */
    public static void updateEventTime(Context ctx,String eventId,long eventT) {
        if(ctx == null) {
            return;
        }
        if(TextUtils.isEmpty(eventId)) {
            return ;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return ;
        }

        FirestoreQueries.updateEventTime(babyId, eventId, eventT);
        try {
            logMessage(ctx, null, StringDecoder.decode("", "")+dateFormat.format(new Date(eventT)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one config document under the cached baby.
     */
    public static void saveConfigItem(Context ctx,BabyConfigListDocument configItem) {
        if(ctx == null) {
            return;
        }
        if(configItem == null) {
            return;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }

        // A missing id gets a random UUID on the caller's object, so the caller can read the id
        // after the call.
        if(TextUtils.isEmpty(configItem.id)) {
            configItem.id = UUID.randomUUID().toString();
        }
        // nativeCreateDate is overwritten on every save, even for an existing id.
        configItem.nativeCreateDate = System.currentTimeMillis();
        // Only failure is handled, by reporting it; the log line below runs whatever the outcome.
        FirestoreQueries.saveConfigList(babyId,configItem).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                reportError(ctx,e);
            }
        });
        logMessage(ctx, null, StringDecoder.decode("", ""));
    }
    /**
     * Same id and time rules as saveConfigItem, but the write is only queued with transaction.set,
     * which replaces the whole document when the transaction commits.
     */
    public static void saveConfigItemInTransaction(Context ctx, Transaction transaction ,BabyConfigListDocument configItem) {
        if(ctx == null) {
            return;
        }
        if(configItem == null) {
            return;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }

        if(TextUtils.isEmpty(configItem.id)) {
            configItem.id = UUID.randomUUID().toString();
        }
        configItem.nativeCreateDate = System.currentTimeMillis();
        transaction.set(FirestoreQueries.configRef(babyId,configItem.id),configItem);
    }
    /**
     * 트랜잭션 안에서 config 문서의 표시 상태를 변경한다.
     */
    public static void updateConfigStatus(Context ctx,Transaction transaction,String id,int showStatus) {
        // Queues an update of just the status field, named by a decoded key; a Firestore update
        // needs the document to exist, or the whole transaction fails.
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        if(TextUtils.isEmpty(id)) {
            return;
        }
        transaction.update(FirestoreQueries.configRef(babyId,id), StringDecoder.decode("", ""),showStatus);
    }

    /**
     * Deletes the config document with the given id under the cached baby.
     */
    public static void removeBabyEntry(Context ctx,String configDocId) {
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        if(TextUtils.isEmpty(configDocId)) {
            return;
        }
        FirestoreQueries.deleteConfig(babyId, configDocId);
        logMessage(ctx, null, StringDecoder.decode("", ""));
    }

    /**
     * Deletes the event document with the given id under the cached baby.
     */
    public static void deleteConfigItem(Context ctx,String eventId) {
        String babyId = BabyManager.getCachedBabyId(ctx);
        if (TextUtils.isEmpty(babyId)) {
            return;
        }
        if(TextUtils.isEmpty(eventId)) {
            return;
        }
        FirestoreQueries.deleteEvent(babyId, eventId);
        logMessage(ctx, null, StringDecoder.decode("", ""));
    }


    /**
     * Returns false and queues nothing for a null baby or an empty id; true means only that the
     * update was queued. The fields come from document.update(), in the collection named by a
     * decoded key.
     */
    public static boolean updateBabyInTransaction(BabyVo babyVo, Transaction transaction) {
        if(babyVo == null) {
            return false;
        }
        BabyDocument document = babyVo.toDocument();
        if(TextUtils.isEmpty(document.id)) {
            return false;
        }

        transaction.update(FirestoreQueries.firestore().collection(StringDecoder.decode("", "")).document(document.id),document.update());
        return true;
    }

    /**
     * Creates a new event document under the cached baby.
     */
    public static void createEvent(Context ctx, BabyEventDocument document) {
        if(ctx == null) {
            return;
        }
        if(document == null) {
            return;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return;
        }
        // The id is filled in before logging and setLanguageTag, so both see the final id.
        if(TextUtils.isEmpty(document.id)) {
            document.id = BabyEventUtils.generateId();
        }
        // Stamped on every call, even when the caller supplied an id.
        document.nativeCreateDate = System.currentTimeMillis();

        // Logged with true here, where saveEventToCloud passes false.
        BabyEventLogger.logBabyEvent( ctx,true,  document);
        BabyEventUtils.setLanguageTag(document.id);

        // Only failure is handled; the timed log below runs as soon as the write is issued.
        FirestoreQueries.setEventDocument(babyId,document).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), e.getMessage());
                reportError(ctx,e);
            }
        });
        logTimedEvent(ctx, document.eventTime, StringDecoder.decode("", ""));
    }

    /**
     * Unlike createEvent, this neither creates an id nor stamps nativeCreateDate; a document with
     * no id is skipped.
     */
    public static void saveEventToCloud(Context ctx, BabyEventDocument document) {
        if(ctx == null) {
            return;
        }
        if(document == null) {
            return;
        }
        String babyId = BabyManager.getCachedBabyId(ctx);
        if(TextUtils.isEmpty(babyId)) {
            return;
        }
        if(TextUtils.isEmpty(document.id)) {
            return;
        }

        BabyEventLogger.logBabyEvent(ctx,false, document);
        FirestoreQueries.saveEvent(babyId,document).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), e.getMessage());
                reportError(ctx,e);
            }
        });
        logTimedEvent(ctx, document.eventTime, StringDecoder.decode("", ""));
    }

    /**
     * A null document counts as not deleted; a missing data map or a non-string status throws, is
     * caught and also gives false.
     */
    private static boolean isDeleted(DocumentSnapshot document) {
        if(document == null) {
            return false;
        }
        try {
            // The status is read from the field named by a decoded key and compared with a decoded
            // marker value.
            String status = (String) document.getData().get(StringDecoder.decode("", ""));
            if(StringDecoder.decode("", "").equals(status)) {
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Package-level entry to isDeleted, used by the nursing and sleep listeners.
     */
    static boolean isMarkedDeleted(DocumentSnapshot document) {
        return isDeleted(document);
    }

    /**
     * Returns an empty list for null input; null and deleted snapshots are skipped, and each kept
     * document is converted to the class its numeric type maps to.
     */
    private static List<BabyEventDocument> toEventDocuments(List<DocumentSnapshot> documents) {
        List<BabyEventDocument> eventDocumentList = new ArrayList<>();
        if(documents == null) {
            return eventDocumentList;
        }

        for(int i = 0 , size = documents.size() ; i < size ; i++) {
            DocumentSnapshot documentSnapshot = documents.get(i);
            if (documentSnapshot == null) {
                continue;
            }
            if (isDeleted(documentSnapshot)) {
                continue;
            }

            // A document without the type field throws here, and that exception leaves this
            // method.
            Long typeLong = (Long) documentSnapshot.getData().get(StringDecoder.decode("", ""));
            // Types not listed are dropped without a log: documents of types 3, 99 and 8 give a
            // nursing and a slept event.
            switch (typeLong.intValue()) {
                case 6: {
                    BottleBabyEventVo bottle = documentSnapshot.toObject(BottleBabyEventVo.class);
                    eventDocumentList.add(bottle);
                    break;
                }
                case 7: {
                    PumpingBabyEventVo pumping = documentSnapshot.toObject(PumpingBabyEventVo.class);
                    eventDocumentList.add(pumping);
                    break;
                }
                // Types 21, 1, 4 and 5 all use PeePoopBabyEventVo.
                case 21:
                case 1:
                case 4:
                case 5: {
                    PeePoopBabyEventVo diaper = documentSnapshot.toObject(PeePoopBabyEventVo.class);
                    eventDocumentList.add(diaper);
                    break;
                }
                case 8: {
                    SleptBabyEventVo slept = documentSnapshot.toObject(SleptBabyEventVo.class);
                    eventDocumentList.add(slept);
                    break;
                }
                case 9: {
                    WokeUpBabyEventVo wokeUp = documentSnapshot.toObject(WokeUpBabyEventVo.class);
                    eventDocumentList.add(wokeUp);
                    break;
                }
                // Types 12, 13 and 14 share OnlyTimeBabyEventVo.
                case 13:
                case 12:
                case 14: {
                    OnlyTimeBabyEventVo event = documentSnapshot.toObject(OnlyTimeBabyEventVo.class);
                    eventDocumentList.add(event);
                    break;
                }
                case 3: {
                    NursingBabyEventVo nursing = documentSnapshot.toObject(NursingBabyEventVo.class);
                    eventDocumentList.add(nursing);
                    break;
                }
                case 10: {
                    DiaryBabyEventVo vo = documentSnapshot.toObject(DiaryBabyEventVo.class);
                    eventDocumentList.add(vo);
                    break;
                }
                case 11: {
                    NoteBabyEventVo vo = documentSnapshot.toObject(NoteBabyEventVo.class);
                    eventDocumentList.add(vo);
                    break;
                }
                case 2: {
                    SupplementBabyEventVo vo = documentSnapshot.toObject(SupplementBabyEventVo.class);
                    eventDocumentList.add(vo);
                    break;
                }
                // Types 15 to 18 share WHHTBabyEventVo.
                case 15:
                case 16:
                case 17:
                case 18: {
                    WHHTBabyEventVo vo = documentSnapshot.toObject(WHHTBabyEventVo.class);
                    eventDocumentList.add(vo);
                    break;
                }
                case 19:{
                    MedicineBabyEventVo vo = documentSnapshot.toObject(MedicineBabyEventVo.class);
                    eventDocumentList.add(vo);
                    break;
                }
                case 20:{
                    VaccineBabyEventVo vo = documentSnapshot.toObject(VaccineBabyEventVo.class);
                    eventDocumentList.add(vo);
                    break;
                }
            }
        }
        return eventDocumentList;
    }

    /**
     * Package-level entry used by the event listeners here and by ShareSuccessListener.
     */
    static List<BabyEventDocument> toEventDocs(List<DocumentSnapshot> documents) {
        return toEventDocuments(documents);
    }

    /**
     * Null or empty input gives an empty list; an exception midway returns the configs collected
     * up to that point.
     */
    private static List<BabyConfigListVo> toConfigVos(List<DocumentSnapshot> documents) {
        List<BabyConfigListVo> configVos = new ArrayList<>();
        try {
            if(documents == null) {
                return configVos;
            }
            if(documents.size() <= 0) {
                return configVos;
            }

            for(int i = 0 , size = documents.size() ; i < size ; i++) {
                DocumentSnapshot snapshot = documents.get(i);
                if(snapshot == null) {
                    continue;
                }

                BabyConfigListVo doc = snapshot.toObject(BabyConfigListVo.class);
                if(doc != null) {
                    configVos.add(doc);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return configVos;
    }

    static List<BabyConfigListVo> toConfigVosFromList(List<DocumentSnapshot> documents) {
        return toConfigVos(documents);
    }

    /**
     * A null snapshot gives an empty list; a document that fails to convert is printed and
     * skipped.
     */
    private static List<BabyVo> toBabyVos(QuerySnapshot qsnapshot) {
        List<BabyVo> babies = new ArrayList<>();
        if (qsnapshot == null) {
            return babies;
        }
        for (DocumentSnapshot document : qsnapshot.getDocuments()) {
            try {
                BabyDocument babyDocument = document.toObject(BabyDocument.class);
                if(babyDocument == null) {
                    continue;
                }
                BabyVo babyVo= new BabyVo();
                babyVo.init(babyDocument);
                babies.add(babyVo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Sorts by creatBabyDate, newest first: creation times 100, 300 and 200 come out as 300,
        // 200, 100.
        Collections.sort(babies, new Comparator<BabyVo>() {
            @Override
            public int compare(BabyVo o1, BabyVo o2) {
                if(o1.creatBabyDate > o2.creatBabyDate) {
                    return -1;
                }else if(o1.creatBabyDate < o2.creatBabyDate){
                    return 1;
                }else {
                    return 0;
                }
            }
        });
        return babies;
    }

    /**
     * Package-level entry used by fetchBabies and loadBabyList.
     */
    static List<BabyVo> toBabyVoList(QuerySnapshot qsnapshot) {
        return toBabyVos(qsnapshot);
    }

    /**
     * 오류가 있으면 오류 문구를, 없으면 문서 개수를 담은 요약 문자열을 만든다.
     */
    private static String snapshotSummary(QuerySnapshot value, FirebaseFirestoreException error) {
        // With no error but a null snapshot the count is 0; an exception gives an empty string, so
        // callers always get a string to concatenate.
        try {
            if (error != null) {
                return StringDecoder.decode("", "");
            }
            return StringDecoder.decode("", "")
                    + (value != null && value.getDocuments() != null ? value.getDocuments().size() : 0);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Package-level entry used by EmailShareListener to summarize the snapshot that started a
     * re-read.
     */
    static String describeSnapshot(QuerySnapshot value, FirebaseFirestoreException error) {
        return snapshotSummary(value, error);
    }

    /**
     * The summary is appended after the message, and a date, when given, goes in front.
     */
    private static void logSnapshot(Context ctx, QuerySnapshot value, FirebaseFirestoreException error, Date date, String message) {
        try {
            if (date != null) {
                BabyEventLogger.logPlaceholder(ctx, dateFormat.format(date) + " " + message + snapshotSummary(value, error));
            } else {
                BabyEventLogger.logPlaceholder(ctx, message + snapshotSummary(value, error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-level entry used by the share listeners and several reads here.
     */
    static void logSnapshotEntry(Context ctx, QuerySnapshot value, FirebaseFirestoreException error, Date date, String message) {
        logSnapshot(ctx, value, error, date, message);
    }

    /**
     * Package-level entry used by fetchUser.
     */
    static void logMessageEntry(Context ctx, Date date, String message) {
        logMessage(ctx, date, message);
    }

    /**
     * The failure is logged first; the exception is then logged, reported and recorded only when
     * non-null, and the callback always gets onBabyListError, even with null.
     */
    private static void handleBabyLoadFailure(Context ctx, Exception e, BabyListCallback callback) {
        logSnapshot(ctx, null, null, null, StringDecoder.decode("", ""));
        if (e != null) {
            BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), e.getMessage());
            sendErrorReport(ctx, e);
            Logger.logException("", e);
        }
        if (callback != null) {
            callback.onBabyListError(e);
        }
    }

    static void reportBabyLoadFailure(Context ctx, Exception e, BabyListCallback callback) {
        handleBabyLoadFailure(ctx, e, callback);
    }

    /**
     * 공유 목록에서 email과 수락 상태가 일치하는 baby만 골라 전달한다.
     */
    private static void filterSharedBabies(Context ctx, String email, BabyListCallback callback, QuerySnapshot value) {
        // A null or empty snapshot reports null below; otherwise every document is scanned.
        BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        if (value != null && value.getDocuments() != null && value.getDocuments().size() > 0) {
            List<BabyVo> babies = new ArrayList<>();
            for (DocumentSnapshot document : value.getDocuments()) {
                BabyDocument babyDocument = document.toObject(BabyDocument.class);
                // userEmailList and userAcceptStatusList are read as parallel lists, where index i
                // of one pairs with index i of the other. Example: emails x and y with statuses
                // other and accepted, searched for y, include the baby.
                for (int i = 0; i < babyDocument.userEmailList.size(); i++) {
                    if (TextUtils.equals(babyDocument.userEmailList.get(i), email)
                            && TextUtils.equals(babyDocument.userAcceptStatusList.get(i), StringDecoder.decode("", ""))) {
                        BabyVo babyVo = new BabyVo();
                        babyVo.init(document.toObject(BabyDocument.class));
                        babies.add(babyVo);
                    }
                }
            }
            if (callback != null) {
                callback.onBabiesLoaded(babies);
            }
        } else if (callback != null) {
            callback.onBabiesLoaded(null);
        }
    }

    static void filterSharedBabiesList(Context ctx, String email, BabyListCallback callback, QuerySnapshot value) {
        filterSharedBabies(ctx, email, callback, value);
    }

    /**
     * Records the exception through BabyEventLogger; a null exception records nothing.
     */
    private static void sendErrorReport(Context ctx, Exception e) {
        if (e != null) {
            if (SessionState.isAuthenticated(ctx)) {
                BabyEventLogger.recordException(e);
            } else {
                // Without a session the exception is wrapped with a decoded message and the
                // original kept as cause, so the two cases can be told apart in reports.
                BabyEventLogger.recordException(new Exception(StringDecoder.decode("", ""), e));
            }
        }
    }

    /**
     * Package-level entry used throughout this class and by ShareFailureListener.
     */
    static void reportError(Context ctx, Exception e) {
        sendErrorReport(ctx, e);
    }

    /**
     * Returns the shared formatter itself, not a copy.
     */
    static SimpleDateFormat dateFormatter() {
        return dateFormat;
    }
    /**
     * Writes the whole user document; on success the callback gets the same userVo that was
     * written, not one read back from the server.
     */
    private static void saveUser(Context ctx,  UserVo userVo, UserCallback callback) {
        FirestoreQueries.setUserDocument(userVo.toDocument())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        if(callback != null) {
                            callback.onUserLoaded(userVo);
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(e != null) {
                    BabyEventLogger.logLongMessage(ctx, StringDecoder.decode("", ""), e.getMessage());
                    reportError(ctx,e);
                    Logger.logException("",e);
                }
                if(callback != null) {
                    callback.onUserError(e);
                }
            }
        });
    }
}
