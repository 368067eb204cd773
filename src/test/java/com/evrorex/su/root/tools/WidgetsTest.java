/*
 * Tests the home-screen widgets as a launcher would place them. place finds the provider's
 * receiver and the initialLayout in its metadata, then creates the widget through
 * ShadowAppWidgetManager. The CPU widget's update starts CPUService, which Robolectric only
 * records, so startedService builds and starts it and reads back the views it fills. Periodic
 * refresh and its end after deletion are checked by advancing the main looper's clock.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	Application app;
	/**
	 * The shadow both creates widgets and returns the views the code under test updates.
	 */
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() throws Exception {
		app = Device.fresh();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	/** Places a widget as the launcher does: the receiver for APPWIDGET_UPDATE, its provider xml's initialLayout. */
	int place(Class<? extends AppWidgetProvider> provider) throws Exception {
		PackageManager pm = app.getPackageManager();
		for (ResolveInfo r : pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
			if (r.activityInfo.name.equals(provider.getName())) {
				XmlResourceParser xml = r.activityInfo.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
				// Skips to the first start tag, the metadata's root element.
				while (xml.next() != XmlResourceParser.START_TAG) {
				}
				assertEquals("appwidget-provider", xml.getName());
				// createWidget runs the provider's update, which startedService relies on for
				// CPUService's start request.
				return widgets.createWidget(provider, xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
			}
		}
		// Reached only when no receiver for the update action has this class name.
		throw new AssertionError("No widget receiver " + provider.getName());
	}

	ServiceController<CPUService> startedService(int id) {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CPUService.class.getName(), started.getComponent().getClassName());
		// The widget's id must be the first in the ids the service was started with.
		assertEquals(id, started.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
		ServiceController<CPUService> service = Robolectric.buildService(CPUService.class, started).create().startCommand(0, 1);
		// Runs the first update the service posts to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	String text(int id, int view) {
		return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
	}

	@Test
	public void cpuWidgetShowsTheMachinesFiguresEveryFewSeconds() throws Exception {
		int id = place(CPUWidget.class);
		startedService(id);

		assertTrue(text(id, R.id.cpuUsage), text(id, R.id.cpuUsage).matches("CPU Usage \\d+%"));
		// Memory use must be a whole number of MB above zero and below MemTotal from the host's
		// /proc/meminfo; for example, 16384000 kB gives a bound of 16000 MB.
		Matcher mem = Pattern.compile("Mem used: (\\d+) MB").matcher(text(id, R.id.memUsed));
		assertTrue(text(id, R.id.memUsed), mem.matches());
		Matcher total = Pattern.compile("MemTotal: +(\\d+) kB").matcher(new String(Files.readAllBytes(new File("/proc/meminfo").toPath())));
		assertTrue(total.find());
		// the used column of free, not its total
		long used = Long.parseLong(mem.group(1));
		assertTrue(used > 0 && used < Long.parseLong(total.group(1)) / 1024);
		assertTrue(text(id, R.id.updateTime).matches(".*\\d\\d.*"));

		((TextView) widgets.getViewFor(id).findViewById(R.id.cpuUsage)).setText("");
		// Blanking the text and then advancing 3 s shows that the service writes again within that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(text(id, R.id.cpuUsage).startsWith("CPU Usage"));
	}

	@Test
	public void deletingCpuWidgetStopsTheService() throws Exception {
		int id = place(CPUWidget.class);
		ServiceController<CPUService> service = startedService(id);

		// the phone's widget service drops the id before it sends the deleted broadcast
		Map<Integer, Object> placed = ReflectionHelpers.getField(widgets, "widgetInfos");
		// The provider is fetched before its id is removed, when the shadow can still return it.
		AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
		// The record is kept so it can be put back after the broadcast.
		Object info = placed.remove(id);
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(CPUService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// its view stays here, to show whether the stopped service still writes to it
		placed.put(id, info);

		// After destroy, 10 s of looper time must pass without the service writing to the blanked
		// view.
		service.destroy();
		((TextView) widgets.getViewFor(id).findViewById(R.id.cpuUsage)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("", text(id, R.id.cpuUsage));
	}

	@Test
	public void cpuDisablerButtonOpensItsScreen() throws Exception {
		int id = place(CPUDisabler.class);
		// The button must exist in the initial layout; clicking it opens CPUdisablerActivity.
		assertNotNull(widgets.getViewFor(id).findViewById(R.id.button1));
		widgets.getViewFor(id).findViewById(R.id.button1).performClick();
		assertEquals(CPUdisablerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
