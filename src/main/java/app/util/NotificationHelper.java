/*
 * Holds process-wide static flags and cached preference reads for several boolean settings, and
 * builds and posts a reminder notification with custom compact and expanded layouts. The session
 * and account values are cached as a small int: 0 means unread, 1 means stored false and 2 means
 * stored true. The setters keep this cache in step with what they write, and resetStatus forces
 * the next read to go back to storage. The account, device, feature and guide getters also return
 * false whenever the static enabled flag is off. showNotification chooses the channel and the
 * notification id from showLabel.
 */
package app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.config.BuildInfo;
import app.prefs.BooleanPrefs;
import app.reminder.ReminderScheduler;
import app.text.StringDecoder;
import simple.babytracker.newbornfeeding.babycare.R;


public class NotificationHelper {
   /**
    * Defaults to BuildInfo.isDebug(). It is public and mutable, so callers can switch the gated
    * getters on or off at runtime.
    */
   public static boolean enabled = BuildInfo.isDebug();
   public static boolean active = true;
   public static boolean visible = true;
   /**
    * Only a true read is cached. Once this is true, isGuideShown stops reading storage, while a
    * false value is read again on every call.
    */
   private static boolean guideShown = false;
   /**
    * 0 means not yet read, 1 means stored false, 2 means stored true.
    */
   private static int sessionStatus = 0;
   private static int accountStatus = 0;

   /**
    * Returns both caches to 0, so the next isSessionEnabled or isAccountEnabled call reads the
    * preference again. guideShown is left unchanged.
    */
   public static void resetStatus() {
      sessionStatus = 0;
      accountStatus = 0;
   }

