/*
 * Shows battery level, temperature and voltage in an ongoing notification that opens AppSettings.
 * onCreate registers a receiver that only keeps the latest battery extras in its own fields. Each
 * onStart fetches the notification manager, swaps in a new receiver, and on every battery-changed
 * broadcast that receiver picks an icon from the plug state and level, then posts under
 * NOTIFICATION_BATTERY_ID. When the batTempWarning preference is 1 and the temperature is above
 * batTempValor, it posts again under the same id with a sound. onDestroy unregisters both
 * receivers and cancels the notification.
 */
package com.evrorex.su.root.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Service that shows the battery state in the notification bar
 */
public class BatteryService extends Service {
	int cancelar = 0;
	/**
	 * Set in onStart before the receiver is registered, so onReceive always finds it set.
	 */
	NotificationManager notificationManager;
	/**
	 * The last notification posted by the started receiver; onDestroy changes it before
	 * cancelling.
	 */
	Notification notification;
	/**
	 * The receivers registered in onCreate and in the latest onStart, unregistered in onDestroy.
	 */
	BroadcastReceiver createdReceiver, startedReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		cancelar = 1;
	
		// This receiver posts nothing; it only overwrites its own four fields, each -1 when the
		// extra is missing.
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
			int scale = -1;
			int level = -1;
			int voltage = -1;
			int temp = -1;

