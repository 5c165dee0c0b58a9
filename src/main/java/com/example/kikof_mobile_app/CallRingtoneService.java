/*
 * Foreground service that plays the device ringtone for an incoming call. onCreate ensures a
 * ringtone channel with sound and vibration disabled exists on Android 8+. onStartCommand posts a
 * minimal foreground notification, resolves and plays the ringtone, and schedules a SharedTask
 * after 45 seconds. Other components end the ringing through stopService, which reaches onDestroy
 * and stops playback.
 */
package com.example.kikof_mobile_app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.dexterous.flutterlocalnotifications.ChannelHelper;

import logging.LogHelper;

import media.RingtoneSupport;

import app.notification.NotificationChannels;

import androidx.core.app.NotificationCompat;

public class CallRingtoneService extends Service {

  public AudioManager audioManager;
  public Ringtone ringtone;

  @Override
  public final void onCreate() {
    super.onCreate();
    Log.d("CallRingtoneService", "onCreate");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager nm = (NotificationManager) 
          getSystemService(Context.NOTIFICATION_SERVICE);
      if (nm != null) {
        NotificationChannel channel = 
            NotificationChannels.getRingtoneChannel(nm);
        // The channel is built only when absent, so an existing channel's settings are left as
        // they are.
        if (channel == null) {
          channel = NotificationChannels.createRingtoneChannel();
          ChannelHelper.disableSound(channel);
          NotificationChannels.disableVibrate(channel);
          nm.createNotificationChannel(channel);
        }
      }
    }
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("CallRingtoneService", "onStartCommand");

    // Run in the foreground with a minimal notification
    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "kikof_ringtone_service");
    builder.setContentTitle("Appel en cours...");
    builder.setPriority(NotificationCompat.PRIORITY_MIN);
    builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
    builder.setSilent(true);
    builder.setSmallIcon(R.mipmap.ic_launcher);
    // Going foreground happens before any audio work, so the notification (id 9002) is posted even
    // if ringtone setup throws.
    startForeground(9002, builder.build());

    try {
      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null) {
        audioManager.getStreamVolume(AudioManager.STREAM_RING);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        // Check if silent mode
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
          Log.d("CallRingtoneService", "Mode silencieux détecté, sonnerie supprimée");
        }
      }

      // Prefer the system ringtone, fall back to the default ringtone URI
      Uri sound = RingtoneManager.getActualDefaultRingtoneUri(
          getApplicationContext(), RingtoneManager.TYPE_RINGTONE);

      // getActualDefaultRingtoneUri can return null when no ringtone is set, so the generic
      // default ringtone URI is used instead.
      if (sound == null) {
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
      }

      ringtone = RingtoneManager.getRingtone(getApplicationContext(), sound);

      // A null ringtone is only logged; the service keeps running until stopped or until the
      // delayed task runs.
      if (ringtone == null) {
        Log.e("CallRingtoneService", "Ringtone null, impossible de jouer");
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          // On API 28+ audio attributes replace the stream type, marking the sound as a ringtone
          // with audibility enforced.
          ringtone.setAudioAttributes(
              new android.media.AudioAttributes.Builder()
                  .setUsage(android.media.AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                  .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                  .setFlags(android.media.AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                  .build()
          );
          RingtoneSupport.configurePlayback(ringtone);
        } else {
          // Older versions: play on the ring stream
          ringtone.setStreamType(AudioManager.STREAM_RING);
        }

        ringtone.play();
        Log.d("CallRingtoneService", "Sonnerie lancée: " + sound);
      }
    } catch (Exception e) {
      LogHelper.logError(e, new StringBuilder("Erreur playRingtone: "), "CallRingtoneService");
    }

    // Delayed task on this service after 45 seconds
    new Handler().postDelayed(new tasks.SharedTask(this, 12), 45000);

    // If the process is killed, the system does not recreate the service, so no stale ringing
    // resumes.
    return START_NOT_STICKY;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    Log.d("CallRingtoneService", "onDestroy — arrêt sonnerie");

    // The null check covers onStartCommand having failed or never run. The reference is dropped
    // afterwards.
    if (ringtone != null && ringtone.isPlaying()) {
      ringtone.stop();
    }
    ringtone = null;
  }

  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }
}
