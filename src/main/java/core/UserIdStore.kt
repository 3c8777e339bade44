package core

/**
 * The core module's user id: kept in memory, persisted through [CoreStoreModel].
 */
object UserIdStore {

    @Volatile
    private var userId = ""

    fun getUserId(): String = userId

    fun setUserId(userId: String) {
        this.userId = userId
        CoreStoreModel.saveUserId()
    }

    internal fun load(storedId: String) {
        userId = storedId
    }
}
