/*
 * Holds process-wide static session state: the current UserVo, a shared baby list, and the
 * Firestore listener handles and callbacks that feed them. registerBabyListener and
 * registerUserListener store the caller's callback and attach listeners through BabyRepository.
 * The baby listener copies each loaded list into the shared babyList before passing it on, so
 * getBabies hands out that same live list. Preference setters change currentUser in place, save it
 * through BabyRepository and log an event. releaseBabyListener and releaseUserListener detach the
 * listeners and drop the callbacks, while releaseSession attaches them again.
 */
package app.babycare;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.text.StringDecoder;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

import app.util.BabyEventLogger;

import simple.babytracker.newbornfeeding.babycare.dialog.UnbindShareBabyDialogActivity;
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo;
import simple.babytracker.newbornfeeding.babycare.vo.UserVo;

import app.prefs.TrackerPrefs;
import com.google.firebase.FirebaseApp;

/**
 * Holds the current user, the baby list and the Firestore listeners for them.
 */
public class SessionState {

	/**
	 * Changed only through setCurrentUser. Every preference setter does nothing while it is null.
	 */
	private static UserVo currentUser;
	/**
	 * The handles are kept so that re-registration and release can remove the previous Firestore
	 * listener.
	 */
	private static ListenerRegistration babyListener;
	private static ListenerRegistration userListener;
	/**
	 * The callbacks are remembered so refreshUserListener and releaseSession can attach again with
	 * the same callback.
	 */
	private static BabyRepository.UserInfoCallback userInfoCallback;
	private static BabyRepository.BabyListOnlyCallback babyListCallback;
	/**
	 * Never reassigned. Each load clears and refills it, so any reference taken from getBabies
	 * stays current.
	 */
	private static List<BabyVo> babyList = new ArrayList<>();

	/**
	 * Each preference change saves the whole user profile.
	 */
	public static void setFirstDayOfWeek(Context context, int firstDayOfWeek) {
		if (getCurrentUser() != null) {
			getCurrentUser().firstDayOfWeek = firstDayOfWeek;
			BabyRepository.saveUserProfile(getCurrentUser());
			BabyEventLogger.logPlaceholder(context, StringDecoder.decode("", ""));
		}
	}

	public static void setUnit(Context context, int unit) {
		if (getCurrentUser() != null) {
			getCurrentUser().unit = unit;
			BabyRepository.saveUserProfile(getCurrentUser());
			BabyEventLogger.logPlaceholder(context, StringDecoder.decode("", ""));
		}
	}

	/**
	 * Does nothing unless the signed-in email, byCaretaker, the caretaker from getOwnerCaretaker,
	 * the current baby and user are all present. It also stops if byCaretaker is not in the baby's
	 * caretaker list or is that owner caretaker. Mode 1 opens when the signed-in user is the owner
	 * caretaker, and mode 2 when the signed-in user is byCaretaker; any other case opens nothing.
	 */
	public static void showUnbindDialog(Activity activity, UserVo user, String babyCaretaker, String byCaretaker) {
		BabyVo.BabyCaretakerVo caretakerVo = BabyManager.getOwnerCaretaker();

		String adminEmail = SessionState.getAuthEmail(activity);
		BabyVo babyVo = BabyManager.getCurrentBaby();

		if(TextUtils.isEmpty(adminEmail) || TextUtils.isEmpty(byCaretaker) || caretakerVo == null || babyList == null || babyVo == null || user == null) return;

		int positionUserByEmail = -1;
		// Keeps the last matching index, but only whether any match was found is used.
		for(int i=0; i< babyVo.babyCaretakerVoList.size(); i++) {
			if(TextUtils.equals(babyVo.babyCaretakerVoList.get(i).userEmail, byCaretaker)) positionUserByEmail = i;
		}
		if(positionUserByEmail < 0) return;

		// 管理者本人は解除対象外
		if(TextUtils.equals(byCaretaker, caretakerVo.userEmail)) return;

		UnbindShareBabyDialogActivity.BabyShareInfo babyShareInfo = new UnbindShareBabyDialogActivity.BabyShareInfo();
		babyShareInfo.account = byCaretaker;
		babyShareInfo.displayName = babyVo.name;
		babyShareInfo.secondaryText = babyCaretaker;
		babyShareInfo.babyId = babyVo.babyId;

		// 自分が管理者の場合
		if(TextUtils.equals(adminEmail, caretakerVo.userEmail)) {
			// Mode 1 shows the user's icon; mode 2 below shows the baby's icon and frame color
			// instead.
			babyShareInfo.photoUrl = user.iconPhotoUrl;
			UnbindShareBabyDialogActivity.start(activity, 1, babyShareInfo);
		}
		// 自分で自分のBIND解除
		else if(TextUtils.equals(adminEmail, byCaretaker)) {
			babyShareInfo.photoUrl = babyVo.iconImagePath;
			babyShareInfo.colorIndex = babyVo.babyFrameColorId;
			UnbindShareBabyDialogActivity.start(activity, 2, babyShareInfo);
		}
	}

