/*
 * Runs the app's main screen: a navigation drawer whose menu switches among four tab fragments
 * that share one container, with a header showing the signed-in user. initData builds the drawer,
 * shows the saved tab, and subscribes to user, baby, config, baby-list and record listeners. Each
 * listener callback moves to the main thread and refreshes whichever fragments exist. Loading may
 * show a full-screen ad before checking pending join requests. That check is a one-shot fetch
 * followed by a live listener; both share currentBaby and initialLoading to defer the join dialog
 * until the screen is resumed and to skip the listener's first snapshot. onDestroy calls the
 * matching release methods.
 */
package simple.babytracker.newbornfeeding.babycare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import simple.babytracker.newbornfeeding.babycare.base.BaseActivity

import app.text.StringDecoder as StringCodec

import com.bumptech.glide.Glide
import com.google.firebase.firestore.ListenerRegistration

import app.babycare.BabyManager
import app.babycare.BabyRepository
import app.premium.MyIabHelper
import app.babycare.SessionState as UserManager

import app.analysis.BabyHomeFragment
import app.analysis.ReminderListFragment as ReminderFragment
import app.analysis.SettingsFragment
import app.analysis.TrackerFragment

import java.util.ArrayList
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.prefs.BobyTrackerPrefs as PrefUtils

import simple.babytracker.newbornfeeding.babycare.activity.GuideActivity
import simple.babytracker.newbornfeeding.babycare.activity.SelectDateActivity
import simple.babytracker.newbornfeeding.babycare.ads.FullAdLoader as ExitAds
import simple.babytracker.newbornfeeding.babycare.ads.FullAdLoader as MainAds
import simple.babytracker.newbornfeeding.babycare.ads.SplashFullAds
import simple.babytracker.newbornfeeding.babycare.ads.NativeAdLoader as TrackerAds
import simple.babytracker.newbornfeeding.babycare.dialog.BabyJoinDialogActivity
import simple.babytracker.newbornfeeding.babycare.dialog.NursingDialogActivity
import simple.babytracker.newbornfeeding.babycare.vo.BabyConfigListVo
import simple.babytracker.newbornfeeding.babycare.vo.BabyVo
import simple.babytracker.newbornfeeding.babycare.vo.UserVo

import app.util.UnbindController as AuthHelper
import app.util.GoogleSignInHelper as AuthManager
import app.util.BabyEventLogger as EventLogger
import app.util.AppUtils as ExitHelper
import app.util.Logger as LogUtils
import app.util.NursingCountdownManager as NursingManager
import app.util.ReviewPrompt as RatePrompt
import app.util.SleepTracker as RecordObserver
import app.util.ScreenUtil as ScreenInfo
import app.util.WindowInsetsKt as StatusBarUtils
import app.premium.PremiumStates as VipUtils

import app.share.AdDialog as ExitDialog

class MainActivity : BaseActivity() {

    /**
     * Bound in initViews. These are lateinit, so reading one before then throws
     * UninitializedPropertyAccessException, which the sign-in callback relies on.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var avatarView: ImageView
    private lateinit var nameView: TextView
    private lateinit var titleView: TextView
    private lateinit var skipView: TextView
    private lateinit var bottomBar: FrameLayout
    private lateinit var dimOverlay: View
    private lateinit var topView: View

    /**
     * Stays null until initDrawerMenu runs, so showTab updates the selection only through a safe
     * call.
     */
    private var drawerAdapter: DrawerAdapter? = null
    /**
     * Index 0..3, matching both the drawer item order and the when branches in showTab and
     * onRequestPermissionsResult. restoreState reads it back from the saved bundle.
     */
    private var currentTab = 0
    /**
     * Each tab fragment is null until its tab is first shown. After recreation, showTab recovers
     * the existing instance by its tag instead of adding a duplicate.
     */
    private var babyTracker: TrackerFragment? = null
    private var babyHome: BabyHomeFragment? = null
    private var reminderFragment: ReminderFragment? = null
    private var settingsFragment: SettingsFragment? = null
    /**
     * A baby whose join dialog is waiting because the activity was not resumed. onResume opens the
     * dialog and clears it. While it is set, the live listener opens no further dialogs.
     */
    private var currentBaby: BabyVo? = null
    /**
     * Exit dialog, created lazily by showInterstitial and reused on later back presses.
     */
    private var splashDialog: ExitDialog? = null
    /**
     * Handle of the live listener from listenJoinRequests, kept so it can be removed before
     * re-registering and on destroy.
     */
    private var babyListRegistration: ListenerRegistration? = null
    /**
     * Set when checkJoinRequests has already dealt with an active baby, so the live listener drops
     * the next snapshot it receives.
     */
    private var initialLoading = false

