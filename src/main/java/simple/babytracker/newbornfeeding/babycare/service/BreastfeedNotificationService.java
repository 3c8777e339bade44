/*
 * Runs a foreground service that keeps one ongoing notification (id 1000001) showing the left and
 * right nursing countdowns kept by NursingCountdownManager. onCreate starts the service in the
 * foreground and registers a countdown listener. On every progress tick, the listener checks for a
 * language change, derives the current side from the display event and redraws the notification.
 * Start intents either remove the notification, when they carry the stop extra, or switch the
 * countdown side named by their action before redrawing. The notification buttons send those same
 * side actions to BreastfeedNotificationActionReceiver. The shared Notification.Builder is only
 * touched while holding lock.
 */
package simple.babytracker.newbornfeeding.babycare.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import app.text.StringDecoder;
import app.util.AppDataCleaner;
import app.util.LocaleUtils;
import app.util.NursingCountdownManager;

import simple.babytracker.newbornfeeding.babycare.MainActivity;
import simple.babytracker.newbornfeeding.babycare.R;
import simple.babytracker.newbornfeeding.babycare.receiver.BreastfeedNotificationActionReceiver;
import simple.babytracker.newbornfeeding.babycare.vo.firevo.babyevent.NursingBabyEventVo;

public class BreastfeedNotificationService extends Service {
    private static final String CHANNEL_ID = StringDecoder.decode("","");
    public static final String EXTRA_STOP_SERVICE = StringDecoder.decode("","");
    /**
     * This builder is reused for every redraw. It is created lazily, and it is rebuilt by
     * startForegroundNotification and whenever an update throws.
     */
    private Notification.Builder builder;
    /**
     * Guards builder in startForegroundNotification, updateNotification and postNotification. The
     * nested synchronized blocks work because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    /**
     * Language index seen at the last check. It is set in onCreate and compared on each countdown
     * tick.
     */
    private int currentMode;
    /**
     * The three side actions map to countdownType values: BOTH is 0, LEFT is 1 and RIGHT is 2, in
     * both dispatchAction and getCountdownAction.
     */
    public static final String ACTION_TYPE_BOTH = StringDecoder.decode("","");
    public static final String ACTION_TYPE_RIGHT =  StringDecoder.decode("","");
    public static final String ACTION_TYPE_LEFT =  StringDecoder.decode("","");

