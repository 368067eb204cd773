package com.evrorex.su.root.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER so the build compiles; the issue that names this class replaces it.
public class CPUService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