    /**
     * Fragment tags and bundle keys. They must stay the same across recreation, or
     * findFragmentByTag and the saved-state reads will miss.
     */
    private val tagTracker = StringCodec.decode("", "")
    private val tagHome = StringCodec.decode("", "")
    private val tagReminder = StringCodec.decode("", "")
    private val tagSettings = StringCodec.decode("", "")
    private val keyTrackerTime = StringCodec.decode("", "")
    private val keyHomeTime = StringCodec.decode("", "")
    private val keyHomeTab = StringCodec.decode("", "")
    private val keyCurrentTab = StringCodec.decode("", "")
    private val keyPagePosition = StringCodec.decode("", "")
    private val keySelectedIndex = StringCodec.decode("", "")

    /**
     * Tracker date restored in onRestoreInstanceState. It defaults to the creation time.
     */
    private var lastTime = System.currentTimeMillis()

    /**
     * Handler() binds to the looper of the thread that first touches it. Every use is on the main
     * thread (startLoading, showInterstitial, onActivityResult), so delayed posts run there.
     */
    private val handler by lazy { Handler() }
    /**
     * On sign-in success, refreshes the header and re-runs the join check with needSyncLogs false.
     * onActivityResult also calls this callback directly for request 477 with result 478.
     */
    private val authHelper by lazy {
        AuthHelper(object : AuthManager.SignInCallback {
            override fun onSuccess() {
                try {
                    // Fails early when the views are not bound yet.
                    drawerLayout
                    updateHeader()
                    checkJoinRequests(false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

    companion object {
        private val EXTRA_SHOW_AD = StringCodec.decode("", "")
        private val EXTRA_LAUNCHED = StringCodec.decode("", "")

        /**
         * Extra keys read and written through these getters. start always sets the launched flag
         * to true.
         */
        fun getShowAdKey(): String = EXTRA_SHOW_AD

        fun getLaunchedKey(): String = EXTRA_LAUNCHED

        fun start(activity: Activity, showAd: Boolean) {
            val intent = Intent(activity, MainActivity::class.java)
            intent.putExtra(getShowAdKey(), showAd)
            intent.putExtra(getLaunchedKey(), true)
            activity.startActivity(intent)
        }
    }

    fun getScreenName(): String = StringCodec.decode("", "")

    override fun getLayoutResId(): Int = R.layout.activity_drawer_main

    /**
     * The !! makes a missing view id fail right away with a NullPointerException rather than
     * later.
     */
    override fun initViews() {
        drawerLayout = findViewById(R.id.drawer_layout)!!
        recyclerView = findViewById(R.id.recycler_view)!!
        avatarView = findViewById(R.id.iv_avatar)!!
        nameView = findViewById(R.id.tv_nickname)!!
        titleView = findViewById(R.id.tv_dad_title)!!
        skipView = findViewById(R.id.tv_skip)!!
        bottomBar = findViewById(R.id.fl_bottom)!!
        dimOverlay = findViewById(R.id.v_dim_bg)!!
        topView = findViewById(R.id.ll_top)!!
    }

    override fun initData() {
        // Premium prefs are written before the drawer and the first tab are built.
        applyVipState()
        initDrawerMenu()
        // Shows the tab that restoreState loaded before super.onCreate, or tab 0 on a fresh start.
        showTab(currentTab)
        UserManager.registerUserListener(this) { user -> launchUserSync(user) }
        BabyManager.attachBabyListener(this) { baby -> launchBabySync(baby) }
        BabyManager.attachConfigListener(this) { babies -> launchBabyRefresh(babies) }
        // The baby-list listener is registered on the IO dispatcher. Its callback goes back to the
        // main thread through launchBabyList.
        GlobalScope.launch(Dispatchers.IO) {
            UserManager.registerBabyListener(this@MainActivity) { list -> launchBabyList(list) }
        }
        RecordObserver.getInstance().start(this) { launchRefresh() }
        // Refreshes only the fragment objects already assigned. showTab has just created the
        // current one, even though its transaction may not have run yet.
        refreshTabs()

        val cache = NursingManager.getInstance()
        // Loads and restores the nursing timer only when none is in memory, so a session already
        // running is not overwritten.
        if (cache.getCurrentNursing() == null) {
            cache.loadNursing(applicationContext)
            cache.restoreTimer(applicationContext)
        }
        // The dim layer swallows every touch so that views under it get none.
        dimOverlay.setOnTouchListener { _: View, _: MotionEvent -> true }
        startLoading()
        MainAds.getInstance().load(this)
        // One-shot listener: it removes itself on the first layout pass, then stores the
        // container's measured height.
        bottomBar.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bottomBar.viewTreeObserver.removeOnGlobalLayoutListener(this)
                ScreenInfo.screenHeight = bottomBar.height
            }
        })
    }

    override fun setupStatusBar() {
        StatusBarUtils.applyInsetsPadding(topView, StatusBarUtils.systemBarTypes, true)
        StatusBarUtils.setLightStatusBars(this, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // restoreState runs before super.onCreate so that currentTab already holds the saved tab
        // when initialisation reads it.
        super.onCreate(restoreState(savedInstanceState))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the Firestore registration and the dialog first, then the manager listeners and
        // observers registered in initData.
        removeJoinListener()
        splashDialog?.dismiss()
        BabyManager.clearListeners()
        UserManager.releaseUserListener()
        RecordObserver.getInstance().stop()
        UserManager.releaseBabyListener()
        NursingManager.getInstance().release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Falls back to defaults when a fragment was never created; 1073741823 equals
        // Int.MAX_VALUE / 2. Any exception is swallowed so that saving state cannot crash the
        // activity.
        try {
            outState.putInt(keyCurrentTab, currentTab)
            outState.putLong(keyTrackerTime, babyTracker?.getSelectedTime() ?: System.currentTimeMillis())
            outState.putInt(keyHomeTab, babyHome?.getSelectedTab() ?: 0)
            outState.putLong(keyHomeTime, babyHome?.getSelectedTime() ?: System.currentTimeMillis())
            outState.putInt(keyPagePosition, babyTracker?.getPagePosition() ?: 1073741823)
            outState.putInt(keySelectedIndex, babyTracker?.getSelectedIndex() ?: -1)
        } catch (e: Exception) {
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // currentTab is not read here because restoreState already did that. Fragments that were
        // never shown stay null, and their setters are skipped.
        super.onRestoreInstanceState(savedInstanceState)
        lastTime = savedInstanceState.getLong(keyTrackerTime, System.currentTimeMillis())
        babyTracker?.setSelectedDate(Date(lastTime))
        babyHome?.setSelectedTab(savedInstanceState.getInt(keyHomeTab, 0))
        babyHome?.setSelectedDate(Date(savedInstanceState.getLong(keyHomeTime, System.currentTimeMillis())))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Keycode 4 is KEYCODE_BACK and 8388611 is Gravity.START. Back first closes the drawer,
        // then returns to tab 0, then offers the exit dialog, then exits. The key is always
        // consumed.
        if (keyCode == 4) {
            if (drawerLayout.isDrawerOpen(8388611)) {
                drawerLayout.closeDrawer(8388611)
                return true
            }
            if (currentTab != 0) {
                showTab(0)
                return true
            }
            if (showInterstitial()) return true
            finishOrExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, which notifies the manager before super.onStop.
        NursingManager.getInstance().onStart(this)
    }

    override fun onResume() {
        super.onResume()
        NursingManager.getInstance().refresh()
        // Clears the guide flag on each resume, before checking access.
        authHelper.setGuideLaunched(false)

        // The header is refreshed here only while the drawer is visible. openMainScreen refreshes
        // it when the drawer opens.
        if (drawerLayout.isDrawerOpen(8388611)) {
            updateHeader()
        }

        // Only result 200 goes on to the pending join dialog. 502 finishes the activity. Any other
        // value returns and keeps currentBaby for the next resume.
        val result = authHelper.checkAccess(this, 1)
        if (200 != result) {
            if (502 == result) {
                finish()
            }
            return
        }
        // A dialog deferred while the screen was paused opens here with needSyncLogs false, and is
        // then forgotten.
        currentBaby?.let { baby ->
            BabyJoinDialogActivity.start(this, baby, false)
        }
        currentBaby = null
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is not called, so showStartupPrompts still reads the intent the activity was
        // started with.
        handleIntent(intent)
    }

    override fun onStop() {
        NursingManager.getInstance().onStop(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The auth helper sees every result first. babyHome also receives every result, not just
        // its own codes.
        authHelper.onActivityResult(this, requestCode, resultCode, data)
        if (requestCode == 477 && resultCode == 478) {
            authHelper.callback?.onSuccess()
        }

        if (requestCode == 991 && resultCode == 991) {
            babyTracker?.onDateSelected(SelectDateActivity.getSelectedDate(data))
        }

        babyHome?.onActivityResult(requestCode, resultCode, data)
        LogUtils.logDebug("SplashFullAds onActivityResult: $requestCode : $resultCode")

        // For request 10001, a closed ad means setAdDismissed(true) and an ad that never showed
        // means setAdDismissed(false). Request 299 shows the ad with no follow-up.
        val isSplashAdShown = requestCode == 299 || requestCode == 10001
        if (isSplashAdShown && resultCode == 298) {
            SplashFullAds.getInstance().show(this, StringCodec.decode("", ""), object : SplashFullAds.Listener {
                override fun onShowResult(shown: Boolean) {
                    if (!shown && requestCode == 10001) setAdDismissed(false)
                }

                override fun onAdClosed() {
                    if (requestCode == 10001) setAdDismissed(true)
                }
            })
        }

        // The rate prompt appears one second later, and only when both boolean extras are true.
        val isLanguageDialog = requestCode == 311 && resultCode == 312
        if (isLanguageDialog && data != null) {
            val isForced = data.getBooleanExtra(StringCodec.decode("", ""), false)
            val isChanged = data.getBooleanExtra(StringCodec.decode("", ""), false)
            if (isForced && isChanged) {
                handler.postDelayed({ RatePrompt.show(this, RatePrompt.DefaultListener(this)) }, 1000L)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the visible tab's fragment gets the result. If that fragment is null, the result is
        // dropped.
        when (currentTab) {
            0 -> babyTracker?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            1 -> babyHome?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            2 -> reminderFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
            3 -> settingsFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    // =============================================================================
    // Section 1: Screen Transitions & Dialog Management
    // =============================================================================

    fun openGuide() {
        GuideActivity.startGuideActivity(this, 3, 1)
    }

    fun openMainScreen() {
        updateHeader()
        // Refreshes the header before opening the drawer so it shows the current sign-in state.
        drawerLayout.openDrawer(8388611, true)
    }

    fun setBannerVisible(today: Boolean?) {
        // Index 3 is the notification item built last in initDrawerMenu.
        drawerAdapter?.setRedDot(today, 3)
    }

    fun refreshReminders() {
        reminderFragment?.refreshData()
    }

    fun finishOrExit() {
        ExitHelper.finishAdsAndActivities(this)
    }

    /**
     * Nulled after removal so later calls do nothing. Exceptions from remove are ignored.
     */
    fun removeJoinListener() {
        try {
            babyListRegistration?.remove()
            babyListRegistration = null
        } catch (e: Exception) {
        }
    }

    // The settings tab's names: before the app restarts, and after signing out.
    fun resetNavigation() = removeJoinListener()

    /**
     * Same path as finishOrExit.
     */
    fun reloadMain() = finishOrExit()

    // The settings tab's upgrade entry: the purchase flow, as the tab's own upgrade row starts it.
    fun openPremium() {
        MyIabHelper(this).purchaseProduct(this, 1)
    }

    /**
     * True in every state below RESUMED, including STARTED while a dialog activity covers this
     * one.
     */
    private fun isPaused(): Boolean = !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    // =============================================================================
    // Section 2: Private Helpers - Dialog & Session Management
    // =============================================================================

    // Reads the pending join requests once, then keeps listening for new ones.
    private fun checkJoinRequests(needSyncLogs: Boolean) {
        // Outcomes: no active baby, or an error, starts the listener and the startup prompts. An
        // active baby while paused is deferred to onResume and the prompts still run. An active
        // baby while resumed opens the dialog now and skips the prompts. Both active-baby branches
        // set initialLoading.
        currentBaby = null
        BabyRepository.fetchSharedBabies(this, UserManager.getAuthEmail(this@MainActivity), object : BabyRepository.BabyListCallback {
            override fun onBabiesLoaded(babies: List<BabyVo>) {
                val firstJoined = UserManager.findActiveBaby(babies)
                val needDialog = UserManager.hasActiveBaby(babies) && firstJoined != null
                if (!needDialog) {
                    listenJoinRequests()
                    showStartupPrompts()
                    return
                }

                initialLoading = true
                if (isPaused()) {
                    currentBaby = firstJoined
                    listenJoinRequests()
                    showStartupPrompts()
                } else {
                    currentBaby = null
                    // firstJoined is non-null here because needDialog required it.
                    BabyJoinDialogActivity.start(this@MainActivity, firstJoined!!, needSyncLogs)
                    listenJoinRequests()
                }
            }

            override fun onBabyListError(e: Exception) {
                listenJoinRequests()
                showStartupPrompts()
                currentBaby = null
            }
        })
    }

    private fun listenJoinRequests() {
        // Removing the old registration first means repeated sign-in successes leave exactly one
        // live listener.
        babyListRegistration?.remove()
        babyListRegistration = BabyRepository.fetchBabiesForUser(this, UserManager.getAuthEmail(this@MainActivity), object : BabyRepository.BabyListCallback {
            override fun onBabiesLoaded(babies: List<BabyVo>) {
                // The first snapshot was already handled by checkJoinRequests.
                if (initialLoading) {
                    initialLoading = false
                    return
                }
                // A dialog is already pending for onResume, so newer snapshots are ignored until
                // it opens.
                if (currentBaby != null) return

                val firstJoined = UserManager.findActiveBaby(babies)
                val needDialog = UserManager.hasActiveBaby(babies) && firstJoined != null
                if (needDialog) {
                    if (isPaused()) {
                        currentBaby = firstJoined
                    } else {
                        currentBaby = null
                        // Dialogs triggered by the live listener always pass needSyncLogs true.
                        BabyJoinDialogActivity.start(this@MainActivity, firstJoined!!, true)
                    }
                }
            }

            override fun onBabyListError(e: Exception) {
            }
        })
    }

    private fun showInterstitial(): Boolean {
        var shown = false
        // Returns false for premium users or when the ad isn't ready, so back goes straight to
        // finishOrExit.
        val isVip = VipUtils.isPremiumSafe(this)
        if (isVip) return false

        val isAdReady = ExitAds.getInstance().isReady()
        if (!isAdReady) return false

        try {
            if (splashDialog == null) {
                splashDialog = ExitDialog(this, object : ExitDialog.Listener {
                    override fun onExit() {
                        try {
                            splashDialog?.dismiss()
                            ExitHelper.finishAdsAndActivities(this@MainActivity)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
            // True means the dialog is scheduled, not yet shown. It appears after 100 ms. If
            // constructing the dialog throws, this is never reached, and the caller exits instead.
            shown = true
            handler.postDelayed({
                try {
                    splashDialog?.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 100L)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return shown
    }

    private fun setAdDismissed(isShow: Boolean) {
        val type = PrefUtils.getInt(this, StringCodec.decode("", ""), 0)
        // Only stored values 1 and 5 act. For example, 5 with the ad closed stores 4, while an ad
        // that never showed opens the rate prompt and leaves the value unchanged.
        if (type == 1 || type == 5) {
            if (isShow) {
                PrefUtils.putInt(this, StringCodec.decode("", ""), type - 1)
            } else {
                RatePrompt.show(this, RatePrompt.DefaultListener(this))
            }
        }
    }

    // =============================================================================
    // Section 3: Private Helpers - Fragment & UI Switching
    // =============================================================================

    private fun refreshTabs() {
        // Fragments that have never been shown are null and skipped.
        babyTracker?.refreshData()
        babyHome?.refreshData()
        settingsFragment?.refreshData()
    }

    private fun showTab(index: Int) {
        currentTab = index
        drawerAdapter?.setSelectedIndex(index)
        // All four tabs are hidden, then the target is shown or added, in one transaction so that
        // only one stays visible.
        val transaction = supportFragmentManager.beginTransaction()

        babyTracker?.let { transaction.hide(it) }
        babyHome?.let { transaction.hide(it) }
        reminderFragment?.let { transaction.hide(it) }
        settingsFragment?.let { transaction.hide(it) }

        when (index) {
            0 -> {
                // The tracker tab also preloads its native ad each time it is selected.
                TrackerAds.getInstance().load(this)
                EventLogger.logLongMessage(this, StringCodec.decode("", ""), StringCodec.decode("", ""))
                if (babyTracker == null) {
                    babyTracker = supportFragmentManager.findFragmentByTag(tagTracker) as TrackerFragment?
                }
                // Looks up by tag after recreation, and creates and adds the fragment only when
                // none exists.
                if (babyTracker == null || transaction.show(babyTracker!!) == null) {
                    babyTracker = TrackerFragment()
                    transaction.add(R.id.fl_bottom, babyTracker!!, tagTracker)
                }
            }
            1 -> {
                EventLogger.logLongMessage(this, StringCodec.decode("", ""), StringCodec.decode("", ""))
                if (babyHome == null) {
                    babyHome = supportFragmentManager.findFragmentByTag(tagHome) as BabyHomeFragment?
                }
                if (babyHome == null || transaction.show(babyHome!!) == null) {
                    babyHome = BabyHomeFragment()
                    transaction.add(R.id.fl_bottom, babyHome!!, tagHome)
                }
            }
            2 -> {
                EventLogger.logLongMessage(this, StringCodec.decode("", ""), StringCodec.decode("", ""))
                EventLogger.logLongMessage(this, StringCodec.decode("", ""), StringCodec.decode("", ""))
                if (reminderFragment == null) {
                    reminderFragment = supportFragmentManager.findFragmentByTag(tagReminder) as ReminderFragment?
                }
                if (reminderFragment == null || transaction.show(reminderFragment!!) == null) {
                    reminderFragment = ReminderFragment()
                    transaction.add(R.id.fl_bottom, reminderFragment!!, tagReminder)
                }
            }
            3 -> {
                EventLogger.logLongMessage(this, StringCodec.decode("", ""), StringCodec.decode("", ""))
                if (settingsFragment == null) {
                    settingsFragment = supportFragmentManager.findFragmentByTag(tagSettings) as SettingsFragment?
                }
                if (settingsFragment == null || transaction.show(settingsFragment!!) == null) {
                    settingsFragment = SettingsFragment()
                    transaction.add(R.id.fl_bottom, settingsFragment!!, tagSettings)
                }
            }
        }

        try {
            transaction.runOnCommit {}
            // commit throws if called after state is saved. The exception is caught, and that tab
            // switch is lost.
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // =============================================================================
    // Section 4: Private Helpers - State Restore & Ad Lifecycle
    // =============================================================================

    private fun updateHeader() {
        UserManager.syncUserProfile(this)
        // Signed out: shows the sync prompt, whose skip link opens the guide. Signed in: shows the
        // user's photo, name and relationship.
        val isSync = !UserManager.isSignedIn(this)
        if (isSync) {
            avatarView.setImageResource(R.drawable.head)
            nameView.setText(R.string.sync_data)
            titleView.setText(R.string.sync_desc)
            titleView.visibility = View.VISIBLE
            skipView.visibility = View.VISIBLE
            skipView.setOnClickListener {
                EventLogger.logLongMessage(this, StringCodec.decode("", ""), StringCodec.decode("", ""))
                openGuide()
            }
        } else {
            val user = UserManager.getAuthUser(this)
            // Returns before notifying settingsFragment, so its sync state is not updated in this
            // case.
            if (user == null) return

            // placeholder, error and fallback all use the same head drawable, so a missing or
            // failing photo URL shows the default avatar.
            Glide.with(this).load(user.photoUrl).placeholder(R.drawable.head).error(R.drawable.head).fallback(R.drawable.head).into(avatarView)
            nameView.text = user.displayName
            val babyAlias = BabyManager.getCurrentUserRelationship(this)
            // An empty relationship hides the title line instead of formatting an empty string.
            if (TextUtils.isEmpty(babyAlias)) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = getString(R.string.user_title, babyAlias)
            }
            skipView.visibility = View.GONE
            skipView.setOnClickListener(null)
        }
        settingsFragment?.updateSyncState(isSync)
    }

    private fun showStartupPrompts() {
        // An intent carrying the nursing extra takes the place of the rate check.
        if (handleIntent(intent)) return
        RatePrompt.check(this, RatePrompt.DefaultListener(this))
    }

    private fun startLoading() {
        // With the show-ad extra set, the join check waits one second for the splash ad and runs
        // after the ad closes or fails to show. Without it, the check starts at once.
        if (intent.getBooleanExtra(getShowAdKey(), false)) {
            handler.postDelayed({
                val onSplashFullListener: SplashFullAds.Listener = object : SplashFullAds.Listener {
                    override fun onShowResult(shown: Boolean) {
                        if (!shown) startJoinCheck()
                    }

                    override fun onAdClosed() {
                        startJoinCheck()
                    }
                }
                SplashFullAds.getInstance().show(this, StringCodec.decode("", ""), onSplashFullListener)
            }, 1000L)
        } else {
            startJoinCheck()
        }
    }

    private fun startJoinCheck() {
        checkJoinRequests(true)
    }

    private fun restoreState(savedInstanceState: Bundle?): Bundle? {
        // A missing key yields tab 0. A null bundle keeps the field's default.
        savedInstanceState?.let { bundle ->
            try {
                currentTab = bundle.getInt(keyCurrentTab, 0)
            } catch (e: Exception) {
            }
        }
        return savedInstanceState
    }

    private fun initDrawerMenu() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // List order fixes the indices that showTab and setRedDot use. The fourth item also
        // carries whether notifications are enabled.
        val items = ArrayList<DrawerAdapter.DrawerItem>()
        items.add(DrawerAdapter.DrawerItem(getString(R.string.home_name), R.drawable.menu_bb, R.drawable.menu_bb0))
        items.add(DrawerAdapter.DrawerItem(getString(R.string.dolist_name), R.drawable.menu_home, R.drawable.menu_home_y))
        items.add(DrawerAdapter.DrawerItem(getString(R.string.device_relation), R.drawable.menu_record, R.drawable.menu_record_on))
        val notificationPermissionGranted = !NursingManager.getInstance().isNotificationDisabled(this)
        items.add(DrawerAdapter.DrawerItem(getString(R.string.notification_name), R.drawable.menu_notification, R.drawable.menu_notification_y, notificationPermissionGranted))

        // Tapping an item switches the tab, then closes the drawer with animation.
        drawerAdapter = DrawerAdapter(0, items) { i: Int ->
            showTab(i)
            drawerLayout.closeDrawer(8388611, true)
        }
        recyclerView.adapter = drawerAdapter
    }

    private fun applyVipState() {
        val isVip = VipUtils.isPremiumSafe(this)
        // Nothing is written for non-premium users, so existing prefs stay as they are.
        if (isVip) {
            PrefUtils.putInt(this, StringCodec.decode("", ""), 1)
            PrefUtils.putBoolean(this, StringCodec.decode("", ""), true)
            PrefUtils.putInt(this, StringCodec.decode("", ""), 0)
            NursingManager.getInstance().setVip(this, true)
        }
    }

    private fun handleIntent(intent: Intent?): Boolean {
        // The extra is removed so the same intent is handled only once. True is returned even when
        // no nursing session exists, which still suppresses the rate check.
        if (intent != null && intent.hasExtra(StringCodec.decode("", ""))) {
            intent.removeExtra(StringCodec.decode("", ""))
            if (NursingManager.getInstance().getCurrentNursing() != null) {
                NursingDialogActivity.start(
                    this,
                    NursingManager.getInstance().getCurrentNursing(),
                    true,
                    intent.getBooleanExtra(StringCodec.decode("", ""), false)
                )
            }
            return true
        }
        return false
    }

    private fun launchUserSync(user: UserVo?) {
        GlobalScope.launch(Dispatchers.Main) {
            // A user counts as present when either uid is non-empty. Otherwise the settings tab
            // clears its user.
            if (user != null && (!TextUtils.isEmpty(user.f_uid) || !TextUtils.isEmpty(user.n_uid))) {
                babyTracker?.let {
                    it.refreshUser()
                    it.refreshRecords()
                    it.reload()
                }
                babyHome?.refreshUser()
                settingsFragment?.refreshData()
                settingsFragment?.refreshUser()
                return@launch
            }
            settingsFragment?.clearUser()
        }
    }

    private fun launchBabySync(baby: BabyVo?) {
        GlobalScope.launch(Dispatchers.Main) {
            // If the access check fails, no fragment is refreshed.
            if (!authHelper.checkBabyAccess(this@MainActivity, baby)) return@launch
            babyTracker?.refreshData()
            babyHome?.refreshData()
            settingsFragment?.refreshData()
        }
    }

    private fun launchBabyRefresh(babies: List<BabyConfigListVo>?) {
        GlobalScope.launch(Dispatchers.Main) {
            // Only the tracker tab reloads on config changes. The list argument is not read.
            babyTracker?.refreshData()
        }
    }

    private fun launchRefresh() {
        GlobalScope.launch(Dispatchers.Main) {
            // Called from the record observer. Only the tracker's records are refreshed.
            babyTracker?.refreshRecords()
        }
    }

    private fun launchBabyList(babies: List<BabyVo>) {
        GlobalScope.launch(Dispatchers.Main) {
            // The settings tab refreshes only when processBabyList returns true.
            if (!authHelper.processBabyList(this@MainActivity, babies)) return@launch
            settingsFragment?.refreshData()
        }
    }
}