   /**
    * Applies the same text and visibility rules as the expanded layout, but to the compact layout.
    */
   private static RemoteViews createCompactViews(Context context, boolean showLabel) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_compact);
      views.setTextViewText(R.id.actionText, context.getString(R.string.reminder_stop));
      views.setTextViewText(R.id.reminder, context.getString(R.string.reminder));
      if (showLabel) {
         // 8 and 0 are View.GONE and View.VISIBLE. With showLabel, the action row is hidden and
         // the timer view shows the cancel text instead; without it, the reverse.
         views.setViewVisibility(R.id.actionLayout, 8);
         views.setViewVisibility(R.id.timer, 0);
         views.setTextViewText(R.id.timer, context.getString(R.string.cancel));
      } else {
         views.setViewVisibility(R.id.actionLayout, 0);
         views.setViewVisibility(R.id.timer, 8);
      }

      return views;
   }

   private static RemoteViews createExpandedViews(Context context, boolean showLabel) {
      RemoteViews views;
      // From Android 12 (S), a separate layout is inflated and its action text is not set here.
      // Older versions use the legacy layout with the stop-reminder text.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
         views = new RemoteViews(context.getPackageName(), R.layout.notification_content_oem);
      } else {
         RemoteViews legacyViews = new RemoteViews(context.getPackageName(), R.layout.notification_content);
         legacyViews.setTextViewText(R.id.actionText, context.getString(R.string.reminder_stop));
         views = legacyViews;
      }

      views.setTextViewText(R.id.reminder, context.getString(R.string.reminder));
      if (showLabel) {
         views.setViewVisibility(R.id.actionLayout, 8);
         views.setViewVisibility(R.id.timer, 0);
         views.setTextViewText(R.id.timer, context.getString(R.string.cancel));
      } else {
         views.setViewVisibility(R.id.actionLayout, 0);
         views.setViewVisibility(R.id.timer, 8);
      }

      return views;
   }

   public static boolean isSessionEnabled(Context context) {
      boolean result = false;
      if (context == null) {
         return false;
      } else {
         // Storage is read only while the cache is 0 or less. For example, a stored true sets the
         // cache to 2, and later calls return true without reading storage.
         if (sessionStatus <= 0) {
            byte status;
            if (BooleanPrefs.getBoolean(context, StringDecoder.decode("", ""), false)) {
               status = 2;
            } else {
               status = 1;
            }

            sessionStatus = status;
         }

         if (sessionStatus == 2) {
            result = true;
         }

         return result;
      }
   }

   public static boolean isAccountEnabled(Context context) {
      boolean isEnabled = enabled;
      boolean result = false;
      // The enabled check comes before the null check, so while enabled is off the cache is never
      // filled.
      if (!isEnabled) {
         return false;
      } else if (context == null) {
         return false;
      } else {
         if (accountStatus <= 0) {
            byte status;
            if (BooleanPrefs.getBoolean(context, StringDecoder.decode("", ""), false)) {
               status = 2;
            } else {
               status = 1;
            }

            accountStatus = status;
         }

         if (accountStatus == 2) {
            result = true;
         }

         return result;
      }
   }

   public static boolean isDeviceEnabled(Context context) {
      if (context == null) {
         return false;
      } else if (!enabled) {
         return false;
      } else {
         // Not cached; the preference is read on every call.
         return BooleanPrefs.getBoolean(context, StringDecoder.decode("", ""), false);
      }
   }

   public static boolean isFeatureEnabled(Context context) {
      if (context == null) {
         return false;
      } else if (!enabled) {
         return false;
      } else {
         return BooleanPrefs.getBoolean(context, StringDecoder.decode("", ""), false);
      }
   }

   public static boolean isGuideShown(Context context) {
      if (context == null) {
         return false;
      } else if (!enabled) {
         return false;
      } else {
         if (!guideShown) {
            guideShown = BooleanPrefs.getBoolean(context, StringDecoder.decode("", ""), false);
         }

         return guideShown;
      }
   }

   public static void setSessionEnabled(Context context, boolean value) {
      if (context == null) {
         return;
      }

      // The status mirrors the value just written (true gives 2, false gives 1), so the next
      // getter call uses the cache without reading storage.
      byte status = 2;
      BooleanPrefs.putBoolean(context, StringDecoder.decode("", ""), value);
      if (!value) {
         status = 1;
      }

      sessionStatus = status;
   }

   public static void setAccountEnabled(Context context, boolean value) {
      if (context == null) {
         return;
      }

      byte status = 2;
      BooleanPrefs.putBoolean(context, StringDecoder.decode("", ""), value);
      if (!value) {
         status = 1;
      }

      accountStatus = status;
   }

   public static void setGuideShown(Context context, boolean shown) {
      if (context == null) {
         return;
      } else {
         BooleanPrefs.putBoolean(context, StringDecoder.decode("", ""), shown);
         guideShown = shown;
      }
   }

   /**
    * Writes the preference only and does not touch the cached sessionStatus.
    */
   public static void saveSessionFlag(Context context, boolean value) {
      if (context == null) {
         return;
      } else {
         BooleanPrefs.putBoolean(context, StringDecoder.decode("", ""), value);
      }
   }

   public static void saveAccountFlag(Context context, boolean value) {
      if (context == null) {
         return;
      } else {
         BooleanPrefs.putBoolean(context, StringDecoder.decode("", ""), value);
      }
   }

   public static void showNotification(Context context, boolean showLabel) {
      // The wrapped context is used for the system service lookup, every string and the builder.
      Context localizedContext = LocaleUtils.wrapContext(context);
      NotificationManager manager = (NotificationManager) localizedContext.getSystemService(StringDecoder.decode("", ""));
      // Channels exist only from Android 8 (O). The channel is created on each call with
      // importance 4 (IMPORTANCE_HIGH), vibration on, no sound, and no lights or badge.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         String channelId;
         if (showLabel) {
            channelId = StringDecoder.decode("", "");
         } else {
            channelId = StringDecoder.decode("", "");
         }

         String channelName = StringDecoder.decode("", "");
         NotificationChannel channel = new NotificationChannel(channelId, channelName, 4);
         channel.enableLights(false);
         channel.setShowBadge(false);
         channel.enableVibration(true);
         channel.setSound(null, null);
         if (manager != null) {
            manager.createNotificationChannel(channel);
         }
      }

      String builderChannelId;
      if (showLabel) {
         builderChannelId = StringDecoder.decode("", "");
      } else {
         builderChannelId = StringDecoder.decode("", "");
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(localizedContext, builderChannelId);
      // Wraps an empty Intent with request code 1001. FLAG_IMMUTABLE is mandatory for
      // PendingIntents from Android 12, and FLAG_UPDATE_CURRENT updates an existing matching
      // PendingIntent instead of creating a new one.
      PendingIntent pendingIntent = PendingIntent.getActivity(localizedContext, 1001, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // Both custom layouts are built fresh from showLabel. Auto-cancel removes the notification
      // when it is tapped.
      builder.setSmallIcon(ReminderScheduler.getNotificationIcon()).setContentIntent(pendingIntent).setTicker(localizedContext.getString(R.string.app_name)).setPriority(NotificationCompat.PRIORITY_HIGH).setDefaults(NotificationCompat.DEFAULT_VIBRATE).setCustomBigContentView(createExpandedViews(localizedContext, showLabel)).setCustomContentView(createCompactViews(localizedContext, showLabel)).setAutoCancel(true);
      Notification notification = builder.build();
      if (manager != null) {
         int notificationId;
         // A fixed id per variant means a repeated call replaces that variant's notification
         // instead of adding another.
         if (showLabel) {
            notificationId = 10002;
         } else {
            notificationId = 10003;
         }

         manager.notify(notificationId, notification);
      }

      // Logs even when manager was null and nothing was posted.
      BabyEventLogger.logLongMessage(localizedContext, StringDecoder.decode("", ""), "");
   }
}