			@Override
			public void onReceive(Context context, Intent intent) {
			
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
				voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

			}
		};
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state arrives right
		// after registration.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);
		createdReceiver = batteryReceiver;
	}

	/**
	 * Each call registers a new receiver in place of the previous one, which it unregisters.
	 */
	@SuppressWarnings("deprecation")
	public void onStart(final Intent intent, final int startId) {
		// Fetched on every start, before the new receiver is registered.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
			int scale = -1;
			int level = -1;
			int voltage = -1;
			int temp = -1;
			int cargando = -1;

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra reads as -1.
				level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
				voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
				// 0 means running on battery; any other value, including -1 when the extra is
				// missing, keeps the charging icon.
				cargando = intent
						.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				// The extra is in tenths of a degree Celsius, and integer division drops the
				// fraction: 312 becomes 31.
				temp = temp / 10;
				int imagen = R.drawable.charging_icon;
				// 100 has its own icon, 10 to 99 fall into steps of 5 rounded down (87 gives
				// battery_085), and 0 to 9 have one icon per percent. A level outside 0 to 100,
				// such as -1, keeps the charging icon.
				if (cargando == 0) {
					if (level == 100)
						imagen = R.drawable.battery_100;
					else if (level >= 95)
						imagen = R.drawable.battery_095;
					else if (level >= 90)
						imagen = R.drawable.battery_090;
					else if (level >= 85)
						imagen = R.drawable.battery_085;
					else if (level >= 80)
						imagen = R.drawable.battery_080;
					else if (level >= 75)
						imagen = R.drawable.battery_075;
					else if (level >= 70)
						imagen = R.drawable.battery_070;
					else if (level >= 65)
						imagen = R.drawable.battery_065;
					else if (level >= 60)
						imagen = R.drawable.battery_060;
					else if (level >= 55)
						imagen = R.drawable.battery_055;
					else if (level >= 50)
						imagen = R.drawable.battery_050;
					else if (level >= 45)
						imagen = R.drawable.battery_045;
					else if (level >= 40)
						imagen = R.drawable.battery_040;
					else if (level >= 35)
						imagen = R.drawable.battery_035;
					else if (level >= 30)
						imagen = R.drawable.battery_030;
					else if (level >= 25)
						imagen = R.drawable.battery_025;
					else if (level >= 20)
						imagen = R.drawable.battery_020;
					else if (level >= 15)
						imagen = R.drawable.battery_015;
					else if (level >= 10)
						imagen = R.drawable.battery_010;
					else if (level >= 9)
						imagen = R.drawable.battery_009;
					else if (level >= 8)
						imagen = R.drawable.battery_008;
					else if (level >= 7)
						imagen = R.drawable.battery_007;
					else if (level >= 6)
						imagen = R.drawable.battery_006;
					else if (level >= 5)
						imagen = R.drawable.battery_005;
					else if (level >= 4)
						imagen = R.drawable.battery_004;
					else if (level >= 3)
						imagen = R.drawable.battery_003;
					else if (level >= 2)
						imagen = R.drawable.battery_002;
					else if (level >= 1)
						imagen = R.drawable.battery_001;
					else if (level == 0)
						imagen = R.drawable.battery_000;
				} else {
					imagen = R.drawable.charging_icon;
				}

				// Read on each broadcast, so a changed preference takes effect at the next battery
				// update.
				SharedPreferences settings = PreferenceManager
						.getDefaultSharedPreferences(BatteryService.this
								.getApplicationContext());

				// Send to Notification bar
				CharSequence from = "Battery Info Activated";
				CharSequence title = "Battery Info";
				// Level 57, scale 100, temp 31 and voltage 4012 give " Level: 57/100 Temp: 31°C
				// Voltage: 4012"; the voltage is the raw extra.
				CharSequence message = " Level: " + level + "/" + scale
						+ " Temp: " + temp + "°C Voltage: " + voltage;
				long when = System.currentTimeMillis();

				notification = new Notification(imagen, from, when);
				// Request code 0 with FLAG_UPDATE_CURRENT means every update reuses one
				// PendingIntent to AppSettings.
				PendingIntent contentIntent = PendingIntent.getActivity(BatteryService.this.getApplicationContext(), 0, new Intent(BatteryService.this.getApplicationContext(), AppSettings.class), PendingIntent.FLAG_UPDATE_CURRENT);

				// Assigned rather than or'ed, so FLAG_ONGOING_EVENT is the only flag and the
				// notification stays until cancelled.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.setLatestEventInfo(BatteryService.this.getApplicationContext(), title, message, contentIntent);
				// The same id on every update replaces the previous notification instead of adding
				// another.
				notificationManager.notify(Constants.NOTIFICATION_BATTERY_ID, notification);

				// The alarm runs only when batTempWarning is exactly 1. The threshold defaults to
				// 0 and is compared in whole degrees after the division: with a threshold of 45,
				// 45 raises no alarm and 46 does.
				if (settings.getInt("batTempWarning", 0) == 1) {
					if ((temp > settings.getInt("batTempValor", 0))) {
					
						// Send to Notification bar
						CharSequence from2 = "Battery Info Activated";
						CharSequence title2 = "Battery Info";
						CharSequence message2 = " Level: " + level + "/" + scale + " Temp: " + temp + "°C Voltage: " + voltage;
						long when2 = System.currentTimeMillis();

						// Replaces the silent notification just posted under the same id with one
						// that plays the raw hightemp_sound resource.
						notification = new Notification(imagen, from2, when2);
						PendingIntent contentIntent2 = PendingIntent.getActivity(BatteryService.this.getApplicationContext(), 0, new Intent(BatteryService.this.getApplicationContext(), AppSettings.class), PendingIntent.FLAG_UPDATE_CURRENT);

						notification.flags = Notification.FLAG_ONGOING_EVENT;
						notification.defaults |= Notification.DEFAULT_LIGHTS;
						notification.setLatestEventInfo(BatteryService.this.getApplicationContext(), title2, message2, contentIntent2);
						notification.sound = Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.hightemp_sound);
						notificationManager.notify(Constants.NOTIFICATION_BATTERY_ID, notification);
					}
				}

			}
		};
		// The same action as Intent.ACTION_BATTERY_CHANGED, written as a string.
		IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		// The previous started receiver is dropped first, so at most one of them stays registered.
		if (startedReceiver != null)
			unregisterReceiver(startedReceiver);
		startedReceiver = batteryReceiver;
		registerReceiver(batteryReceiver, filter);

	}

	@Override
	public void onDestroy() {
		cancelar = 1;
		// createdReceiver is set in onCreate, which always runs before onDestroy.
		unregisterReceiver(createdReceiver);
		if (startedReceiver != null)
			unregisterReceiver(startedReceiver);
		// notification is set only once the started receiver has handled a broadcast; while it is
		// null, the exception goes to the catch and the cancel call is skipped.
		try {
			notification.flags = -1;
			notification.defaults = -1;
			notificationManager.cancel(Constants.NOTIFICATION_BATTERY_ID);
			Log.d("SU.ROOT.TOOLS", " Notification closed.");
		} catch (Exception ex) {
			Log.e("SU.ROOT.TOOLS", " Couldn't close notification.", ex);
			ex.printStackTrace();
		}
	}
}
