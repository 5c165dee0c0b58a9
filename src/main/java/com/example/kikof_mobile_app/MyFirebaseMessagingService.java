/*
 * Receives push data messages, updates the app icon badge from an optional nbNotice field, then
 * branches on the type field. A "message" becomes a chat notification with a circle-cropped avatar
 * or group logo and, for images, an expanded picture. A "call" or "video-call" persists the call
 * link where the Flutter side reads it, starts the ringtone service, posts a full-screen call
 * notification with accept and decline actions, and arms a 60-second timeout alarm. A
 * "call-cancelled" clears that state. The two static AtomicBoolean flags link these paths:
 * callActive lets a cancel abort a call still being set up, and cancelBroadcastSent allows one
 * cancel broadcast per call.
 */
package com.example.kikof_mobile_app;

import logging.LogHelper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dexterous.flutterlocalnotifications.ChannelHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.notification.BadgeManager;
import app.notification.NotificationChannels;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "KikofFCM";

    // Active-call guard: set to true when a call arrives, false when it is cancelled.
    // Checked before starting the ringtone/notification so that a call cancelled
    // in the meantime is aborted.
    public static final AtomicBoolean callActive        = new AtomicBoolean(false);

    // Guards against sending ACTION_CANCEL broadcast more than once per call.
    public static final AtomicBoolean cancelBroadcastSent = new AtomicBoolean(false);

    /**
     * Only logs the token; it is not stored or forwarded anywhere in this class.
     */
    @Override
    public final void onNewToken(String token) {
        Log.d(TAG, "New FCM token received");
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        String type = data.get("type");

        Log.d(TAG, "onMessageReceived type=" + type + " data=" + data);

        // ── Badge: update app icon number from nbNotice ───────────────────────
        String nbNoticeRaw = data.get("nbNotice");
        // The badge runs before the type check, so a message with no type or an unknown type still
        // updates it. The value is trimmed before parsing, so " 5 " gives 5, while "abc" only logs
        // a warning and handling continues.
        if (nbNoticeRaw != null) {
            try {
                int count = Integer.parseInt(nbNoticeRaw.trim());
                Log.d(TAG, "Badge update: nbNotice=" + count);
                BadgeManager.setBadge(getApplicationContext(), count);
            } catch (NumberFormatException e) {
                Log.w(TAG, "Invalid nbNotice: " + nbNoticeRaw);
            }
        }

        // With no type there is nothing more to do once the badge is handled.
        if (type == null) return;

        // ── Appel annulé par l'appelant ────
        if (type.equals("call-cancelled")) {
            Log.d(TAG, "call-cancelled → broadcast ACTION_CANCEL");
            // Clearing callActive first lets a call that is still being set up on another thread
            // see the cancel at the check below and stop before ringing. A second cancel for the
            // same call reaches sendCancelBroadcast but is skipped there.
            callActive.set(false);
            sendCancelBroadcast(getApplicationContext());
            // Sync Flutter: the pending call link is no longer valid.
            clearCallLink(getApplicationContext());
            return;
        }

        // ── Message ──────────────────────────────────────────────────────────
        if (type.equals("message")) {
            Log.d(TAG, "message type → showMessageNotification");
            Context context = getApplicationContext();

            // Ensure channel exists
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only when it is missing, so an existing channel keeps
                // whatever settings it already has.
                if (nm != null && NotificationChannels.getMessagesChannel(nm) == null) {
                    nm.createNotificationChannel(NotificationChannels.createMessagesChannel());
                }
            }

            // Parse sender info
            String senderName     = getExtraOr("senderUsername",   "Kikof",             data);
            String senderImageUrl = getExtraOr("senderImageUrl",   "",                  data);
            String body           = getExtraOr("body",             "Nouveau message",   data);
            String fileUrl        = getExtraOr("fileUrl",          "",                  data);
            String fileType       = getExtraOr("fileType",         "",                  data);
            String roomId         = getExtraOr("roomId",           "",                  data);

            // Group message support
            boolean hasGroup       = "true".equalsIgnoreCase(getExtraOr("isGroup",    "false", data));
            String  groupName      = getExtraOr("groupName",  "",                      data);
            String  groupLogoUrl   = getExtraOr("groupLogo",  "",                      data);

            String notifTitle;
            String notifContent;
            String effectiveLogoUrl;

            // Group layout needs isGroup equal to "true" in any letter case and a non-empty
            // groupName; isGroup "true" with no name falls back to the direct-message layout.
            boolean isGroupMsg = hasGroup && !groupName.isEmpty();
            if (isGroupMsg) {
                // Group: title = "Nom du Groupe", body = "Sender: message"
                notifTitle        = groupName;
                // With no group logo, the sender's avatar is used instead.
                effectiveLogoUrl  = !groupLogoUrl.isEmpty() ? groupLogoUrl : senderImageUrl;
                // Avoids doubling the prefix: for sender X, a body "X: hi" stays as is, while a
                // body "hi" becomes "X: hi".
                notifContent      = body.startsWith(senderName + ":")
                        ? body
                        : senderName + ": " + body;
            } else {
                // DM: title = sender name
                notifTitle       = senderName;
                effectiveLogoUrl = senderImageUrl;
                notifContent     = body;
            }

            // Circle-crop the logo (group logo or sender avatar)
            Bitmap logoBitmap = null;
            // downloadBitmap blocks this thread on the network and returns null on any failure, in
            // which case no large icon is set.
            if (!effectiveLogoUrl.isEmpty()) {
                logoBitmap = downloadBitmap(effectiveLogoUrl);
                if (logoBitmap != null) {
                    try {
                        // The square is taken from the top-left corner, not the centre: a 200x120
                        // image yields the left 120x120 block.
                        int size = Math.min(logoBitmap.getWidth(), logoBitmap.getHeight());
                        Bitmap square = Bitmap.createBitmap(
                                logoBitmap,
                                0,
                                0,
                                size, size);
                        Bitmap circ = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(circ);
                        android.graphics.Paint paint = new android.graphics.Paint(
                                android.graphics.Paint.ANTI_ALIAS_FLAG);
                        // The opaque oval is drawn first so that SRC_IN in the next step keeps
                        // only the image pixels that fall inside it, leaving the corners
                        // transparent.
                        canvas.drawOval(new android.graphics.RectF(0, 0, size, size), paint);
                        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                                android.graphics.PorterDuff.Mode.SRC_IN));
                        canvas.drawBitmap(square, 0, 0, paint);
                        // Reached only on success; if cropping throws, logoBitmap still holds the
                        // uncropped download and that is used as the large icon.
                        logoBitmap = circ;
                    } catch (Exception e) {
                        LogHelper.logError(e, new StringBuilder("cropToCircle error: "), TAG);
                    }
                }
            }

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, "high_importance_channel_v6");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(notifTitle);
            builder.setContentText(notifContent);
            builder.setAutoCancel(true);
            // High priority
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // "msg" is the value of NotificationCompat.CATEGORY_MESSAGE.
            builder.setCategory("msg");

            if (logoBitmap != null) {
                builder.setLargeIcon(logoBitmap);
            }

            // BigPicture if media
            if (fileType.startsWith("image/") && !fileUrl.isEmpty()) {
                // A second download happens only for image MIME types with a URL; if it fails, the
                // notification stays in the plain text style.
                Bitmap image = downloadBitmap(fileUrl);
                if (image != null) {
                    NotificationCompat.BigPictureStyle bigPic = new NotificationCompat.BigPictureStyle();
                    bigPic.bigPicture(image);
                    bigPic.setBigContentTitle(notifTitle);
                    bigPic.setSummaryText(notifContent);
                    // Shows the picture even while the notification is collapsed, not only after
                    // it is expanded.
                    bigPic.showBigPictureWhenCollapsed(true);

                    if (logoBitmap != null) bigPic.bigLargeIcon(logoBitmap);
                    builder.setStyle(bigPic);
                }
            }

            // Open app routing
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses an
            // existing MainActivity instead of stacking another copy.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // roomId is "" when the payload has none, so the activity receives an empty string
            // rather than a missing extra.
            intent.putExtra("roomId", roomId);

            // A time-based request code gives each message its own PendingIntent. A shared code
            // with FLAG_UPDATE_CURRENT would overwrite the roomId of notifications already shown.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    (int) System.currentTimeMillis(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);

            NotificationManager nm = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                try {
                    // The time-based id makes each message a separate notification rather than
                    // replacing the last one; two messages in the same millisecond would share an
                    // id.
                    nm.notify((int) System.currentTimeMillis(), builder.build());
                } catch (Exception e) {
                    LogHelper.logError(e, new StringBuilder("showMessageNotification error: "), TAG);
                }
            }
            return;
        }

        // Any type other than the four handled here ends without a notification.
        if (!type.equals("call") && !type.equals("video-call")) {
            Log.d(TAG, "Non-call type ignored: " + type);
            return;
        }

        // ── Extract fields ────────────────────────────────────────────────────
        String callerName   = getExtraOr("callerUsername", "Incoming call", data);
        String callerImage  = getExtraOr("callerImageUrl", "", data);
        String callLink     = getExtraOr("callLink",      "", data);

        // A call without a link is dropped before any shared flag or stored value is changed.
        if (callLink.isEmpty()) {
            Log.w(TAG, "callLink empty, ignored");
            return;
        }

        // ── Guard: mark call as active ──────────────────────────────────
        callActive.set(true);
        // Re-arms the once-per-call cancel broadcast so that a cancel for this new call can be
        // sent even if the previous call already sent one.
        cancelBroadcastSent.set(false);

        // ── Persist call link for Flutter to read when app resumes ──────────
        saveCallLink(getApplicationContext(), callLink);
        // Reset the accepted flag so a previous call's value doesn't bleed through.
        setCallAccepted(getApplicationContext(), false);

        // One UUID per call is attached to the full-screen, accept, decline and timeout intents so
        // that each can refer to the same call.
        final String callUuid = java.util.UUID.randomUUID().toString();
        // True here means callActive was cleared by a call-cancelled message handled after the set
        // above; the ringtone and notification are then never started.
        boolean alreadyActive = !callActive.get();
        if (alreadyActive) {
            Log.d(TAG, "Call cancelled before ringtone → aborted");
            return;
        }
        // Sonnerie via CallRingtoneService.
        Intent serviceIntent = new Intent(this, CallRingtoneService.class);
        // On Oreo and later, starting the service goes through
        // NotificationChannels.startCallService; older versions use a plain startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.startCallService(this, serviceIntent);
        } else {
            startService(serviceIntent);
        }
        Log.d(TAG, "CallRingtoneService started");

        // ── Ensure call channel ────────────────────────────────────────────────────
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // Sound, vibration and lock-screen visibility are set only when the channel is first
            // created; an existing channel keeps its earlier settings. The pattern is 0 ms delay,
            // then 1000 ms on and 500 ms off, repeated, ending on a third 1000 ms buzz.
            if (nm != null && NotificationChannels.getCallChannel(nm) == null) {
                NotificationChannel ch = NotificationChannels.createCallsChannel();
                ChannelHelper.disableSound(ch);
                NotificationChannels.enableVibrate(ch);
                ch.setVibrationPattern(
                        new long[]{0, 1000, 500, 1000, 500, 1000});
                NotificationChannels.setPublicOnLockscreen(ch);
                nm.createNotificationChannel(ch);
            }
        }

        Context context = getApplicationContext();
        NotificationManager nm = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // If the manager is unavailable, no notification is posted, but the timeout alarm below is
        // still scheduled.
        if (nm != null) {
            // ── fullScreenIntent → IncomingCallActivity ──────────────
            Intent fullIntent = new Intent(context, IncomingCallActivity.class);
            fullIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK    |
                    Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            fullIntent.putExtra("caller_name",  callerName);
            fullIntent.putExtra("call_link",    callLink);
            fullIntent.putExtra("call_uuid",    callUuid);
            fullIntent.putExtra("call_type",    type);

            // Request codes 0, 1 and 2 are fixed, so with FLAG_UPDATE_CURRENT each new call
            // overwrites the link and UUID carried by the previous call's intents.
            PendingIntent fullPendingIntent = PendingIntent.getActivity(
                    context, 0, fullIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // ── Accept action → CallActionReceiver ACCEPT ─────────────────────
            Intent acceptIntent = new Intent(context, CallActionReceiver.class);
            acceptIntent.setAction("com.example.kikof_mobile_app.ACTION_ACCEPT");
            acceptIntent.putExtra("call_link", callLink);
            acceptIntent.putExtra("call_uuid", callUuid);
            PendingIntent acceptPending = PendingIntent.getBroadcast(
                    context, 1, acceptIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // ── Decline action → CallActionReceiver DECLINE ───────────────────
            Intent declineIntent = new Intent(context, CallActionReceiver.class);
            // Decline carries only the UUID; unlike accept, it has no call link extra.
            declineIntent.setAction("com.example.kikof_mobile_app.ACTION_DECLINE");
            declineIntent.putExtra("call_uuid", callUuid);
            PendingIntent declinePending = PendingIntent.getBroadcast(
                    context, 2, declineIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Any type other than "video-call" that reaches this point is "call" and gets the
            // audio label.
            String contentLabel = type.equals("video-call")
                    ? "Appel vidéo entrant" : "Appel audio entrant";

            // Channel "kikof_calls_v9", max priority, ongoing, no sound.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, "kikof_calls_v9");
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(callerName);
            builder.setContentText(contentLabel);
            // Max priority
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory("call");
            // Ongoing prevents swiping the notification away, and with auto-cancel off it also
            // stays after a tap, so it remains until something cancels id 9001.
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            // The channel has no sound either; the audible ring comes only from
            // CallRingtoneService.
            builder.setSound(null);
            // Pre-Oreo fallback: vibrate here (channel handles it on Oreo+).
            builder.setVibrate(new long[]{0, 1000, 500, 1000, 500, 1000});
            // Used both as the full-screen intent (true marks it high priority) and as the tap
            // target, so both open IncomingCallActivity with the same extras.
            builder.setFullScreenIntent(fullPendingIntent, true);
            builder.setContentIntent(fullPendingIntent);
            builder.addAction(android.R.drawable.ic_menu_call, "Accepter", acceptPending);
            builder.addAction(android.R.drawable.ic_delete,   "Refuser",  declinePending);

            Notification notification = builder.build();
            try {
                // The fixed id 9001 makes a new call replace any earlier call notification instead
                // of adding a second one.
                nm.notify(9001, notification);
                Log.d(TAG, "Call notification posted: " + callUuid);
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("notify error: "), TAG);
            }
        }

        // ── Alarme 60s → CallTimeoutReceiver ───
        Context ctx = getApplicationContext();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent alarmIntent = new Intent(ctx, CallTimeoutReceiver.class);
            alarmIntent.setAction("com.example.kikof_mobile_app.ACTION_CANCEL");
            alarmIntent.putExtra("call_uuid", callUuid);
            // Request code 7777, this component and this action are what cancelTimeoutAlarm
            // rebuilds to find the alarm again; the UUID extra plays no part in that match because
            // intent matching ignores extras.
            PendingIntent alarmPI = PendingIntent.getBroadcast(
                    ctx, 7777, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                // Fires once at now plus 60,000 ms, even in Doze. If scheduling throws, for
                // example when exact alarms are not permitted, the error is logged and the call
                // has no timeout.
                am.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + 60_000L,
                    alarmPI);
                Log.d(TAG, "Alarm scheduled in 60s");
            } catch (Exception e) {
                LogHelper.logError(e, new StringBuilder("AlarmManager error: "), TAG);
            }
        }

    }

    /**
     * Uses a raw Map and casts the value to String. A missing key or "" returns the fallback, so a
     * body of "" gives "Nouveau message", but a whitespace-only value is returned as is.
     */
    public static String getExtraOr(String key, String fallback,
                                    Map data) {
        String v = (String) data.get(key);
        return (v == null || v.isEmpty()) ? fallback : v;
    }

    /**
     * Synchronous download with 8000 ms connect and 8000 ms read timeouts. Any exception,
     * including an HTTP error status raised from getInputStream, returns null, and decodeStream
     * returns null for data it cannot decode. The stream and connection are released in finally
     * after decoding.
     */
    public static Bitmap downloadBitmap(String urlString) {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.connect();
            is = conn.getInputStream();
            return BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.e(TAG, "downloadBitmap error for " + urlString + ": " + e.getMessage());
            return null;
        } finally {
            if (is != null) { try { is.close(); } catch (Exception ignored) {} }
            if (conn != null) conn.disconnect();
        }
    }

    // ── Pending call helpers ─────────────────────────────────────────────────
    public static void saveCallLink(Context context, String link) {
        // Writes into the file used by Flutter's shared_preferences plugin, whose keys carry the
        // "flutter." prefix, so Dart sees pending_call_link and pending_call_timestamp (epoch
        // milliseconds). apply() writes asynchronously.
        try {
            context.getSharedPreferences("FlutterSharedPreferences",
                    Context.MODE_PRIVATE).edit()
                    .putString("flutter.pending_call_link", link)
                    .putLong("flutter.pending_call_timestamp", System.currentTimeMillis())
                    .apply();
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("saveCallLink: "), TAG);
        }
    }

    /**
     * Removes all three pending-call keys, including the accepted flag, so the Flutter side finds
     * no call left to join.
     */
    public static void clearCallLink(Context context) {
        try {
            context.getSharedPreferences("FlutterSharedPreferences",
                    Context.MODE_PRIVATE).edit()
                    .remove("flutter.pending_call_link")
                    .remove("flutter.pending_call_timestamp")
                    .remove("flutter.pending_call_accepted")
                    .apply();
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("clearCallLink: "), TAG);
        }
    }

    /**
     * The incoming-call path calls this with false right after saving a new link, so a true left
     * over from an earlier call is not read as acceptance of this one.
     */
    public static void setCallAccepted(Context context, boolean accepted) {
        try {
            context.getSharedPreferences("FlutterSharedPreferences",
                    Context.MODE_PRIVATE).edit()
                    .putBoolean("flutter.pending_call_accepted", accepted)
                    .apply();
            Log.d(TAG, "setCallAccepted=" + accepted);
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("setCallAccepted: "), TAG);
        }
    }

    // ── Broadcast ACTION_CANCEL dans l'app ────────
    public static void sendCancelBroadcast(Context context) {
        // Evite d'envoyer le broadcast deux fois
        if (!cancelBroadcastSent.compareAndSet(false, true)) {
            // cancelBroadcastSent stays true until the next incoming call resets it, so later
            // cancels for the same call all end here.
            Log.d(TAG, "sendCancelBroadcast: already sent, skipped");
            return;
        }
        // The flag is already set before sending, so if the send throws, later calls still skip it
        // and the broadcast is not retried for this call.
        try {
            Intent cancel = new Intent("com.example.kikof_mobile_app.ACTION_CANCEL");
            // Setting the package limits delivery to receivers inside this app.
            cancel.setPackage(context.getPackageName());
            context.sendBroadcast(cancel);
            Log.d(TAG, "Broadcast ACTION_CANCEL sent (once)");
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("sendCancelBroadcast: "), TAG);
        }
    }

    // ── Annule l'alarme de timeout d'appel ──────────────────
    public static void cancelTimeoutAlarm(Context context) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am == null) return;
            // Rebuilds the same component, action and request code as the alarm scheduled for a
            // call, which is what PendingIntent matching compares.
            Intent alarmIntent = new Intent(context, CallTimeoutReceiver.class);
            alarmIntent.setAction("com.example.kikof_mobile_app.ACTION_CANCEL");
            PendingIntent alarmPI = PendingIntent.getBroadcast(
                    context, 7777, alarmIntent,
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            // FLAG_NO_CREATE returns null when no matching alarm intent exists, so nothing new is
            // created just to cancel it. When one exists, both the alarm and the PendingIntent are
            // cancelled.
            if (alarmPI != null) {
                am.cancel(alarmPI);
                alarmPI.cancel();
            }
            // Logged even when no alarm was found.
            Log.d("KikofFCM", "Alarm cancelled");
        } catch (Exception e) {
            LogHelper.logError(e, new StringBuilder("cancelTimeoutAlarm: "), "KikofFCM");
        }
    }
}
