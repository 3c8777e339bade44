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

	public static final String BABY_COLLECTION = StringDecoder.decode("", "");
	public static final String USER_COLLECTION = StringDecoder.decode("", "");
	public static final String EVENT_COLLECTION = StringDecoder.decode("", "");
	public static final String CONFIG_COLLECTION = StringDecoder.decode("", "");

	// --- Event Queries ---

	public static Query queryEventsOfTypes( String babyId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.O(StringDecoder.decode("", ""), Arrays.asList(new Integer[]{1, 2}));
	}


	public static Query queryEventsInRange( String babyId,
															 long startMs, long endMs)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""),
			   endMs).N(StringDecoder.decode("", ""),
																						  startMs)
			.M(StringDecoder.decode("", ""),
			   1)
			.B(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}


	public static Query queryEventsBetween( String babyId,
																 long start, long end)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""),
			   end).N(StringDecoder.decode("", ""),
																						  start)
			.B(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}

	// --- Baby Queries ---

	public static Query queryBabiesByOwner( String uid)
	{
		return firestore().f(BABY_COLLECTION)
			.L(StringDecoder.decode("", ""),
											   uid);
	}


	public static Query queryBabiesByCreator( String uid)
	{
		return firestore().f(BABY_COLLECTION)
			.L(StringDecoder.decode("", ""),
											   uid);
	}


	public static DocumentReference babyRef( String babyId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId);
	}


	// --- User Queries ---

	public static DocumentReference userRef( String email)
	{
		return firestore().f(USER_COLLECTION).Q(email);
	}


	public static Query queryUsersByIds( List<String> ids)
	{
		return firestore().f(USER_COLLECTION)
			.O(StringDecoder.decode("", ""), ids);
	}


	// --- Config Queries ---


	public static Query queryConfigsByIdsDesc( String babyId, List<String> configIds)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(CONFIG_COLLECTION)
			.O(StringDecoder.decode("", ""), configIds)
			.B(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}


	public static DocumentReference configRef( String babyId, String configId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(CONFIG_COLLECTION)
			.Q(configId);
	}


	// --- Date-Based Event Queries ---

	public static Query queryEventsFromDate( String babyId,
																	   java.util.Date date)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""), DateTimeUtils.getDayEnd(date))
			.N(StringDecoder.decode("", ""),
							  DateTimeUtils.getDayStart(date))
			.B(StringDecoder.decode("", ""),
			   Query.Direction.ASCENDING);
	}

	// --- Single Event Fetch ---

	public static Task<DocumentSnapshot> fetchEvent( String babyId,
															   String eventId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.Q(eventId).r();
	}


	public static Task<QuerySnapshot> fetchBabiesByOwner( String uid)
	{
		return firestore().f(BABY_COLLECTION)
			.L(StringDecoder.decode("", ""),
				uid)
			.m();
	}


	public static Task<QuerySnapshot> queryConfigsByIds(String babyId, List<String> configIds)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(CONFIG_COLLECTION)
			.O(StringDecoder.decode("", ""), configIds)
			.B(StringDecoder.decode("", ""),
				Query.Direction.DESCENDING)
			.m();
	}


	public static Task<DocumentSnapshot> fetchBaby( String babyId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).r();
	}


	public static Task<QuerySnapshot> fetchEventsFromDate( String babyId,
																	 java.util.Date date)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""), DateTimeUtils.getDayEnd(date))
			.N(StringDecoder.decode("", ""),
				DateTimeUtils.getDayStart(date))
			.B(StringDecoder.decode("", ""),
				Query.Direction.ASCENDING)
			.m();
	}

	// --- Setup helper ---

	public static FirebaseFirestore firestore()
	{
		FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
			.g(FirebaseFirestoreSettings.CACHE_SIZE_UNLIMITED)
			.f();
		FirebaseFirestore db = FirebaseFirestore.i();
		db.u(settings);
		return FirebaseFirestore.i();
	}

	// --- User fetch ---

	public static Task<DocumentSnapshot> fetchUser(Context context, String email)
	{
		return firestore().f(USER_COLLECTION)
			.Q(email).r();
	}


	public static boolean saveBaby( BabyDocument doc)
	{
		if (doc == null) return false;
		firestore().f(BABY_COLLECTION)
			.Q(doc.id)
			.J(doc);
		return true;
	}


	public static Task<Void> setUserDocument( UserDocument doc)
	{
		return firestore().f(USER_COLLECTION)
			.Q(doc.n_uid)
			.J(doc);
	}


	public static Task<Void> setEventDocument( String babyId, BabyEventDocument doc)
	{
		return firestore().f(BABY_COLLECTION)
			.Q(babyId).o(EVENT_COLLECTION)
			.Q(doc.id)
			.J(doc);
	}


	public static Task<Void> setConfigDocument( String babyId, BabyConfigListDocument doc)
	{
		return firestore().f(BABY_COLLECTION)
			.Q(babyId).o(CONFIG_COLLECTION)
			.Q(doc.id)
			.J(doc);
	}


	public static Query queryEventsPaged( String babyId, java.util.List<Integer> statusList,
															long startMs, long endMs, boolean ascending)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""), endMs)
			.N(StringDecoder.decode("", ""),
							  startMs)
			.O(StringDecoder.decode("", ""), statusList)
			.B(StringDecoder.decode("", ""),
							  ascending ? Query.Direction.ASCENDING
							  : Query.Direction.DESCENDING);
	}


	public static Task<Void> deleteEvent( String babyId, String eventId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.Q(eventId).M(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
	}


	public static Task<Void> deleteConfig( String babyId, String configId)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(CONFIG_COLLECTION)
			.Q(configId).M(StringDecoder.decode("", ""), 1);
	}


	public static Task<Void> deleteUser( String auId)
	{
		return firestore().f(USER_COLLECTION)
			.Q(auId).p();
	}


	public static Task<Void> updateEventFields( String babyId, String eventId,
												 long recordTime, String config)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.Q(eventId).M(StringDecoder.decode("", ""), recordTime,
						  StringDecoder.decode("", ""),
						  config);
	}


	public static Task<Void> saveEvent( String babyId, BabyEventDocument doc)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.Q(doc.id).J(doc);
	}


	public static boolean updateBabyIfPresent( BabyDocument doc)
	{
		if (doc == null) return false;
		firestore().f(BABY_COLLECTION)
			.Q(doc.id)
			.N(doc.update());
		return true;
	}


	public static Task<Void> queryEventsSince( String babyId, String eventId, long scheduledTime)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.Q(eventId).M(StringDecoder.decode("", ""), scheduledTime);
	}


	public static Task<DocumentSnapshot> fetchEventCompat( String babyId, String eventId)
	{
		return fetchEvent(babyId, eventId);
	}


	public static Query queryEventsLimited( String babyId, java.util.List<Integer> statusList,
																	   long beforeMs, long limit)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""), beforeMs)
			.O(StringDecoder.decode("", ""), statusList)
			.y(limit)
			.B(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}


	public static Task<Void> queryEventsBetween( String babyId, String eventId,
													long firstValue, long secondValue)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.Q(eventId).M(StringDecoder.decode("", ""), firstValue,
										   StringDecoder.decode("", ""),
										   secondValue);
	}


	public static Query queryEventsLimitedCopy( String babyId, java.util.List<Integer> statusList,
																			long beforeMs, long limit)
	{
		return firestore().f(BABY_COLLECTION).Q(babyId).o(EVENT_COLLECTION)
			.P(StringDecoder.decode("", ""), beforeMs)
			.O(StringDecoder.decode("", ""), statusList)
			.y(limit)
			.B(StringDecoder.decode("", ""),
			   Query.Direction.DESCENDING);
	}

	// --- User create/update ---

	public static Task<Void> saveUser( UserDocument doc)
	{
		return firestore().f(USER_COLLECTION)
			.Q(doc.n_uid)
			.N(doc.update());
	}

}
