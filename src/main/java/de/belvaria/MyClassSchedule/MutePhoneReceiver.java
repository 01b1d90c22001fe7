/*
 * A chain of alarms switches the ringer: each run of schedule sets the ringer for the current
 * minute and arms one alarm for the next switch, and that alarm's broadcast calls schedule again
 * while the setting is on. Lesson times are minutes of the day. The switching stops when cancel
 * removes the pending alarm.
 */
package de.belvaria.MyClassSchedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Switches the ringer to the chosen mode during today's lessons and back to normal after them.
 * Each switch sets the alarm for the next one.
 */
public final class MutePhoneReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// When the setting is off, the chain ends here because no new alarm is set.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("mutePhonePreference", false))
			schedule(context);
	}

	private static PendingIntent getAlarmIntent(Context context) {
		// The intent and request code are always the same, so cancel matches the alarm that
		// schedule set and a new set replaces the old one.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, MutePhoneReceiver.class),
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Sets the ringer for this minute and the alarm for the next switch */
	static void schedule(Context context) {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, for example 8:30 gives 510, in the same unit as the lesson
		// times.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The stored text goes to setRingerMode unchanged, so it must be a number that is one of
		// AudioManager's ringer modes.
		int mode = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
			.getString("muteRingerModePreference", "1"));

		// The next switch: the end of the running lesson, else the next start, else midnight
		int ringerMode = AudioManager.RINGER_MODE_NORMAL;
		int nextSwitch = 24 * 60;
		for (Lesson lesson : TimetableActivity.getDatabase(context).getHoursForDate(EventLoader.today(), context)) {
			// With lessons 480–525 and 540–585 at 510, the first lesson is running, so the chosen
			// mode applies and the next switch is 525. At 530 no lesson runs, so the ringer is
			// normal until 540. A lesson ending exactly now counts as over.
			if (lesson.fromTime <= minute && minute < lesson.toTime) {
				ringerMode = mode;
				nextSwitch = Math.min(nextSwitch, (int) lesson.toTime);
			} else if (lesson.fromTime > minute) {
				nextSwitch = Math.min(nextSwitch, (int) lesson.fromTime);
			}
		}
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);

		// Midnight today plus nextSwitch minutes; 1440 rolls over to midnight tomorrow.
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, 0);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.MINUTE, nextSwitch);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
			.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), getAlarmIntent(context));
	}

	/** Stops switching and sets the ringer back to normal */
	static void cancel(Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(context));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
}
