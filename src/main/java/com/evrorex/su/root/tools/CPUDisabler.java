package com.evrorex.su.root.tools;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * App widget with a button that is refreshed by a timer.
 */
public class CPUDisabler extends AppWidgetProvider {
	int[] mAppWidgetIds;
	AppWidgetManager widgetManager;
	int sec = 0;
	/**
	 * Static, so one timer is shared by all provider instances and is created once per process, or
	 * again after onDisabled has stopped it.
	 */
	static Timer timer = null;

	public void update(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.cpudisabler);

		Intent updateon = new Intent(context.getApplicationContext(),
				CPUdisablerActivity.class);
		updateon.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		PendingIntent pendingUpdate = PendingIntent.getActivity(context,
				0 /*
				 * no requestCode
				 */, updateon, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.button1, pendingUpdate);

		widgetManager.updateAppWidget(mAppWidgetIds, views);

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		mAppWidgetIds = new int[appWidgetIds.length];
		for (int a = 0; a < appWidgetIds.length; a++)
			mAppWidgetIds[a] = appWidgetIds[a];

		widgetManager = appWidgetManager;
		Date dt = new Date();
		// Maps seconds 0..59 onto 0..354 degrees, e.g. 30 s gives 180.
		sec = (dt.getSeconds() * 360 / 60);
		update(context);

		if (timer == null) {
			timer = new Timer();
			// The first run is aligned to the next whole second. The period 1000 / 6 is 166 ms
			// after integer division, about six runs per second.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND, 1);
			cal.set(Calendar.MILLISECOND, 0);
			timer.scheduleAtFixedRate(new MyTime(context, this), cal.getTime(),
					1000 / 6);

		}
	}

	/**
	 * The last widget is gone: the shared timer stops, and the next onUpdate makes a new one.
	 */
	@Override
	public void onDisabled(Context context) {
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	private class MyTime extends TimerTask {

		AppWidgetManager appWidgetManager;
		Context context;
		CPUDisabler parent;

		public MyTime(Context context, CPUDisabler parent) {
			this.parent = parent;
			this.context = context;
		}

		public void run() {
			// Exceptions are swallowed because an uncaught one would cancel the shared Timer.
			try {
				parent.update(context);
			} catch (Exception E) {
				
		}
	
	}

	
}}
