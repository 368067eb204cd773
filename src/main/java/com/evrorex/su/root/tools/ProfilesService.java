/*
 * Applies a saved per-app profile while a chosen app is in the foreground, and otherwise puts the
 * device back as it was. Each start request loads the chosen package and the profile from default
 * shared preferences. It then records the current cpu0 limits, governor, Wi-Fi, Bluetooth and
 * mobile data state, resolves reflective telephony handles, and starts one polling thread. About
 * every four seconds that thread lists the foreground processes and either pushes Wi-Fi,
 * Bluetooth, data, CPU and brightness toward the profile or restores the recorded values. CPU and
 * brightness writes go through a root shell, radios through system managers and reflection, and
 * the thread shares the service fields with start requests without locking.
 */
package com.evrorex.su.root.tools;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A started service only: onStart and the thread it launches do all the work, and no binder is
 * offered.
 */
public class ProfilesService extends Service {
    /**
     * wifiEnabled, bluetoothEnabled and dataEnabled are recorded in each onStart and are the
     * values the restore branch returns the radios to. dataTESTbool is instead re-read on every
     * poll and holds the live mobile data state.
     */
    boolean wifiEnabled, bluetoothEnabled, dataEnabled, dataTESTbool;
    WifiManager wifiManager;
    ConnectivityManager connec;
    BluetoothAdapter mBluetoothAdapter;
    NetworkInfo mobile, wifi;
    /**
     * Resolved in onStart from the TelephonyManager's getITelephony. If that lookup fails they
     * stay null, and the later enable or disable calls end in the caught NullPointerException
     * instead of switching data.
     */
    Class telephonyManagerClass, ITelephonyClass;
    Object ITelephonyStub;
    /**
     * Reassigned before every telephony data toggle to either the enable or the disable method, so
     * it carries nothing from one toggle to the next.
     */
    Method dataConnSwitchmethod;
    /**
     * CPUmax, CPUmin and CPUgovernor are the profile targets, where an empty string means leave
     * that setting alone. current* hold the cpu0 values read in onStart and are the restore
     * targets. *check hold the value just read in the running poll.
     */
    String packageClicked, CPUmax, CPUmin, CPUgovernor
            , MAXcheck, MINcheck, GOVERNORcheck
            , currentMAX, currentMIN, currentGOVERNOR;
    /**
     * Loop flag for the polling thread, which keeps running while this is above zero. onDestroy
     * sets it to 0. Volatile, so the polling thread sees the main thread's write.
     */
    volatile int polling = 1;
    /**
     * Both are filled by toArray: separated holds the foreground process names for the contains
     * test, while zeros only has the same length.
     */
    int[] zeros;
    String[] separated;
    /**
     * Brillo is the profile brightness written to BrightnessFile, and 0 means no brightness write.
     * SCREEN_BRIGHTNESS_MODE is the mode the restore branch writes back.
     */
    int Brillo, isStringExists1, SCREEN_BRIGHTNESS_MODE;
    /**
     * BrightnessFile is the path read with cat and written with echo under su. BrightnessLevel
     * holds the last text read from it, and CurrentBrightnessLevel is the stored level that the
     * restore branch writes back.
     */
    String BrightnessFile, BrightnessLevel, CurrentBrightnessLevel;
    /**
     * One-shot flags for the restore branch. Each goes from 0 to 1 after its restore runs, and
     * only onStart sets it back to 0, so each radio restore happens at most once per start
     * request.
     */
    int wifiINT, bluetoothINT, dataINT;
    /**
     * Profile choices: 0 turns the radio off, 1 turns it on, and any other value, including the -1
     * default, leaves it untouched.
     */
    int wifiChecked, bluetoothChecked, dataChecked;
    /**
     * Same one-shot rule as the radio flags, for the brightness level restore and the brightness
     * mode restore.
     */
    int brightness, autoBrightness;
    /**
     * The polling thread. A start request while it runs only refreshes the fields it reads.
     */
    Thread poller;

