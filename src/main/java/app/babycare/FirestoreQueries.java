/*
 * Builds Firestore references, queries and write tasks for a tree made of a top-level baby
 * collection, with event and config subcollections under each baby, plus a top-level user
 * collection. Every method starts from firestore() and then walks a collection, document and
 * subcollection path. Methods that return a Query or DocumentReference leave execution to the
 * caller, who uses get, set, update or a snapshot listener. Methods that return a Task, or that
 * call set or update themselves, start the read or write at once. Collection names come from
 * static constants, and field names are decoded through StringDecoder on each call.
 */
package app.babycare;

import android.content.Context;

import app.text.StringDecoder;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.util.DateTimeUtils;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyConfigListDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.BabyEventDocument;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.UserDocument;

/**
 * Repository for Firestore queries.
 */
public class FirestoreQueries {

	/**
	 * The four collection names are decoded once, when the class initializes. Every path below
	 * shares them, so changing one moves all reads and writes for that collection.
	 */
	public static final String BABY_COLLECTION = StringDecoder.decode("", "");
	public static final String USER_COLLECTION = StringDecoder.decode("", "");
	public static final String EVENT_COLLECTION = StringDecoder.decode("", "");
	public static final String CONFIG_COLLECTION = StringDecoder.decode("", "");

	// --- Event Queries ---

	public static Query eventsByType( String babyId)
	{
		// whereIn keeps the baby's events whose filtered field equals either 1 or 2.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereIn(StringDecoder.decode("", ""), Arrays.asList(new Integer[]{1, 2}));
	}


	public static Query queryEventsInRange( String babyId,
															 long startMs, long endMs)
	{
		// Both bounds are inclusive: with startMs 1000 and endMs 2000, events at exactly 1000 or
		// 2000 match. The equality filter on 1 narrows the result further, and the results are
		// sorted newest-first on the ordered field.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""),
			   endMs).whereGreaterThanOrEqualTo(StringDecoder.decode("", ""),
																						  startMs)
			.whereEqualTo(StringDecoder.decode("", ""),
			   1)
			.orderBy(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}


	public static Query queryEventsBefore( String babyId,
																 long start, long end)
	{
		// Uses the same inclusive bounds as queryEventsInRange but has no equality filter, so
		// events with any value in that field are returned.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""),
			   end).whereGreaterThanOrEqualTo(StringDecoder.decode("", ""),
																						  start)
			.orderBy(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}

	// --- Baby Queries ---

	public static Query queryBabiesByOwner( String uid)
	{
		// whereArrayContains matches baby documents whose array field holds uid as one of its
		// elements.
		return firestore().collection(BABY_COLLECTION)
			.whereArrayContains(StringDecoder.decode("", ""),
											   uid);
	}


	public static Query queryBabiesByCreator( String uid)
	{
		// Has the same shape as queryBabiesByOwner; which array field it tests depends only on the
		// decoded name.
		return firestore().collection(BABY_COLLECTION)
			.whereArrayContains(StringDecoder.decode("", ""),
											   uid);
	}


	public static DocumentReference babyRef( String babyId)
	{
		// Returns only a reference; nothing is read until the caller acts on it.
		return firestore().collection(BABY_COLLECTION).document(babyId);
	}


	// --- User Queries ---

	public static DocumentReference userRef( String email)
	{
		// Addresses a user document by the given string. setUserDocument and updateUserDocument
		// address this collection by doc.n_uid instead.
		return firestore().collection(USER_COLLECTION).document(email);
	}


	public static Query queryUsersByIds( List<String> ids)
	{
		// Firestore rejects whereIn with an empty list and caps the list size, so ids must be
		// non-empty and short.
		return firestore().collection(USER_COLLECTION)
			.whereIn(StringDecoder.decode("", ""), ids);
	}


	// --- Config Queries ---


