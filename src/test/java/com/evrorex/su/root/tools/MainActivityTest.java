package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
		Device.phone(RuntimeEnvironment.getApplication());
	}

	@Test
	public void starts() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Spinner reboot = activity.findViewById(R.id.rebootSpinner);
		assertEquals(4, reboot.getSelectedItemPosition());
		assertTrue(Device.file("/data/data/com.evrorex.su.root.tools/files/backuprom").isDirectory());
	}
}