	/**
	 * Only a caretaker whose userAuthority is not 1 can be changed. For example, with accept false
	 * the entry's acceptStatus becomes 4, and with accept true it becomes 3.
	 */
	public static void updateCaretakerAcceptance(Context context, boolean accept, String byCaretaker) {
		BabyVo babyVo = BabyManager.getCurrentBaby();

		if(context == null || TextUtils.isEmpty(byCaretaker) || babyVo == null)
		{
			return;
		}

		int positionUserByEmail = -1;
		for(int i=0; i< babyVo.babyCaretakerVoList.size(); i++) {
			BabyVo.BabyCaretakerVo vo = babyVo.babyCaretakerVoList.get(i);
			if(TextUtils.equals(vo.userEmail, byCaretaker) && vo.userAuthority != 1) positionUserByEmail = i;
		}
		if(positionUserByEmail < 0) return;

		babyVo.babyCaretakerVoList.get(positionUserByEmail).acceptStatus = accept? 3 : 4;

		// The version is raised before the save, so the stored baby carries the new count.
		babyVo.userConfigVersion++;
		BabyRepository.saveBaby(babyVo);
		BabyEventLogger.logPlaceholder(context, StringDecoder.decode("", ""));
	}

	/**
	 * Attaches the user listener again and, when a baby callback is remembered, the baby listener
	 * as well. It then switches to the cached baby id if one is stored.
	 */
	public static void releaseSession(Context context) {
		refreshUserListener(context);
		if(babyListCallback != null) registerBabyListener(context, babyListCallback);
		String cacheBabyId = BabyManager.getCachedBabyId(context);
		if(!TextUtils.isEmpty(cacheBabyId)) {
			BabyManager.switchBaby(context, cacheBabyId);
		}
	}

	public static void refreshUserListener(Context context) {
		if(context == null || userInfoCallback == null) return;
		// The old registration is removed first, so this method leaves only one user listener
		// attached.
		if(userListener != null) userListener.remove();
		registerUserListener(context, userInfoCallback);
	}

	static BabyRepository.BabyListOnlyCallback getBabyListCallback() {
		return babyListCallback;
	}

	static List<BabyVo> getBabyList() {
		return babyList;
	}

	public static void registerUserListener(Context context, BabyRepository.UserInfoCallback callback) {
		userInfoCallback = callback;
		// The stored handle is overwritten without removing the earlier one; refreshUserListener
		// removes it before calling here.
		userListener = BabyRepository.fetchCurrentUser(context, callback);
	}

	public static List<BabyVo> getBabies() {
		return babyList;
	}

	public static String getBabyEventConfig(Context context) {
		// Returns an empty string when no user is loaded. Otherwise it returns the field as
		// stored, which may be null.
		if (getCurrentUser() == null) return "";

		return getCurrentUser().babyEventConfig;
	}

	/**
	 * Returns the first non-null baby whose babyStatus is not 1, or null if there is none. For
	 * example, with statuses [1, 0] it returns the second baby.
	 */
	public static BabyVo findActiveBaby(List<BabyVo> babyVoList) {
		BabyVo babyVo = null;
		if (babyVoList != null && babyVoList.size() > 0) {
			int babyListSize = babyVoList.size();
			for (int i = 0; i < babyListSize; i++) {
				babyVo = babyVoList.get(i);
				if(babyVo == null) continue;
				if(babyVo.babyStatus != 1) return babyVo;
			}
		}
		return null;
	}

	public static UserVo getCurrentUser() {
		return currentUser;
	}