	public static Query configsByType( String babyId, List<String> configIds)
	{
		// Filters the baby's config documents by configIds and sorts them descending.
		// queryConfigsByIds runs the same chain at once.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(CONFIG_COLLECTION)
			.whereIn(StringDecoder.decode("", ""), configIds)
			.orderBy(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}


	public static DocumentReference configRef( String babyId, String configId)
	{
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(CONFIG_COLLECTION)
			.document(configId);
	}


	// --- Date-Based Event Queries ---

	public static Query fetchEventsFromDate( String babyId,
																	   java.util.Date date)
	{
		// The window runs from DateTimeUtils.dayStartMillisOf(date) to dayEndMillis(date), with
		// both bounds inclusive, and is sorted ascending. fetchEventsFromDateOnce executes the
		// same chain a single time.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""), DateTimeUtils.dayEndMillis(date))
			.whereGreaterThanOrEqualTo(StringDecoder.decode("", ""),
							  DateTimeUtils.dayStartMillisOf(date))
			.orderBy(StringDecoder.decode("", ""),
			   Query.Direction.ASCENDING);
	}

	// --- Single Event Fetch ---

	public static Task<DocumentSnapshot> fetchEvent( String babyId,
															   String eventId)
	{
		// When the document is missing, the task still succeeds, with a snapshot whose exists() is
		// false.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.document(eventId).get();
	}


	public static Task<QuerySnapshot> fetchBabiesByOwner( String uid)
	{
		// Runs an array-contains query on uid a single time instead of returning the Query.
		return firestore().collection(BABY_COLLECTION)
			.whereArrayContains(StringDecoder.decode("", ""),
				uid)
			.get();
	}


	public static Task<QuerySnapshot> queryConfigsByIds(String babyId, List<String> configIds)
	{
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(CONFIG_COLLECTION)
			.whereIn(StringDecoder.decode("", ""), configIds)
			.orderBy(StringDecoder.decode("", ""),
				Query.Direction.DESCENDING)
			.get();
	}


	public static Task<DocumentSnapshot> fetchBaby( String babyId)
	{
		return firestore().collection(BABY_COLLECTION).document(babyId).get();
	}


	public static Task<QuerySnapshot> fetchEventsFromDateOnce( String babyId,
																	 java.util.Date date)
	{
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""), DateTimeUtils.dayEndMillis(date))
			.whereGreaterThanOrEqualTo(StringDecoder.decode("", ""),
				DateTimeUtils.dayStartMillisOf(date))
			.orderBy(StringDecoder.decode("", ""),
				Query.Direction.ASCENDING)
			.get();
	}

	// --- Setup helper ---

	public static FirebaseFirestore firestore()
	{
		// Each call builds settings with an unlimited local cache and applies them to the default
		// instance. getInstance returns that same default instance, so db and the returned object
		// are one and the same.
		FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
			.setCacheSizeBytes(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
			.build();
		FirebaseFirestore db = FirebaseFirestore.getInstance();
		db.setFirestoreSettings(settings);
		return FirebaseFirestore.getInstance();
	}

	// --- User fetch ---

	public static Task<DocumentSnapshot> fetchUser(Context context, String email)
	{
		// Performs a one-shot read of the user document keyed by email; the context argument takes
		// no part in the read.
		return firestore().collection(USER_COLLECTION)
			.document(email).get();
	}


	/**
	 * Returns false only when doc is null. A true result means the write was started; the Task is
	 * dropped, so callers never see whether it completed.
	 */
	public static boolean saveBaby( BabyDocument doc)
	{
		if (doc == null) return false;
		// set replaces the whole document stored at doc.id, because no merge option is given.
		firestore().collection(BABY_COLLECTION)
			.document(doc.id)
			.set(doc);
		return true;
	}


	public static Task<Void> setUserDocument( UserDocument doc)
	{
		// doc must not be null, since n_uid is read from it to build the path. The whole user
		// document is overwritten.
		return firestore().collection(USER_COLLECTION)
			.document(doc.n_uid)
			.set(doc);
	}


	public static Task<Void> setEventDocument( String babyId, BabyEventDocument doc)
	{
		// Writes the event whole under doc.id, creating or replacing it; saveEvent performs the
		// same write.
		return firestore().collection(BABY_COLLECTION)
			.document(babyId).collection(EVENT_COLLECTION)
			.document(doc.id)
			.set(doc);
	}


	public static Task<Void> saveConfigList( String babyId, BabyConfigListDocument doc)
	{
		// The config list is written whole under its own id inside the baby's config
		// subcollection.
		return firestore().collection(BABY_COLLECTION)
			.document(babyId).collection(CONFIG_COLLECTION)
			.document(doc.id)
			.set(doc);
	}


	public static Query queryEventsPaged( String babyId, java.util.List<Integer> statusList,
															long startMs, long endMs, boolean ascending)
	{
		// statusList feeds whereIn, so it must be non-empty. The ascending flag picks the sort:
		// false gives DESCENDING, so the newest values in the inclusive range come first.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""), endMs)
			.whereGreaterThanOrEqualTo(StringDecoder.decode("", ""),
							  startMs)
			.whereIn(StringDecoder.decode("", ""), statusList)
			.orderBy(StringDecoder.decode("", ""),
							  ascending ? Query.Direction.ASCENDING
							  : Query.Direction.DESCENDING);
	}


	public static Task<Void> deleteEvent( String babyId, String eventId)
	{
		// Writes a single decoded value into one field instead of calling delete, so the event
		// document stays in the collection.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.document(eventId).update(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}


	public static Task<Void> deleteConfig( String babyId, String configId)
	{
		// Sets one field to 1 instead of removing the document, so the config document remains.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(CONFIG_COLLECTION)
			.document(configId).update(StringDecoder.decode("", ""), 1);
	}


	public static Task<Void> deleteUser( String auId)
	{
		// Unlike deleteEvent and deleteConfig, this call removes the document outright with
		// delete().
		return firestore().collection(USER_COLLECTION)
			.document(auId).delete();
	}


	public static Task<Void> updateEventNote( String babyId, String eventId,
												 long recordTime, String config)
	{
		// Changes two fields in one write through update's field/value varargs form. update fails
		// if the event document does not exist.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.document(eventId).update(StringDecoder.decode("", ""), recordTime,
						  StringDecoder.decode("", ""),
						  config);
	}


	public static Task<Void> saveEvent( String babyId, BabyEventDocument doc)
	{
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.document(doc.id).set(doc);
	}


	public static boolean updateBabyIfPresent( BabyDocument doc)
	{
		if (doc == null) return false;
		// update only applies to an existing document, so a missing baby makes the dropped task
		// fail, unlike saveBaby's set. The fields come from the map returned by doc.update().
		firestore().collection(BABY_COLLECTION)
			.document(doc.id)
			.update(doc.update());
		return true;
	}


	public static Task<Void> updateEventTime( String babyId, String eventId, long scheduledTime)
	{
		// Changes only one field and leaves the rest of the event untouched.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.document(eventId).update(StringDecoder.decode("", ""), scheduledTime);
	}


	public static Task<DocumentSnapshot> fetchEventCompat( String babyId, String eventId)
	{
		return fetchEvent(babyId, eventId);
	}


	public static Query queryEventsLimited( String babyId, java.util.List<Integer> statusList,
																	   long beforeMs, long limit)
	{
		// Firestore applies the limit after the ordering whatever the builder order is, so this
		// returns at most limit events, at or below beforeMs, in descending order.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""), beforeMs)
			.whereIn(StringDecoder.decode("", ""), statusList)
			.limit(limit)
			.orderBy(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}


	public static Task<Void> updateSleepRange( String babyId, String eventId,
													long firstValue, long secondValue)
	{
		// Writes both values in one update so they change together.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.document(eventId).update(StringDecoder.decode("", ""), firstValue,
										   StringDecoder.decode("", ""),
										   secondValue);
	}


	public static Query queryEventsLimitedCopy( String babyId, java.util.List<Integer> statusList,
																			long beforeMs, long limit)
	{
		// Builds the same chain as queryEventsLimited.
		return firestore().collection(BABY_COLLECTION).document(babyId).collection(EVENT_COLLECTION)
			.whereLessThanOrEqualTo(StringDecoder.decode("", ""), beforeMs)
			.whereIn(StringDecoder.decode("", ""), statusList)
			.limit(limit)
			.orderBy(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}

	// --- User create/update ---

	public static Task<Void> updateUserDocument( UserDocument doc)
	{
		// This partial update fails when the user document is missing, whereas setUserDocument
		// creates it.
		return firestore().collection(USER_COLLECTION)
			.document(doc.n_uid)
			.update(doc.update());
	}

}
