/*
 * Keeps the CPU widgets current. onStartCommand stores the widget ids from the intent and restarts
 * a Runnable that posts itself on a Handler bound to the thread creating the service, so every run
 * happens on that one thread. Each run calls update, which has AppSettings.readUsage set the CPU
 * figure, parses the output of free into CPUWidget's separated array and memUsed, and sends one
 * RemoteViews to all stored ids. Only onDestroy removes the pending run, so the loop lasts as long
 * as the service.
 */
package com.evrorex.su.root.tools;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * Started by CPUWidget: puts the CPU usage, the memory used and the time of the update on every
 * widget id it was given, again every 3 seconds, until it is stopped.
 */
public class CPUService extends Service {

	int[] allWidgetIds;
	CPUWidget widget = new CPUWidget();
	// Its readUsage sets the CPU figure from /proc/stat, as the Settings screen shows it.
	AppSettings usage = new AppSettings();
	Handler handler = new Handler();
	Runnable updater = new Runnable() {
		public void run() {
			update();
			// Posting again after update rather than before keeps 3 seconds between the end of one
			// run and the start of the next, however long update takes.
			handler.postDelayed(this, 3000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("SU.ROOT.TOOLS", " CPUService started");
		allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		// Removing first makes a second start replace the running loop, so a new id array never
		// leaves two chains updating twice as often.
		handler.removeCallbacks(updater);
		handler.post(updater);
		// START_REDELIVER_INTENT has the system restart the service with its last intent, so
		// allWidgetIds comes back after the process is killed.
		return START_REDELIVER_INTENT;
	}

	void update() {
		usage.readUsage();
		try {
			// free's output: the "Mem:" line holds total, used, free ... separated by runs of spaces.
			Process process = Runtime.getRuntime().exec("free");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder out = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				out.append(line).append("\n");
			}
			process.waitFor();
			widget.toArray(out.toString());
			// Index 0 is skipped and so are empty entries, so the first non-empty entry after it
			// is the one parsed into memUsed.
			widget.toArray1(widget.separated[1].trim());
			for (int i = 1; i < widget.separated.length; i++) {
				if (widget.separated[i].length() > 0) {
					widget.memUsed = Long.parseLong(widget.separated[i]);
					break;
				}
			}
		} catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Couldn't read free.", ex); ex.printStackTrace();}

		// When free fails, memUsed keeps its earlier value and the widget is still updated with
		// the fresh CPU figure.
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout_cpu);
		remoteViews.setTextViewText(R.id.cpuUsage, "CPU Usage " + usage.CPU + "%");
		// Long division by 1024 drops the remainder: a memUsed of 524288 shows as 512 MB, and
		// 525000 also shows as 512.
		remoteViews.setTextViewText(R.id.memUsed, "Mem used: " + widget.memUsed / 1024 + " MB");
		remoteViews.setTextViewText(R.id.updateTime, widget.format.format(new Date()));
		AppWidgetManager.getInstance(this).updateAppWidget(allWidgetIds, remoteViews);
	}

	@Override
	public void onDestroy() {
		Log.d("SU.ROOT.TOOLS", " CPUService stopped");
		handler.removeCallbacks(updater);
		super.onDestroy();
	}
}