    /**
     * Splits on a comma followed by one space, the separator the polling loop puts between names.
     * For "null, com.a, com.b", separated becomes ["null", "com.a", "com.b"] and the returned
     * array is three zeros. The loop reads separated, not the return value.
     */
    public int[] toArray(String appPacks) {
        separated = appPacks.split("\\, ");
        zeros = new int[separated.length];
        return zeros;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per service instance before the first onStart. It only loads the package name and
     * logs, and holds no resources that onDestroy must release.
     */
    @Override
    public void onCreate() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Retrieves the app the profile belongs to
        // Read again in onStart, so a later start picks up a newer selection.
        packageClicked = preferences.getString("packageClicked", "");

        Log.d("SU.ROOT.TOOLS", " ");
        Log.d("SU.ROOT.TOOLS", " ProfilesService Create");
        Log.d("SU.ROOT.TOOLS", " ");
    }

    @Override
    public void onDestroy() {
        // The loop checks this only at the top of each cycle. A cycle already under way, with its
        // sleep and its writes, still finishes after destroy.
        polling = 0;

        Log.d("SU.ROOT.TOOLS", " ");
        Log.d("SU.ROOT.TOOLS", " ProfilesService Destroy");
        Log.d("SU.ROOT.TOOLS", " ");
    }

    /**
     * Called for each start request. It reloads the profile, records the current device state as
     * the restore baseline, resets the one-shot flags, and starts the thread unless one is alive.
     * Everything before the alive check runs on every call, so a later request replaces the
     * targets and baseline that a running thread is already using.
     */
    @Override
    public void onStart(Intent intent, int startid) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        //Retrieves the focused app (The app you clicked)
        // Read again on each start, because a start request can follow a change of the stored
        // package without a new onCreate.
        packageClicked = preferences.getString("packageClicked", "");

        //Retrieves the settings you chose (The ones you want to restore)
        CPUmax = preferences.getString("CPUmaxMHz", "");
        // An empty stored value means no CPU target. The profile branch skips the write for any of
        // these three that is empty.
        CPUmin = preferences.getString("CPUminMHz", "");
        CPUgovernor = preferences.getString("CPUgovernor", "");
        // A Brillo of 0 disables the brightness write. The mode default of 0 equals
        // Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, and it is what gets written back when no
        // mode was stored.
        Brillo = preferences.getInt("Brillo", 0);
        SCREEN_BRIGHTNESS_MODE = preferences.getInt("SCREEN_BRIGHTNESS_MODE", 0);
        BrightnessFile = preferences.getString("BrightnessFile", "");
        CurrentBrightnessLevel = preferences.getString("CurrentBrightnessLevel", "");
        // The -1 default matches neither 0 nor 1, so a radio with no stored choice is never
        // switched by the profile branch.
        wifiChecked = preferences.getInt("wifiChecked", -1);
        bluetoothChecked = preferences.getInt("bluetoothChecked", -1);
        dataChecked = preferences.getInt("dataChecked", -1);

        Log.d("SU.ROOT.TOOLS", " ");
        Log.d("SU.ROOT.TOOLS", " ProfilesService Start");
        Log.d("SU.ROOT.TOOLS", " ");
        Log.d("SU.ROOT.TOOLS", " CPUmax: " + CPUmax);
        Log.d("SU.ROOT.TOOLS", " CPUmin: " + CPUmin);
        Log.d("SU.ROOT.TOOLS", " CPUgovernor: " + CPUgovernor);
        Log.d("SU.ROOT.TOOLS", " SCREEN_BRIGHTNESS_MODE: " + SCREEN_BRIGHTNESS_MODE);


        //Sets all the values to 0 initially (The first time it runs)
        wifiINT = 0;
        // Clearing these here re-arms every one-shot restore, including on a start request that
        // arrives while the thread is already running.
        dataINT = 0;
        bluetoothINT = 0;
        brightness = 0;
        autoBrightness = 0;