	/**
	 * If FirebaseAuth throws IllegalStateException, the default app is initialized with context
	 * and the lookup is tried once more. A failure in that retry is printed and null is returned;
	 * null also means nobody is signed in.
	 */
	public static FirebaseUser getAuthUser(Context context) {
		FirebaseUser firebaseUser = null;
		try {
			firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
		} catch (IllegalStateException e) {
			try {
				FirebaseApp.initializeApp(context);
				firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return firebaseUser;
	}

	public static String getStoredKey(Context context) {
		return TrackerPrefs.getString(context, StringDecoder.decode("", ""), "");
	}

	public static List<BabyVo> getActiveBabies() {
		// Builds a new list each call, applying the same babyStatus != 1 filter as hasActiveBaby
		// to the shared list.
		List<BabyVo> result = new ArrayList<>();
		int len = babyList.size();
		for (int i = 0; i < len; i++) {
			BabyVo vo = babyList.get(i);
			if (vo == null) continue;
			if (vo.babyStatus != 1) {
				result.add(vo);
			}
		}
		return result;
	}

	public static String getAuthEmail(Context context) {
		try
		{
			FirebaseUser authUser = getAuthUser(context);
			String email = "";
			// getEmail can itself return null, so the result may be null as well as empty.
			if (authUser != null) email = authUser.getEmail();
			return email;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
	}

	public static String getAuthUid(Context context) {
		try
		{
			FirebaseUser authUser = getAuthUser(context);
			String authUid = "";
			if (authUser != null) authUid = authUser.getUid();
			return authUid;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}
	}

	public static boolean hasActiveBaby(List<? extends BabyVo> babyVoList) {
		if (babyVoList != null && babyVoList.size() > 0) {
			int babyListSize = babyVoList.size();
			for (int i = 0; i < babyListSize; i++) {
				BabyVo vo = babyVoList.get(i);
				if (vo == null) continue;
				if (vo.babyStatus != 1) return true;
			}
		}
		return false;
	}

	public static boolean isAuthenticated(Context context) {
		return getAuthUser(context) != null;
	}

	public static boolean isUnitDefault(Context context) {
		return getCurrentUser() == null || getCurrentUser().unit == 0;
	}

	public static boolean hasStoredKey(Context context) {
		return !TextUtils.isEmpty(getStoredKey(context));
	}

	/**
	 * Both a Firebase user and a non-empty stored key are needed.
	 */
	public static boolean isSignedIn(Context context) {
		return isAuthenticated(context) && hasStoredKey(context);
	}

	public static boolean isAgeNotationDefault(Context context) {
		return getCurrentUser() == null || getCurrentUser().ageNotation == 0;
	}

	/**
	 * Copies email, display name, phone number and photo URL from the Firebase user. It proceeds
	 * only when the stored f_uid is non-empty and equals the Firebase uid, and it saves only if
	 * some field changed.
	 */
	public static void syncUserProfile(Context context) {
		UserVo user = getCurrentUser();
		FirebaseUser fbUser = getAuthUser(context);

		if (user == null || fbUser == null) return;
		if (TextUtils.isEmpty(user.f_uid)) return;
		if (!TextUtils.equals(user.f_uid, fbUser.getUid())) return;

		boolean hasUpdate = false;
		if (!TextUtils.equals(user.email, fbUser.getEmail())) {
			user.email = fbUser.getEmail();
			hasUpdate = true;
		}
		if (!TextUtils.equals(user.userName, fbUser.getDisplayName())) {
			user.userName = fbUser.getDisplayName();
			hasUpdate = true;
		}
		if (!TextUtils.equals(user.tel, fbUser.getPhoneNumber())) {
			user.tel = fbUser.getPhoneNumber();
			hasUpdate = true;
		}

		// A missing Firebase photo clears a non-empty stored URL. A present photo replaces the
		// stored URL when the two differ.
		if (fbUser.getPhotoUrl() == null && !TextUtils.isEmpty(user.iconPhotoUrl)) {
			user.iconPhotoUrl = "";
			hasUpdate = true;
		}

		if (fbUser.getPhotoUrl() != null && !TextUtils.equals(user.iconPhotoUrl, fbUser.getPhotoUrl().toString())) {
			user.iconPhotoUrl = fbUser.getPhotoUrl().toString();
			hasUpdate = true;
		}

		if (hasUpdate) {
			BabyRepository.saveUserProfile(user);
			BabyEventLogger.logPlaceholder(context, StringDecoder.decode("", ""));
		}
	}

	public static void registerBabyListener(Context context, BabyRepository.BabyListOnlyCallback callback) {
		babyListCallback = callback;
		if(babyListener!=null) {
			babyListener.remove();
			babyListener = null;
		}
		// The wrapper reads babyListCallback when each list arrives. After releaseBabyListener
		// clears that callback, any late lists still refill babyList but are not passed on.
		babyListener = BabyRepository.fetchBabies(context, new BabyRepository.BabyListOnlyCallback() {
			@Override
			public void onBabyListLoaded(List<BabyVo> babyVoList) {
				getBabyList().clear();
				getBabyList().addAll(babyVoList);
				if(getBabyListCallback() != null)
					getBabyListCallback().onBabyListLoaded(SessionState.getBabies());
			}
		});
	}

	public static void releaseBabyListener() {
		// The callback is cleared before the listener is removed, so a delivery arriving in
		// between is not forwarded.
		babyListCallback = null;
		if(babyListener!=null) {
			babyListener.remove();
			babyListener = null;
		}
	}

	public static void releaseUserListener() {
		if(userListener!=null) {
			userListener.remove();
			userListener = null;
		}
		userInfoCallback = null;
	}

	public static void setBabyEventConfig(Context context, String eventConfig) {
		// An empty config is ignored and never overwrites the stored one.
		if(context == null || TextUtils.isEmpty(eventConfig)) return;
		if (getCurrentUser() == null) return;

		getCurrentUser().babyEventConfig = eventConfig;
		BabyRepository.saveUserProfile(getCurrentUser());
		BabyEventLogger.logPlaceholder(context, StringDecoder.decode("", ""));
	}

	public static void storeKey(Context context, String key) {
		// getStoredKey reads this value back under the same decoded preference name.
		TrackerPrefs.putString(context, StringDecoder.decode("", ""), key);
	}

	public static void setAgeNotation(Context context, int value) {
		if (getCurrentUser() != null) {
			getCurrentUser().ageNotation = value;
			BabyRepository.saveUserProfile(getCurrentUser());
			BabyEventLogger.logPlaceholder(context, StringDecoder.decode("", ""));
		}
	}

	public static void setCurrentUser(UserVo userVo) {
		currentUser = userVo;
	}
}