    private void stopNotification() {
        try {
            // stopForeground(true) drops the foreground notification. The explicit cancel also
            // clears id 1000001 if it was posted separately through notify.
            stopForeground(true);
            cancelNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelNotification(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("",""));
        if (notificationManager != null) {
            notificationManager.cancel(1000001);
        }
    }

    private boolean handleStopRequest(Intent intent) {
        // The request only counts as a stop when the extra is present and true; a null intent
        // returns false.
        if (intent != null && intent.hasExtra(EXTRA_STOP_SERVICE) && intent.getBooleanExtra(EXTRA_STOP_SERVICE, false)) {
            stopNotification();
            return true;
        }
        return false;
    }


    private Notification.Builder createNotificationBuilder() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("",""));
        Notification.Builder builder = null;
        // On API 26 and above, the notification needs a channel. This one has default importance
        // with lights, badge, vibration and sound turned off, and creating it again on later calls
        // is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, StringDecoder.decode("",""), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            builder = new Notification.Builder(this);
        }
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.putExtra(StringDecoder.decode("",""), StringDecoder.decode("",""));
        // Tapping the notification opens MainActivity with the extra set above. Request code 10001
        // does not clash with the broadcast using 10001, because activity and broadcast
        // PendingIntents are kept apart.
        builder.setContentIntent(PendingIntent.getActivity(this, 10001, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setSmallIcon(R.mipmap.btn);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_breastfeed));
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        builder.setVibrate(null);
        // Together with setShowWhen, this shows the active nursing start time instead of the
        // moment of posting.
        builder.setWhen(getNursingStartTime());
        builder.setShowWhen(true);
        builder.setSound(null, null);
        return builder;
    }

    private long getNursingStartTime() {
        NursingCountdownManager manager = NursingCountdownManager.getInstance();
        NursingBabyEventVo activeEvent = manager.getActiveEvent();
        // The start time is used only when an active event exists and its start time is positive.
        // For example, a start time of 0 or no active event falls back to the current time.
        if (activeEvent != null && activeEvent.startNursingTime > 0) {
            return activeEvent.startNursingTime;
        }
        // Fallback to current time if no active event
        return System.currentTimeMillis();
    }

    private void refreshModeIfChanged() {
        int mode = LocaleUtils.loadLanguageIndex(this);
        // The cleanup runs only on a change. For example, if index 2 was stored and 3 is loaded,
        // currentMode becomes 3 and AppDataCleaner.clean runs once.
        if (mode != currentMode) {
            currentMode = mode;
            AppDataCleaner.clean(this);
        }
    }

    private void handleIntent(Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
            // The action is applied to the countdown before the redraw, so the notification
            // already reflects the newly chosen side.
            dispatchAction(action);
        }
        // When there is no intent or the intent has no action, the side is taken from the current
        // countdown, so a plain start still draws the right buttons.
        if (TextUtils.isEmpty(action)) {
            action = getCountdownAction();
        }
        updateNotification(action);
    }

    private String getCountdownAction(){
        NursingBabyEventVo event = NursingCountdownManager.getInstance().getDisplayEvent();
        if (event != null) {
            if (event.countdownType == 1) {
                return  ACTION_TYPE_LEFT;
            } else if (event.countdownType == 2) {
                return ACTION_TYPE_RIGHT;
            } else if (event.countdownType == 0) {
                return  ACTION_TYPE_BOTH;
            }
        }
        // A null display event or an unrecognised countdownType falls back to the both-sides view.
        return  ACTION_TYPE_BOTH;
    }

    private String buildContentText() {
        NursingBabyEventVo event = NursingCountdownManager.getInstance().getDisplayEvent();
        String countdown = "";
        // With no display event, the content text stays empty.
        if (event != null) {
            int[] leftParts = splitDuration(event.getLeftDuration());
            int[] rightParts = splitDuration(event.getRightDuration());
            String leftMinutes = formatTwoDigits(leftParts[0]);
            String leftSeconds = formatTwoDigits(leftParts[1]);
            String rightMinutes = formatTwoDigits(rightParts[0]);
            String rightSeconds = formatTwoDigits(rightParts[1]);
            countdown = getString(R.string.str_countdown_lr, leftMinutes, leftSeconds, rightMinutes, rightSeconds);
        }
        return countdown;
    }

    /**
     * Splits by integer division. For example, 125 gives {2, 5} and 6000 gives {100, 0}; a
     * negative input such as -61 gives {-1, -1}.
     */
    private int[] splitDuration(long totalSeconds) {
        int minutes = (int) (totalSeconds / 60);
        int seconds = (int) (totalSeconds - minutes * 60);
        return new int[]{minutes, seconds};
    }

    private String formatTwoDigits(int value) {
        // Values under 10, negatives included, get the decoded prefix in front; all other values
        // are printed as they are.
        return value < 10 ? (StringDecoder.decode("","") + value) : (value + "");
    }

    private void startForegroundNotification() {
        synchronized (lock) {
            try {
                builder = createNotificationBuilder();
                Notification foregroundNotification = builder.build();
                // On API 34 and above, the three-argument form passes the special-use foreground
                // service type; older releases use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(1000001, foregroundNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } else {
                    startForeground(1000001, foregroundNotification);
                }
                // This re-posts the freshly built notification under the same id through
                // NotificationManager.
                postNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        NursingCountdownManager manager = NursingCountdownManager.getInstance();
        // Any other non-empty action leaves the countdown type unchanged.
        if (action.equals(ACTION_TYPE_LEFT)) {
            manager.switchCountdownType(this,1);
        } else if (action.equals(ACTION_TYPE_RIGHT)) {
            manager.switchCountdownType(this,2);
        } else if (action.equals(ACTION_TYPE_BOTH)) {
            manager.switchCountdownType(this,0);
        }
    }

    private void updateNotification(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        synchronized (lock) {
            try {
                // The builder is created lazily in case the foreground start failed or never set
                // it.
                if (builder == null) {
                    builder = createNotificationBuilder();
                }
                String actionName = "";
                // The LEFT and RIGHT views each offer one button that sends ACTION_TYPE_BOTH. The
                // BOTH view offers two buttons, one for each side. setActions replaces the
                // previous button list on every redraw.
                if (action.equals(ACTION_TYPE_LEFT)) {
                    actionName = getString(R.string.left);
                    builder.setActions(
                            new Notification.Action(R.mipmap.btn, getString(R.string.str_both), PendingIntent.getBroadcast(this, 12423,
                                    new Intent(this, BreastfeedNotificationActionReceiver.class)
                                            .setAction(ACTION_TYPE_BOTH),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    ));
                } else if (action.equals(ACTION_TYPE_RIGHT)) {
                    actionName = getString(R.string.right);
                    builder.setActions(
                            new Notification.Action(R.mipmap.btn, getString(R.string.str_both), PendingIntent.getBroadcast(this, 12423,
                                    new Intent(this, BreastfeedNotificationActionReceiver.class)
                                            .setAction(ACTION_TYPE_BOTH),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    ));
                } else if (action.equals(ACTION_TYPE_BOTH)) {
                    actionName = getString(R.string.str_both);
                    builder.setActions(
                            new Notification.Action(R.mipmap.btn, getString(R.string.left), PendingIntent.getBroadcast(this, 10001,
                                    new Intent(this, BreastfeedNotificationActionReceiver.class)
                                            .setAction(ACTION_TYPE_LEFT),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                            ),
                            new Notification.Action(R.mipmap.btn, getString(R.string.right), PendingIntent.getBroadcast(this, 10002,
                                    new Intent(this, BreastfeedNotificationActionReceiver.class)
                                            .setAction(ACTION_TYPE_RIGHT),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                    );
                }
                // For an unrecognised action, actionName stays empty and the buttons from the
                // previous redraw remain.
                builder.setContentText(buildContentText());
                builder.setContentTitle(actionName);
                // This inner try ensures a failure while applying the expanded style still lets
                // the notification be posted.
                try {
                    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                    bigTextStyle.setBigContentTitle(actionName).bigText(buildContentText());
                    builder.setStyle(bigTextStyle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postNotification();
            } catch (Exception e) {
                e.printStackTrace();
                // If the update fails, a fresh builder is created and posted without buttons or
                // text, so a notification stays visible.
                try {
                    builder = createNotificationBuilder();
                    postNotification();
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }
    }

    private void postNotification() {
        synchronized (lock) {
            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("",""));
                if (notificationManager != null && builder != null) {
                    // Notifying the same id replaces the foreground notification's content in
                    // place.
                    notificationManager.notify(1000001, builder.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The language index is recorded before the listener is registered, so the first tick
            // compares against the starting language.
            currentMode = LocaleUtils.loadLanguageIndex(this);
            AppDataCleaner.clean(this);
            NursingCountdownManager.getInstance().setAppContext(this); // Set context
            startForegroundNotification();
            // The listener key used here is the same one removed in onDestroy. onProgress ignores
            // its arguments and re-reads all state from the manager.
            NursingCountdownManager.getInstance().addListener(StringDecoder.decode("",""), new NursingCountdownManager.CountdownListener() {
                @Override
                public void onProgress(int leftRemaining, int rightRemaining, int total) {
                    try {
                        refreshModeIfChanged();
                        String action = getCountdownAction();
                        updateNotification(action);
                    }catch (Exception e){}
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Check for stop request first - this should take priority over all other processing
            if (handleStopRequest(intent)) {
                // Stop request handled, don't process other intents
                return super.onStartCommand(intent, flags, startId);
            }
            // Regular processing when not stopping
            handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is only used through start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        stopNotification();
        // Removing the listener stops the manager from calling into this service after it is
        // destroyed.
        NursingCountdownManager.getInstance().removeListener(StringDecoder.decode("",""));
        super.onDestroy();
    }
}
