/*
 * Shared int constants; the notification ids keep posted notifications separate.
 */
package com.evrorex.su.root.tools;

public interface Constants {
	int PROGRESS_MAX = 100;
	
	//notification id
	public final static int NOTIFICATION_ID  = 10001;
	public final static int NOTIFICATION_BATTERY_ID = 10002;
	
}