        //Retrieves the "standard" settings (The ones you have when entering the app)
        try {
            // Baseline cpu0 values for the restore branch. Only the first line of each sysfs file
            // is kept, and if a read fails the field keeps whatever an earlier start put there.
            // Only cpu0 is read and written anywhere in this service.
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
            currentMAX = reader.readLine();
        } catch (IOException e) {
            Log.e("SU.ROOT.TOOLS", " IOException for scaling_available_governors");
            e.printStackTrace();
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq"));
            currentMIN = reader.readLine();
        } catch (IOException e) {
            Log.e("SU.ROOT.TOOLS", " IOException for scaling_available_governors");
            e.printStackTrace();
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
            currentGOVERNOR = reader.readLine();
        } catch (IOException e) {
            Log.e("SU.ROOT.TOOLS", " IOException for scaling_available_governors");
            e.printStackTrace();
        }

        // The handles are refreshed on each start and shared with the polling thread, which uses
        // them on every cycle.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));

        // The baseline is taken before the thread acts again. So a start request that arrives
        // while the profile is applied records the profile's radio state as the one to restore.
        if (wifiManager.isWifiEnabled())
            wifiEnabled = true;
        else
            wifiEnabled = false;

        // getMobileDataEnabled is found by reflection on the manager's runtime class and invoked
        // twice, once for the log and once for the stored value.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getDeclaredMethod looks only at methods declared on that exact class, so a lookup
            // failure lands in the catch and data is taken as off.
            final Class<?> c = Class.forName(cm.getClass().getName());
            final Method m = c.getDeclaredMethod("getMobileDataEnabled");
            m.setAccessible(true);
            Log.e("SU.ROOT.TOOLS", " dataTESTbool: " + (Boolean) m.invoke(cm));
            dataEnabled = (Boolean) m.invoke(cm);
        } catch (final Exception e) {
            // Treat data as off when the state can't be read
            dataEnabled = false;
            e.printStackTrace();
            Log.e("SU.ROOT.TOOLS", " dataTESTbool: " + dataEnabled);
        }

        if (mBluetoothAdapter.isEnabled())
            bluetoothEnabled = true;
        else
            bluetoothEnabled = false;

        Log.d("SU.ROOT.TOOLS", "wifiEnabled: " + wifiEnabled);
        Log.d("SU.ROOT.TOOLS", "dataEnabled: " + dataEnabled);
        Log.d("SU.ROOT.TOOLS", "bluetoothEnabled: " + bluetoothEnabled);

        //Used for Data On/Off
        try {
            // Classes come from the runtime objects, because getITelephony and the stub's methods
            // are reached only by reflection. The stub and its class are kept in fields, so each
            // poll can call enableDataConnectivity or disableDataConnectivity without repeating
            // this lookup.
            telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
            ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        Log.d("SU.ROOT.TOOLS", " currentMAX: " + currentMAX);
        Log.d("SU.ROOT.TOOLS", " currentMIN: " + currentMIN);
        Log.d("SU.ROOT.TOOLS", " currentGOVERNOR: " + currentGOVERNOR);

        //Takes the focused app
        //Attempt to change settings
        //If else you get the initial default settings.
        if (poller != null && poller.isAlive())
            return;
        (poller = new Thread(new Runnable() {
            @Override
            public void run() {
                // An InterruptedException from the sleep leaves this try and ends the thread.
                try {
                    // Starts as null and is reset to null at the end of each cycle, so each cycle
                    // builds a fresh list. Concatenating onto null yields the text "null", so one
                    // foreground process com.a gives "null, com.a".
                    String appPacks = null;
                    while (polling > 0) {
                        // Fetched again on every cycle, so the foreground list always reflects the
                        // moment just before the sleep.
                        ActivityManager AManager = (ActivityManager) getApplicationContext()
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> appProcesses = AManager.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                            // Only processes of foreground importance are collected. Their process
                            // names are later compared with the stored package, so a match needs
                            // the process name to equal the package string exactly.
                            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                appPacks = appPacks + ", " + appProcess.processName.toString();
                            }
                        }

                        //Waits between checks
                        Thread.sleep(4000);

                        // The foreground list was taken before the 4-second sleep, so the decision
                        // below can lag the screen by up to four seconds.
                        // With no process in front, appPacks is still null and the list is just "null".
                        toArray(String.valueOf(appPacks));

                        // The live data state is read each cycle, so both branches act only when
                        // data differs from their target.
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        try {
                            final Class<?> c = Class.forName(cm.getClass().getName());
                            final Method m = c.getDeclaredMethod("getMobileDataEnabled");
                            m.setAccessible(true);
                            Log.e("SU.ROOT.TOOLS", " dataTESTbool: " + (Boolean) m.invoke(cm));
                            dataTESTbool = (Boolean) m.invoke(cm);
                        } catch (final Exception e) {
                            // Treat data as off when the state can't be read
                            dataTESTbool = false;
                            e.printStackTrace();
                            Log.e("SU.ROOT.TOOLS", " dataTESTbool: " + dataTESTbool);
                        }

                        //Is packageClicked equal to of the apps in foreground? If yes continue
                        if (Arrays.asList(separated).contains(packageClicked)) {
                            // Profile branch. The radio, CPU and brightness-level steps compare
                            // the live value with the profile and write only on a difference, so
                            // once the device matches, those steps do nothing in later cycles. The
                            // brightness mode is set to manual on every cycle.
                            Log.e("SU.ROOT.TOOLS", " packageClicked: " + packageClicked);
                            Log.e("SU.ROOT.TOOLS", "dataChecked: " + dataChecked);

                            // Data goes off through two independent calls: the connectivity
                            // service's setMobileDataEnabled and the telephony stub's
                            // disableDataConnectivity. Each sits in its own try, so a failure in
                            // one still lets the other run.
                            if (dataTESTbool && dataChecked == 0) {
                                try {
                                    // getDeclaredField also finds non-public fields, and
                                    // setAccessible allows reading mService, the connectivity
                                    // binder. Its runtime class then supplies setMobileDataEnabled
                                    // taking a primitive boolean.
                                    final ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final Class conmanClass = Class.forName(conman.getClass().getName());
                                    final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                                    iConnectivityManagerField.setAccessible(true);
                                    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                    final java.lang.reflect.Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                    setMobileDataEnabledMethod.setAccessible(true);

                                    setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                                    Log.d("SU.ROOT.TOOLS", " Setting data");
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                // A null ITelephonyClass, left when the onStart lookup failed,
                                // surfaces here as the caught NullPointerException.
                                try {
                                    //Turn data off
                                    dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
                                    dataConnSwitchmethod.setAccessible(true);
                                    dataConnSwitchmethod.invoke(ITelephonyStub);
                                    Log.d("SU.ROOT.TOOLS", " Setting data");
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }


                            }



                            // Checks the live Wi-Fi state rather than the one recorded in onStart,
                            // so the call is skipped once Wi-Fi is already off.
                            if (wifiManager.isWifiEnabled() && wifiChecked == 0) {
                                wifiManager.setWifiEnabled(false);
                                Log.d("SU.ROOT.TOOLS", " Setting Wi-Fi");
                            }

                            // Bluetooth follows the same rule: disable only when it is on now and
                            // the profile asks for off.
                            if (mBluetoothAdapter.isEnabled() && bluetoothChecked == 0) {
                                mBluetoothAdapter.disable();
                                Log.d("SU.ROOT.TOOLS", " Setting bluetooth");
                            }


                            // Mirror of the block above for a profile that wants data on. Both the
                            // connectivity route and the telephony route are tried, each in its
                            // own try.
                            if (dataTESTbool == false && dataChecked == 1) {
                                try {
                                    final ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final Class conmanClass = Class.forName(conman.getClass().getName());
                                    final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                                    iConnectivityManagerField.setAccessible(true);
                                    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                    final java.lang.reflect.Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                    setMobileDataEnabledMethod.setAccessible(true);

                                    setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                                    Log.d("SU.ROOT.TOOLS", " Setting data");
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    //Turn data on
                                    dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
                                    dataConnSwitchmethod.setAccessible(true);
                                    dataConnSwitchmethod.invoke(ITelephonyStub);
                                    Log.d("SU.ROOT.TOOLS", " Setting data");
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }



                            // Wi-Fi is turned on only when it is off now and the profile value is
                            // 1.
                            if (wifiManager.isWifiEnabled() == false && wifiChecked == 1) {
                                wifiManager.setWifiEnabled(true);
                                Log.d("SU.ROOT.TOOLS", " Setting Wi-Fi");
                            }

                            // Bluetooth is enabled only when it is off now and the profile value
                            // is 1.
                            if (mBluetoothAdapter.isEnabled() == false && bluetoothChecked == 1) {
                                mBluetoothAdapter.enable();
                                Log.d("SU.ROOT.TOOLS", " Setting bluetooth");
                            }



                            // Get current values
                            try {
                                // Read fresh right before the comparison, so a change made outside
                                // this service since the last cycle is noticed and overwritten.
                                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
                                MAXcheck = reader.readLine();
                                reader.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS", " IOException for MAXcheck");
                                e.printStackTrace();
                            }

                            // Checks if the current scaling frequency is the same as the one you set
                            if (!CPUmax.equals(null) && !CPUmax.equals("")) {
                                // Example: with CPUmax "1200000" and a read of "1512000", the
                                // strings differ and the profile value is echoed into
                                // scaling_max_freq. An equal read starts no root shell.
                                if (!MAXcheck.equals(CPUmax)) {
                                    try {
                                        // Each write starts its own su process and sends one echo
                                        // line on its stdin. Closing the stream ends the shell's
                                        // input, so the shell runs the line and exits, and waitFor
                                        // can return.
                                        Process process = Runtime.getRuntime().exec("su");
                                        DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                                        DOS.writeBytes("echo " + CPUmax + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
                                        DOS.flush();
                                        DOS.close();
                                        process.waitFor();
                                    } catch (IOException e) {
                                        Log.e("SU.ROOT.TOOLS", " IOException for setting CPU MHz at boot.");
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        Log.e("SU.ROOT.TOOLS", " InterruptedException for setting CPU MHz at boot.");
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Get current values
                            try {
                                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq"));
                                MINcheck = reader.readLine();
                                reader.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS", " IOException for MINcheck");
                                e.printStackTrace();
                            }

                            // Checks if the current scaling frequency is the same as the one you set
                            if (!CPUmin.equals(null) && !CPUmin.equals("")) {
                                // The minimum is handled after the maximum within a cycle, so the
                                // new maximum is already written when the minimum is compared.
                                if (!MINcheck.equals(CPUmin)) {
                                    try {
                                        Process process = Runtime.getRuntime().exec("su");
                                        DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                                        DOS.writeBytes("echo " + CPUmin + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
                                        DOS.flush();
                                        DOS.close();
                                        process.waitFor();
                                    } catch (IOException e) {
                                        Log.e("SU.ROOT.TOOLS", " IOException for setting CPU MHz at boot.");
                                        e.printStackTrace();
                                    } catch (InterruptedException e) {
                                        Log.e("SU.ROOT.TOOLS", " InterruptedException for setting CPU MHz at boot.");
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Get current values
                            try {
                                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
                                GOVERNORcheck = reader.readLine();
                                reader.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS", " IOException for GOVERNORcheck");
                                e.printStackTrace();
                            }

                            // Checks if the current scaling governor is the same as the one you set
                            if (!CPUgovernor.equals(null) && !CPUgovernor.equals("")) {
                                // A governor name is compared and written as the exact text stored
                                // in preferences. Failures here log the full command that was
                                // sent, unlike the frequency blocks.
                                if (!GOVERNORcheck.equals(CPUgovernor)) {
                                    try {
                                        Process process = Runtime.getRuntime().exec("su");
                                        DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                                        DOS.writeBytes("echo " + CPUgovernor + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
                                        DOS.flush();
                                        DOS.close();
                                        process.waitFor();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e("SU.ROOT.TOOLS","echo " + CPUgovernor + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Log.e("SU.ROOT.TOOLS","echo " + CPUgovernor + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
                                    }
                                }

                            }

                            //Turn off auto-brightness
                            try {
                                // Runs on every cycle while the app is in front. The restore
                                // branch writes the stored mode back only once per start.
                                android.provider.Settings.System
                                        .putInt(getContentResolver(),
                                                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Get current values
                            try {
                                // The level is read through a root cat rather than a file reader.
                                // The output lines are joined by the list's toString and the
                                // brackets are dropped: one line "128" becomes "[128]" and then
                                // "128", while two lines "128" and "255" would give "128, 255".
                                Process process = Runtime.getRuntime().exec("su");
                                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                                os.writeBytes("cat " + BrightnessFile);
                                os.flush();
                                os.close();
                                // The shell exits once its single command is done, and only then
                                // are its output lines read.
                                process.waitFor();

                                BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                String line;
                                ArrayList<String> outputs = new ArrayList<String>();

                                while ((line = read.readLine()) != null) {
                                    outputs.add(line);
                                }

                                BrightnessLevel = outputs.toString();
                                BrightnessLevel = BrightnessLevel.replace("[", "");
                                BrightnessLevel = BrightnessLevel.replace("]", "");
                                process.destroy();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Checks if the current brightness is the same as the one you set
                            // Compared as text, as the restore branch does, so an empty or unread level
                            // is written over rather than parsed.
                            if (!String.valueOf(Brillo).equals(BrightnessLevel) && Brillo != 0) {
                                try {
                                    // Brillo is an int, so it is echoed as its decimal text, the
                                    // same form in which it was compared.
                                    Process process = Runtime.getRuntime().exec("su");
                                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                                    os.writeBytes("echo " + Brillo + " > " + BrightnessFile);
                                    os.flush();
                                    os.close();
                                    process.waitFor();
                                    Log.d("SU.ROOT.TOOLS", " Setting brightness");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.e("SU.ROOT.TOOLS","echo " + Brillo + " > " + BrightnessFile);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    Log.e("SU.ROOT.TOOLS","echo " + Brillo + " > " + BrightnessFile);
                                }
                            }

                        } else {
                            // Restore branch. It runs on every cycle in which the chosen package
                            // is not in front, including cycles before that app was ever opened.
                            // The one-shot flags limit each radio and brightness restore to once
                            // per start.
                            Log.d("SU.ROOT.TOOLS", " package: false");
                            Log.d("SU.ROOT.TOOLS", " dataChecked: " + dataChecked);
                            Log.d("SU.ROOT.TOOLS", " dataTESTbool: " + dataTESTbool);
                            // Data goes back off only if it is on now, was off at start, and has
                            // not been restored this start. Example: off at start, on because of
                            // the profile, and then the user leaves the app gives dataTESTbool
                            // true, dataEnabled false and dataINT 0, so both off calls run and
                            // dataINT becomes 1.
                            if (dataTESTbool && !dataEnabled && dataINT == 0) {
                                try {
                                    final ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final Class conmanClass = Class.forName(conman.getClass().getName());
                                    final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                                    iConnectivityManagerField.setAccessible(true);
                                    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                    final java.lang.reflect.Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                    setMobileDataEnabledMethod.setAccessible(true);

                                    setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                                    Log.d("SU.ROOT.TOOLS", " Returning data to previous state");
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    //Turn data off
                                    dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
                                    dataConnSwitchmethod.setAccessible(true);
                                    dataConnSwitchmethod.invoke(ITelephonyStub);
                                    Log.d("SU.ROOT.TOOLS", " Returning data to previous state");
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                // Set even when both calls failed, so this restore is not retried
                                // until the next start request.
                                dataINT = 1;
                            }

                            // Wi-Fi returns to off only if it is on now, was off at start, and has
                            // not been restored yet.
                            if (wifiManager.isWifiEnabled() && !wifiEnabled && wifiINT == 0) {
                                wifiManager.setWifiEnabled(false);
                                Log.d("SU.ROOT.TOOLS", " Returning Wi-Fi to previous state");
                                wifiINT = 1;
                            }

                            // Bluetooth is disabled again only if it was off at start and this
                            // restore has not run yet.
                            if (mBluetoothAdapter.isEnabled() && !bluetoothEnabled && bluetoothINT == 0) {
                                mBluetoothAdapter.disable();
                                Log.d("SU.ROOT.TOOLS", " Returning bluetooth to previous state");
                                bluetoothINT = 1;
                            }


                            // Mirror of the data block above, for data that was on at start and is
                            // off now.
                            if (dataTESTbool == false && dataEnabled && dataINT == 0) {
                                try {
                                    final ConnectivityManager conman = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final Class conmanClass = Class.forName(conman.getClass().getName());
                                    final Field iConnectivityManagerField = conmanClass.getDeclaredField("mService");
                                    iConnectivityManagerField.setAccessible(true);
                                    final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                                    final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
                                    final java.lang.reflect.Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                                    setMobileDataEnabledMethod.setAccessible(true);

                                    setMobileDataEnabledMethod.invoke(iConnectivityManager, true);
                                    Log.d("SU.ROOT.TOOLS", " Returning data to previous state");
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    //Turn data on
                                    dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
                                    dataConnSwitchmethod.setAccessible(true);
                                    dataConnSwitchmethod.invoke(ITelephonyStub);
                                    Log.d("SU.ROOT.TOOLS", " Returning data to previous state");
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }

                                dataINT = 1;
                            }

                            // Wi-Fi returns to on only if it was on at start and is off now.
                            if (wifiManager.isWifiEnabled() == false && wifiEnabled && wifiINT == 0) {
                                wifiManager.setWifiEnabled(true);
                                Log.d("SU.ROOT.TOOLS", " Returning Wi-Fi to previous state");
                                wifiINT = 1;
                            }

                            // Bluetooth returns to on only if it was on at start and is off now.
                            if (mBluetoothAdapter.isEnabled() == false && bluetoothEnabled && bluetoothINT == 0) {
                                mBluetoothAdapter.enable();
                                Log.d("SU.ROOT.TOOLS", " Returning bluetooth to previous state");
                                bluetoothINT = 1;
                            }

                            // Writes the stored mode once per start. When no mode was stored, the
                            // default 0 from onStart is written.
                            if (autoBrightness == 0) {
                                // Return to previous brightness mode
                                try {
                                    android.provider.Settings.System
                                            .putInt(getContentResolver(),
                                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                                    SCREEN_BRIGHTNESS_MODE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                autoBrightness = 1;
                            }

                            if (SCREEN_BRIGHTNESS_MODE != 0 || SCREEN_BRIGHTNESS_MODE != 1) {
                                // Get current values
                                try {
                                    // The level is read in the same joined-text form as in the
                                    // profile branch, so it can be compared as a string with
                                    // CurrentBrightnessLevel.
                                    Process process = Runtime.getRuntime().exec("su");
                                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                                    os.writeBytes("cat " + BrightnessFile);
                                    os.flush();
                                    os.close();
                                    process.waitFor();

                                    BufferedReader read = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                    String line;
                                    ArrayList<String> outputs = new ArrayList<String>();

                                    while ((line = read.readLine()) != null) {
                                        outputs.add(line);
                                    }

                                    BrightnessLevel = outputs.toString();
                                    BrightnessLevel = BrightnessLevel.replace("[", "");
                                    BrightnessLevel = BrightnessLevel.replace("]", "");
                                    process.destroy();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The stored level is written only when it differs from what was
                                // read and this restore has not run yet. Example: stored "100",
                                // read "200" and brightness 0 gives an echo of 100.
                                if (!CurrentBrightnessLevel.equals(BrightnessLevel) && brightness == 0) {
                                    // Return to previous brightness
                                    try {
                                        Process process = Runtime.getRuntime().exec("su");
                                        DataOutputStream os = new DataOutputStream(process.getOutputStream());
                                        os.writeBytes("echo " + CurrentBrightnessLevel + " > " + BrightnessFile);
                                        os.flush();
                                        os.close();
                                        process.waitFor();
                                        Log.d("SU.ROOT.TOOLS", " Returning brightness to previous state");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.e("SU.ROOT.TOOLS","echo " + CurrentBrightnessLevel + " > " + BrightnessFile);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        Log.e("SU.ROOT.TOOLS","echo " + CurrentBrightnessLevel + " > " + BrightnessFile);
                                    }
                                }
                                // Set after the first pass whether or not a write happened. Later
                                // changes to the level are then left alone until the next start.
                                brightness = 1;
                            }

                            // The CPU restores below have no one-shot flag. Each cycle away from
                            // the app rewrites any cpu0 value that differs from the one recorded
                            // at start.
                            try {
                                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
                                MAXcheck = reader.readLine();
                                reader.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS", " IOException for MAXcheck");
                                e.printStackTrace();
                            }

                            // Checks if the current scaling frequency is the same as the original one
                            if (!MAXcheck.equals(currentMAX)) {
                                // Example: with currentMAX "1512000" recorded and "1200000" read
                                // now, the recorded value is echoed back. Once they match, no su
                                // process is started.
                                try {
                                    Process process = Runtime.getRuntime().exec("su");
                                    DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                                    DOS.writeBytes("echo " + currentMAX + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq");
                                    DOS.flush();
                                    DOS.close();
                                    process.waitFor();
                                } catch (IOException e) {
                                    Log.e("SU.ROOT.TOOLS", " IOException for setting CPU MHz at boot.", e);
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    Log.e("SU.ROOT.TOOLS", " InterruptedException for setting CPU MHz at boot.", e);
                                    e.printStackTrace();
                                }
                            }
                            // Get current values
                            try {
                                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq"));
                                MINcheck = reader.readLine();
                                reader.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS", " IOException for MINcheck");
                                e.printStackTrace();
                            }

                            // Checks if the current scaling frequency is the same as the original one
                            if (!MINcheck.equals(currentMIN)) {
                                // The minimum is restored after the maximum, in the same order the
                                // profile branch writes them.
                                try {
                                    Process process = Runtime.getRuntime().exec("su");
                                    DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                                    DOS.writeBytes("echo " + currentMIN + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq");
                                    DOS.flush();
                                    DOS.close();
                                    process.waitFor();
                                } catch (IOException e) {
                                    Log.e("SU.ROOT.TOOLS", " IOException for setting CPU MHz at boot.", e);
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    Log.e("SU.ROOT.TOOLS", " InterruptedException for setting CPU MHz at boot.", e);
                                    e.printStackTrace();
                                }
                            }
                            // Get current values
                            try {
                                BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
                                GOVERNORcheck = reader.readLine();
                                reader.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS", " IOException for GOVERNORcheck");
                                e.printStackTrace();
                            }

                            // Checks if the current scaling governor is the same as the original one
                            if (!GOVERNORcheck.equals(currentGOVERNOR)) {
                                // The governor recorded at start is written back whenever the live
                                // one differs, on every such cycle.
                                try {
                                    Process process = Runtime.getRuntime().exec("su");
                                    DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                                    DOS.writeBytes("echo " + currentGOVERNOR + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
                                    DOS.flush();
                                    DOS.close();
                                    process.waitFor();
                                } catch (IOException e) {
                                    Log.e("SU.ROOT.TOOLS", " IOException for setting CPU Governor at boot.", e);
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    Log.e("SU.ROOT.TOOLS", " InterruptedException for setting CPU Governor at boot.", e);
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Cleared so that the next cycle's list holds only that cycle's foreground
                        // processes.
                        appPacks = null;
                    }
                } catch (InterruptedException e) {
                    // Reached when the sleep is interrupted. The thread ends without restoring
                    // anything, and since poller is then no longer alive, the next start request
                    // launches a new thread.
                    e.printStackTrace();
                }

            }
        })).start();

    }
}
