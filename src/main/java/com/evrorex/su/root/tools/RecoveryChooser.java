package com.evrorex.su.root.tools;

import android.app.Activity;

// PLACEHOLDER so the build compiles; the issue that names this class replaces it.
public class RecoveryChooser extends Activity {
}
