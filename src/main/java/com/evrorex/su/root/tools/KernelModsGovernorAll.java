package com.evrorex.su.root.tools;

import android.app.Activity;

// PLACEHOLDER so the build compiles; the issue that names this class replaces it.
public class KernelModsGovernorAll extends Activity {
	public static String governor_control_clicked;
	public static String governor_settings_string;
}
