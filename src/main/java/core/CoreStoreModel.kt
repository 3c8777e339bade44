/*
 * Keeps the user id in a Preferences DataStore file in device-protected storage. getUserId blocks
 * until the store's first value arrives. If the migration flag is missing or false, it takes the
 * id from the older context-bound store and calls saveUserId, which writes UserIdStore's id and
 * sets the flag in the background. Read errors in either store are logged and treated as empty
 * preferences.
 */
package core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logger.Logger
import java.io.File

object CoreStoreModel {
    private val coreDataStoreDelegate = preferencesDataStore(name = "alpha_core_store")
    /**
     * This is the older store, named alpha_core_store, and it is read only on the migration path
     * in getUserId.
     */
    private val Context.coreDataStore: DataStore<Preferences> by coreDataStoreDelegate // 类内部可访问
    private val USER_ID_KEY = stringPreferencesKey("userId")
    private val HAS_MIGRATE_KEY = booleanPreferencesKey("hasMigrate")
    /**
     * This is the newer store, whose file path comes from createStoreFile rather than from a store
     * name.
     */
    private val dataStore = PreferenceDataStoreFactory.create(

        produceFile = {
            createStoreFile()
        }
    )

    private fun createStoreFile(): File {
        val filesDir =
            core.PrefsHelper.getContext().createDeviceProtectedStorageContext().filesDir
        return File(filesDir, "datastore/alpha_core_store_new.preferences_pb")
    }

    fun getUserId(): String {
        var userId = ""
        // runBlocking holds the calling thread until the first emission has been handled,
        // including any read of the old store.
        runBlocking {
            dataStore.data.catch {
                Logger.tag("CoreStoreModel").error(it, "get UserId error")
                // With empty preferences, userId becomes "" and hasMigrate false, so a read error
                // also leads into the migration path.
                emit(emptyPreferences())
            }.first { pref ->
                userId = pref[USER_ID_KEY] ?: ""
                val hasMigrate = pref[HAS_MIGRATE_KEY] ?: false
                // 未迁移时从旧 store 读取 userId，并保存到新 store
                if (!hasMigrate) {
                    PrefsHelper.getContext().coreDataStore.data.catch {
                        Logger.tag("CoreStoreModel").error(it, "get UserId error")

                        emit(emptyPreferences())
                    }.first {
                        // The old store's value replaces the one just read, and becomes "" if the
                        // old store has no id.
                        userId = it[USER_ID_KEY] ?: ""
                        // saveUserId saves UserIdStore.getUserId() rather than the local userId,
                        // and it does so in a coroutine that may finish after this method returns.
                        saveUserId()
                        true
                    }
                }
                Logger.tag("CoreStoreModel").info("get userId success $userId")
                // Returning true ends first() on the first emission, so only one snapshot of the
                // store is read.
                true
            }
        }
        return userId
    }

    fun saveUserId() {
        core.PrefsHelper.getScope().launch {
            try {
                dataStore.edit {
                    it[USER_ID_KEY] = UserIdStore.getUserId()
                    // Setting the flag makes later getUserId calls skip the old store.
                    it[HAS_MIGRATE_KEY] = true
                }
            } catch (e: Exception) {
                // Errors are logged and recorded in Crashlytics but not rethrown.
                Logger.tag("CoreStoreModel").error(e, "saveUserId error")
                FirebaseCrashlytics.getInstance().recordException(e)

            }
        }
    }
}
