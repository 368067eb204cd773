/*
 * Runs as an Android service that logs the device temperature to a tab-separated text file on
 * external storage, and adds CPU load, per-core online status and clock speed when the
 * LoggingCPUInfo preference is 1. onCreate makes the folder and names the file after the session
 * start time. It writes a header of the ABI, /proc/cpuinfo and a column line sized to the cores
 * whose online files exist, reads the device-selection flags from default shared preferences, and
 * puts the service in the foreground. onStart launches one background thread that, once per tick,
 * reads the sensor file chosen by those flags, updates the static low and high marks, and rewrites
 * the file with one more row. onDestroy sets the volatile cancelar flag, which the thread checks
 * before each tick.
 */
package com.evrorex.su.root.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The log state lives in public static fields, so the folder, file, extremes and sample lists
 * outlive any one instance of the service in the same process.
 */
public class LoggingInfoService extends Service {
    /**
     * Exact parameter types handed to getMethod when probing for setForeground(boolean),
     * startForeground(int, Notification) and stopForeground(boolean); getMethod matches on these
     * signatures.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};

    private static final Class<?>[] mStopForegroundSignature = new Class[]{
            boolean.class};

    /**
     * The empty string marks "no reading yet", so the first sample becomes the low and the high.
     * Both are static and survive across service restarts in the same process.
     */
    public static String lowTemp = "";
    /**
     * Replaced by the first reading in the same step that fills lowTemp; afterwards it holds the
     * largest padded reading as numeric text, e.g. "4500" for a sensor value of "45".
     */
    public static String highTemp = "1";
    /**
     * Set by onCreate. The logging thread checks it each tick and recreates it if it has been
     * removed.
     */
    public static File folder;
    /**
     * Current session log; onCreate sets it and the logging thread rereads and rewrites it on
     * every tick.
     */
    public static File file;
    /**
     * Per-tick samples that are added only on ticks where LoggingCPUInfo is 1. loadList gets the
     * busy percentage, tempList the formatted temperature, and the cpuNMhz lists the raw frequency
     * strings before conversion to MHz.
     */
    public static List<String> loadList = new ArrayList<String>();
    public static List<String> tempList = new ArrayList<String>();
    public static List<String> cpu0Mhz = new ArrayList<String>();
    public static List<String> cpu1Mhz = new ArrayList<String>();
    public static List<String> cpu2Mhz = new ArrayList<String>();
    public static List<String> cpu3Mhz = new ArrayList<String>();
    GL10 gl;
    Notification notification;
    int temp;
    String n7Temp;
    private NotificationManager mNM;
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused by each reflective call rather than allocated per call.
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    /**
     * Stop flag: onDestroy sets it to 1 and the logging thread tests it before each tick; volatile
     * makes the main thread's write visible to the logging thread.
     */
    volatile int cancelar = 0;
    /**
     * The logging thread, kept so that a further start does not launch another.
     */
    Thread logThread;
    int TempNotiINT = -1;
    /**
     * Device-selection flags, read from preferences in onCreate with a default of 0. The loop
     * compares each with TRUE (1) in a fixed order and uses only the first match's sensor file, so
     * when several are 1 the earliest one in that order wins.
     */
    int GALAXYNEXUS = -1;
    int SGS3 = -1;
    int SGS3SPRINT = -1;
    int NEXUS7 = -1;
    int NEXUS4 = -1;
    /**
     * Temperature for the current tick, shared across iterations: it holds the raw sensor text,
     * then the padded digits, then the formatted NN.NN value.
     */
    String TEMPERATURA = "00";
    int TRUE = 1;
    /**
     * Column header chosen from the CPU online files; it is written only when a log file is
     * created, not on every tick.
     */
    String titulos = "";

    public void onCreate() {
        cancelar = 0;
        // A local folder shadows the static field and is then copied into it, so the logging
        // thread works in the same directory.
        File folder = new File(Environment.getExternalStorageDirectory()
                + "/SU Root Tools/");
        this.folder = folder;
        // mkdir creates only the last path element and its result is ignored. If it fails, the
        // createNewFile call below throws and that IOException is swallowed.
        if (!folder.exists()) {
            folder.mkdir();
        }
        // The file-name format avoids colons by using hyphens in the time part; dateStart is only
        // written inside the file.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
        SimpleDateFormat dateStart = new SimpleDateFormat(
                "HH:mm:ss - MM dd - yyyy");
        String dateWrite = dateStart.format(new Date());
        String currentDateandTime = sdf.format(new Date());
        dateWrite = "Session start:\t" + dateWrite;
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        // Each core check overwrites titulos, so the header ends with columns up to the
        // highest-numbered cpuN/online file that exists; e.g. with files for cpu0 and cpu1 only,
        // it lists two cores. The checks are independent, so a cpu3 file alone gives four core
        // columns.
        if (settings.getInt("LoggingCPUInfo", 0) == 1) {
            File cpu0 = new File("/sys/devices/system/cpu/cpu0/online");
            File cpu1 = new File("/sys/devices/system/cpu/cpu1/online");
            File cpu2 = new File("/sys/devices/system/cpu/cpu2/online");
            File cpu3 = new File("/sys/devices/system/cpu/cpu3/online");
            if (cpu0.exists())
                titulos = ("Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed");
            if (cpu1.exists())
                titulos = "Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed\t\tStatus\tCore 1 speed";
            if (cpu2.exists())
                titulos = "Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed\t\tStatus\tCore 1 speed\t\tStatus\tCore 2 speed";
            if (cpu3.exists())
                titulos = "Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed\t\tStatus\tCore 1 speed\t\tStatus\tCore 2 speed\t\tStatus\tCore 3 speed";
        } else
            titulos = "Time\t\tCore Temp. (°)";
        // The name is precise to the second, so each onCreate normally gets a new file. If one of
        // that name already exists, no header is written and the thread goes on rewriting it with
        // new rows.
        file = new File(folder.getAbsolutePath() + "/" + currentDateandTime
                + ".txt");

        if (!file.exists()) {
            try {
                file.createNewFile();

                // The header starts with the ABI and a verbatim copy of /proc/cpuinfo. A failure
                // while reading cpuinfo still writes the ABI and the rest of the header.
                StringBuffer sb = new StringBuffer();
                sb.append("abi: ").append(Build.CPU_ABI).append("\n");
                if (new File("/proc/cpuinfo").exists()) {
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(
                                new File("/proc/cpuinfo")));
                        String aLine;
                        while ((aLine = br.readLine()) != null) {
                            sb.append(aLine + "\n");
                        }
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // FileWriter without append fills the empty file just created with the hardware
                // info, the session start line and the column line.
                FileWriter modificar = new FileWriter(file);
                modificar.write("CPU info\n\n" + sb + "\n\n" + dateWrite
                        + "\n\n" + titulos + "\n");
                modificar.flush();
                modificar.close();
            } catch (IOException ioe) {
            }

        }

        SharedPreferences savedSettings = PreferenceManager
                .getDefaultSharedPreferences(this.getApplicationContext());
        // The device flags default to 0. With no saved flag, no sensor branch matches and every
        // tick logs "00" padded to "0000", shown as 00.00.
        TempNotiINT = savedSettings.getInt("SomeValue", 0);
        GALAXYNEXUS = savedSettings.getInt("GALAXYNEXUS", 0);
        SGS3 = savedSettings.getInt("SGS3", 0);
        SGS3SPRINT = savedSettings.getInt("SGS3SPRINT", 0);
        NEXUS7 = savedSettings.getInt("NEXUS7", 0);
        NEXUS4 = savedSettings.getInt("NEXUS4", 0);

        // Used only by startForegroundCompat to post the notification.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Look up the foreground API by reflection, falling back to setForeground on old releases
        try {
            // getMethod also finds public methods inherited from Service. When startForeground
            // exists, the service enters the foreground right here with a notification that opens
            // AppSettings, and onCreate returns before the setForeground lookup.
            mStartForeground = getClass().getMethod("startForeground",
                    mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground",
                    mStopForegroundSignature);
            int icon = R.drawable.ic_launcher;
            CharSequence text = "";
            long when = System.currentTimeMillis();
            Intent intent = new Intent(getApplicationContext(), AppSettings.class);
            // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and updates its
            // extras if one already exists.
            PendingIntent contentIntent = PendingIntent.getActivity(
                    this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new Notification(icon, text,
                    when);
            notification.setLatestEventInfo(getApplicationContext(),
                    "Logging information",
                    "Click here to open settings if you wnat to stop it",
                    contentIntent);

            // The string resource id serves as the notification id; stopForegroundCompat later
            // drops the foreground state and removes this notification.
            startForeground(R.string.foreground_service_started,
                    notification);
            return;
        } catch (NoSuchMethodException e) {
        }
        // Reached only when startForeground is absent. The nulls make stopForegroundCompat do
        // nothing and limit startForegroundCompat to posting the notification.
        mStopForeground = mStartForeground = null;
        try {
            mSetForeground = getClass().getMethod("setForeground",
                    mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            // With neither API present, onCreate throws, so the service cannot be created at all.
            throw new IllegalStateException(
                    "OS doesn't have Service.startForeground OR Service.setForeground!");
        }
    }

    /**
     * Calls a looked-up Service method on this instance. Access and target exceptions are dropped,
     * so the caller never learns that a call failed.
     */
    void invokeMethod(Method method, Object[] args) {
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Posts the notification under Constants.NOTIFICATION_ID. Then, only when startForeground was
     * found, it boxes the id into the reused array and calls startForeground reflectively.
     */
    void startForegroundCompat(int id, Notification notification) {
        mNM.notify(Constants.NOTIFICATION_ID, notification);
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }

    }

    /**
     * Passes true to stopForeground, which removes the foreground notification as well; it does
     * nothing when the method was not found.
     */
    void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            mStopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }

    }

    /**
     * Setting the flag does not interrupt the thread. The thread finishes the current tick,
     * including its refreshRate sleep, and then the loop check ends it.
     */
    public void onDestroy() {
        cancelar = 1;
        stopForegroundCompat(R.string.foreground_service_started);

    }

    /**
     * Returning null means clients cannot bind; the service runs only through start calls.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * The first start call launches the logging thread. A start while it runs, as when the
     * settings screen restores logging on, launches no second one.
     */
    public void onStart(Intent intent, int startid) {
        if (logThread != null && logThread.isAlive())
            return;
        // The Runnable reads and writes the service's fields and the static log state directly,
        // with no locking.
        logThread = new Thread(new Runnable() {
            public void run() {
                try {

                    // Each pass is one tick. It fixes the temperature, creates the file again if
                    // it is missing, reads the file back, writes it out with a new row, and then
                    // sleeps.
                    while (cancelar != 1) {

                        // A tick without a reading logs 00.00, as the first one does, and does not
                        // pad the previous tick's "NN.NN" again.
                        TEMPERATURA = "00";
                        // Only the first line of the chosen sensor file is used. On an IOException
                        // the error is logged and TEMPERATURA keeps "00" for this tick.
                        if (GALAXYNEXUS == TRUE)
                            try {
                                BufferedReader br = new BufferedReader(
                                        new FileReader(
                                                "/sys/devices/platform/omap/omap_temp_sensor.0/temperature"));
                                TEMPERATURA = br.readLine();
                                br.close();

                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS",
                                        "IOException temp for Galaxy Nexus", e);
                                e.printStackTrace();

                            }
                        else if (SGS3 == TRUE)
                            try {
                                BufferedReader br = new BufferedReader(
                                        new FileReader(
                                                "/sys/devices/platform/s5p-tmu/temperature"));
                                TEMPERATURA = br.readLine();
                                br.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS",
                                        "IOException temp for Galaxy S III", e);
                                e.printStackTrace();

                            }
                        else if (SGS3SPRINT == TRUE)
                            try {
                                BufferedReader br = new BufferedReader(
                                        new FileReader(
                                                "/sys/devices/virtual/sensors/gyro_sensor/temperature"));
                                TEMPERATURA = br.readLine();
                                br.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS",
                                        "IOException temp for Galaxy S III Sprint",
                                        e);
                                e.printStackTrace();

                            }
                        else if (NEXUS7 == TRUE) {
                            try {

                                BufferedReader br = new BufferedReader(
                                        new FileReader(
                                                "/sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/temperature"));
                                n7Temp = br.readLine();
                                br.close();

                                // Keeps the text between the last space and the last dot, dropping
                                // any fraction; e.g. a line ending in " 41.5" yields "41".
                                TEMPERATURA = n7Temp.substring(
                                        n7Temp.lastIndexOf(" ") + 1,
                                        n7Temp.lastIndexOf("."));

                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS",
                                        " IOException temp for Nexus 7 Sprint");
                                e.printStackTrace();

                            }
                        } else if (NEXUS4 == TRUE)
                            try {
                                BufferedReader br = new BufferedReader(
                                        new FileReader(
                                                "/sys/class/thermal/thermal_zone0/temp"));
                                TEMPERATURA = br.readLine();
                                br.close();
                            } catch (IOException e) {
                                Log.e("SU.ROOT.TOOLS",
                                        "IOException temp for GALAXY NEXUS4", e);
                                e.printStackTrace();

                            }

                        // Appends two zeros so that at least four characters exist for the split
                        // below. A reading of "42" becomes "4200" and is shown as 42.00; "42000"
                        // becomes "4200000" and also shows as 42.00, because only the first four
                        // characters are used.
                        TEMPERATURA = TEMPERATURA + "00";
                        if (lowTemp.equals(""))
                            lowTemp = highTemp = TEMPERATURA;
                        // The extremes compare the padded text as integers, so "4200" counts as
                        // 4200. They keep that padded form and not the NN.NN text built below.
                        if (Integer.parseInt(TEMPERATURA) < Integer
                                .parseInt(lowTemp))
                            lowTemp = TEMPERATURA;
                        if (Integer.parseInt(TEMPERATURA) > Integer
                                .parseInt(highTemp))
                            highTemp = TEMPERATURA;
                        // Characters 0–1 become the whole part and characters 2–3 the decimals.
                        String temp = TEMPERATURA.substring(0, 2);
                        String temp1 = TEMPERATURA.substring(2, 4);
                        TEMPERATURA = temp + "." + temp1;

                        String res = "";
                        // If the log file no longer exists, this rebuilds the same header as
                        // onCreate with a new session start time before the tick's row is added.
                        if (!file.exists()) {
                            try {

                                StringBuffer sb = new StringBuffer();
                                sb.append("abi: ").append(Build.CPU_ABI)
                                        .append("\n");
                                if (new File("/proc/cpuinfo").exists()) {
                                    try {
                                        BufferedReader br = new BufferedReader(
                                                new FileReader(new File(
                                                        "/proc/cpuinfo")));
                                        String aLine;
                                        while ((aLine = br.readLine()) != null) {
                                            sb.append(aLine + "\n");
                                        }
                                        if (br != null) {
                                            br.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                }

                                // The file is created only after cpuinfo has been read. If the
                                // folder is gone, createNewFile throws and the swallowed
                                // IOException leaves the file absent for this tick.
                                file.createNewFile();
                                SimpleDateFormat dateStart = new SimpleDateFormat(
                                        "HH:mm:ss - MM dd - yyyy");
                                String dateWrite = dateStart.format(new Date());
                                SharedPreferences settings = PreferenceManager
                                        .getDefaultSharedPreferences(getApplicationContext());
                                if (settings.getInt("LoggingCPUInfo", 0) == 1) {
                                    File cpu0 = new File(
                                            "/sys/devices/system/cpu/cpu0/online");
                                    File cpu1 = new File(
                                            "/sys/devices/system/cpu/cpu1/online");
                                    File cpu2 = new File(
                                            "/sys/devices/system/cpu/cpu2/online");
                                    File cpu3 = new File(
                                            "/sys/devices/system/cpu/cpu3/online");
                                    if (cpu0.exists())
                                        titulos = ("Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed");
                                    if (cpu1.exists())
                                        titulos = "Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed\t\tStatus\tCore 1 speed";
                                    if (cpu2.exists())
                                        titulos = "Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed\t\tStatus\tCore 1 speed\t\tStatus\tCore 2 speed";
                                    if (cpu3.exists())
                                        titulos = "Time\t\tCore Temp. (°)\tCore load (%)\t\tStatus\tCore 0 speed\t\tStatus\tCore 1 speed\t\tStatus\tCore 2 speed\t\tStatus\tCore 3 speed";
                                } else
                                    titulos = "Time\t\tCore Temp. (°)";
                                FileWriter modificar = new FileWriter(file);
                                modificar.write("CPU info\n\n" + sb + "\n\n"
                                        + dateWrite + "\n\n" + titulos + "\n");
                                modificar.flush();
                                modificar.close();
                            } catch (IOException ioe) {
                            }
                        }

                        // FileWriter(file) below truncates the file, so the whole current content
                        // is read into res first and written back with the new row appended. Each
                        // tick therefore rewrites the entire log. A failed read leaves res null and
                        // the tick writes nothing, so the rows logged so far stay.
                        String line = "";
                        try {

                            BufferedReader br = new BufferedReader(
                                    new FileReader(file));

                            // readLine strips line terminators, so each line gets a newline back.
                            // The rebuilt text then ends in a newline and the new row starts on
                            // its own line.
                            while ((line = br.readLine()) != null) {
                                res = res + line + "\n";
                            }
                            br.close();
                        } catch (IOException e) {
                            res = null;
                            Log.e("SU.ROOT.TOOLS", " Couldn't read the log.", e);
                        }
                        // If the folder had been removed, the rebuild above fails, the read fails
                        // so res is null, and nothing is written. Recreating the folder here lets
                        // the next tick rebuild the file.
                        if (!folder.exists())
                            folder.mkdir();

                        // Both conditions are needed: res is null when the read failed, and the
                        // file is missing when the rebuild failed.
                        if (res != null && file.exists()) {
                            // The row carries the time of day only; the date appears in the
                            // session start line.
                            SimpleDateFormat t = new SimpleDateFormat(
                                    "HH:mm:ss");
                            String tiempo = t.format(new Date());
                            SharedPreferences settings = PreferenceManager
                                    .getDefaultSharedPreferences(getApplicationContext());
                            // The preference is read on every tick, so switching it changes the
                            // row format from the next row on, while the existing header stays as
                            // written.
                            if (settings.getInt("LoggingCPUInfo", 0) == 1) {
                                // This value stays 0 in the row when /proc/stat cannot be read.
                                int cpuUsage = 0;

                                // Sample /proc/stat twice and compute the busy share between the samples
                                try {
                                    // The first /proc/stat line begins with "cpu" and two spaces,
                                    // so split(" ") leaves an empty token at index 1. Indices 2–8
                                    // are then user, nice, system, idle, iowait, irq and softirq,
                                    // and busy time is all of them except idle.
                                    RandomAccessFile reader = new RandomAccessFile(
                                            "/proc/stat", "r");
                                    line = reader.readLine();
                                    String[] toks = line.split(" ");

                                    long idle1 = Long.parseLong(toks[5]);
                                    long cpu1 = Long.parseLong(toks[2])
                                            + Long.parseLong(toks[3])
                                            + Long.parseLong(toks[4])
                                            + Long.parseLong(toks[6])
                                            + Long.parseLong(toks[7])
                                            + Long.parseLong(toks[8]);

                                    try {
                                        // This 360 ms gap between the two samples adds to every
                                        // CPU-logging tick on top of refreshRate. Its exception is
                                        // swallowed, so an interrupt here does not end the thread.
                                        Thread.sleep(360);
                                    } catch (Exception e) {
                                    }

                                    // seek(0) reads the file again from the start, and the kernel
                                    // regenerates its content, which gives the second sample.
                                    reader.seek(0);
                                    line = reader.readLine();
                                    reader.close();

                                    toks = line.split(" ");

                                    long idle2 = Long.parseLong(toks[5]);
                                    long cpu2 = Long.parseLong(toks[2])
                                            + Long.parseLong(toks[3])
                                            + Long.parseLong(toks[4])
                                            + Long.parseLong(toks[6])
                                            + Long.parseLong(toks[7])
                                            + Long.parseLong(toks[8]);

                                    // Busy share of the elapsed time. E.g. busy 1000→1090 and idle
                                    // 3000→3010 give 100*90/100 = 90. If both samples are equal,
                                    // 0f/0f is NaN and the int cast yields 0.
                                    cpuUsage = (int) (100 * ((float) (cpu2 - cpu1)) / ((float) ((cpu2 + idle2) - (cpu1 + idle1))));
                                    loadList.add("" + cpuUsage);
                                } catch (IOException ex) {
                                    Log.e("SU.ROOT.TOOLS",
                                            " Couldn't read CPU usage.", ex);
                                    ex.printStackTrace();
                                }
                                // Each string starts empty, so a core whose files are missing or
                                // unreadable still has "" when the fallback rules below are
                                // applied.
                                String cpu0Freq = "";
                                String cpu1Freq = "";
                                String cpu2Freq = "";
                                String cpu3Freq = "";
                                String cpu0Stat = "";
                                String cpu1Stat = "";
                                String cpu2Stat = "";
                                String cpu3Stat = "";
                                File cpu0 = new File(
                                        "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq");
                                File cpu1 = new File(
                                        "/sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_cur_freq");
                                File cpu2 = new File(
                                        "/sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_cur_freq");
                                File cpu3 = new File(
                                        "/sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_cur_freq");
                                File status0 = new File(
                                        "/sys/devices/system/cpu/cpu0/online");
                                File status1 = new File(
                                        "/sys/devices/system/cpu/cpu1/online");
                                File status2 = new File(
                                        "/sys/devices/system/cpu/cpu2/online");
                                File status3 = new File(
                                        "/sys/devices/system/cpu/cpu3/online");
                                // An online file is read by concatenating its lines. The exact
                                // text "1" maps to ON and anything else, including an empty file,
                                // maps to OFF; a missing file leaves the status empty.
                                if (status0.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(status0));

                                        while ((line = br.readLine()) != null) {
                                            cpu0Stat = cpu0Stat + line;
                                        }
                                        br.close();
                                        if (cpu0Stat.equals("1"))
                                            cpu0Stat = "ON";
                                        else
                                            cpu0Stat = "OFF";
                                    } catch (IOException e) {
                                    }
                                if (status1.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(status1));

                                        while ((line = br.readLine()) != null) {
                                            cpu1Stat = cpu1Stat + line;
                                        }
                                        br.close();
                                        if (cpu1Stat.equals("1"))
                                            cpu1Stat = "ON";
                                        else
                                            cpu1Stat = "OFF";
                                    } catch (IOException e) {
                                    }

                                if (status2.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(status2));

                                        while ((line = br.readLine()) != null) {
                                            cpu2Stat = cpu2Stat + line;
                                        }
                                        br.close();
                                        if (cpu2Stat.equals("1"))
                                            cpu2Stat = "ON";
                                        else
                                            cpu2Stat = "OFF";
                                    } catch (IOException e) {
                                    }

                                if (status3.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(status3));

                                        while ((line = br.readLine()) != null) {
                                            cpu3Stat = cpu3Stat + line;
                                        }
                                        br.close();
                                        if (cpu3Stat.equals("1"))
                                            cpu3Stat = "ON";
                                        else
                                            cpu3Stat = "OFF";
                                    } catch (IOException e) {
                                    }
                                // cpufreq reports cpuinfo_cur_freq in kHz. A missing or unreadable
                                // file leaves that core's frequency empty.
                                if (cpu0.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(cpu0));

                                        while ((line = br.readLine()) != null) {
                                            cpu0Freq = cpu0Freq + line;
                                        }
                                        br.close();

                                    } catch (IOException e) {
                                    }
                                if (cpu1.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(cpu1));

                                        while ((line = br.readLine()) != null) {
                                            cpu1Freq = cpu1Freq + line;
                                        }
                                        br.close();

                                    } catch (IOException e) {
                                    }
                                if (cpu2.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(cpu2));

                                        while ((line = br.readLine()) != null) {
                                            cpu2Freq = cpu2Freq + line;
                                        }
                                        br.close();

                                    } catch (IOException e) {
                                    }
                                if (cpu3.exists())
                                    try {

                                        BufferedReader br = new BufferedReader(
                                                new FileReader(cpu3));

                                        while ((line = br.readLine()) != null) {
                                            cpu3Freq = cpu3Freq + line;
                                        }
                                        br.close();

                                    } catch (IOException e) {
                                    }
                                try {
                                    FileWriter modificar = new FileWriter(file);
                                    // The cpuN variables are reused for the online files, which
                                    // decide how many core columns the row gets, by the same files
                                    // that shaped the header.
                                    cpu0 = new File(
                                            "/sys/devices/system/cpu/cpu0/online");
                                    cpu1 = new File(
                                            "/sys/devices/system/cpu/cpu1/online");
                                    cpu2 = new File(
                                            "/sys/devices/system/cpu/cpu2/online");
                                    cpu3 = new File(
                                            "/sys/devices/system/cpu/cpu3/online");
                                    // An online core with no readable frequency borrows core 0's
                                    // value, and an offline core is logged as "000000", that is 0
                                    // MHz. With an empty status neither case applies and the
                                    // frequency stays as read.
                                    if (cpu1Freq.equals("") && cpu1Stat.equals("ON"))
                                        cpu1Freq = cpu0Freq;
                                    else if (cpu1Stat.equals("OFF"))
                                        cpu1Freq = "000000";
                                    if (cpu2Freq.equals("") && cpu2Stat.equals("ON"))
                                        cpu2Freq = cpu0Freq;
                                    else if (cpu2Stat.equals("OFF"))
                                        cpu2Freq = "000000";
                                    if (cpu3Freq.equals("") && cpu3Stat.equals("ON"))
                                        cpu3Freq = cpu0Freq;

                                    else if (cpu3Stat.equals("OFF"))
                                        cpu3Freq = "000000";
                                    // Raw strings are stored before conversion, so these lists
                                    // hold kHz text such as "1200000" or "000000".
                                    tempList.add("" + TEMPERATURA);
                                    cpu0Mhz.add("" + cpu0Freq);
                                    cpu1Mhz.add("" + cpu1Freq);
                                    cpu2Mhz.add("" + cpu2Freq);
                                    cpu3Mhz.add("" + cpu3Freq);
                                    int intCpu0Freq = 0;
                                    int intCpu1Freq = 0;
                                    int intCpu2Freq = 0;
                                    int intCpu3Freq = 0;
                                    // Dividing by 1000 turns kHz into MHz, e.g. "1200000" gives
                                    // 1200; an empty or non-numeric string leaves 0.
                                    try {
                                        intCpu0Freq = (Integer.parseInt(cpu0Freq) / 1000);
                                    } catch (NumberFormatException e) {
                                    }
                                    try {
                                        intCpu1Freq = (Integer.parseInt(cpu1Freq) / 1000);
                                    } catch (NumberFormatException e) {
                                    }
                                    try {
                                        intCpu2Freq = (Integer.parseInt(cpu2Freq) / 1000);
                                    } catch (NumberFormatException e) {
                                    }
                                    try {
                                        intCpu3Freq = (Integer.parseInt(cpu3Freq) / 1000);
                                    } catch (NumberFormatException e) {
                                    }
                                    // Writes the widest row whose core online file exists, testing
                                    // from cpu3 down. Each row therefore has as many core columns
                                    // as a header built from the same files.
                                    if (cpu3.exists())
                                        modificar.write(res + tiempo + "\t"
                                                + TEMPERATURA + "\t\t\t"
                                                + cpuUsage + "\t\t\t\t\t"
                                                + cpu0Stat + "\t\t" + intCpu0Freq
                                                + "MHz\t\t\t\t" + cpu1Stat
                                                + "\t\t" + intCpu1Freq
                                                + "MHz\t\t\t\t" + cpu2Stat
                                                + "\t\t" + intCpu2Freq
                                                + "MHz\t\t\t\t" + cpu3Stat
                                                + "\t\t" + intCpu3Freq
                                                + "MHz\n");
                                    else if (cpu2.exists())
                                        modificar.write(res + tiempo + "\t"
                                                + TEMPERATURA + "\t\t\t"
                                                + cpuUsage + "\t\t\t\t\t"
                                                + cpu0Stat + "\t\t" + intCpu0Freq
                                                + "MHz\t\t\t\t" + cpu1Stat
                                                + "\t\t" + intCpu1Freq
                                                + "MHz\t\t\t\t" + cpu2Stat
                                                + "\t\t" + intCpu2Freq + "MHz\n");
                                    else if (cpu1.exists())
                                        modificar.write(res + tiempo + "\t"
                                                + TEMPERATURA + "\t\t\t"
                                                + cpuUsage + "\t\t\t\t\t"
                                                + cpu0Stat + "\t\t" + intCpu0Freq
                                                + "MHz\t\t\t\t" + cpu1Stat
                                                + "\t\t" + intCpu1Freq + "MHz\n");
                                    else if (cpu0.exists())
                                        modificar.write(res + tiempo + "\t"
                                                + TEMPERATURA + "\t\t\t"
                                                + cpuUsage + "\t\t\t\t\t"
                                                + cpu0Stat + "\t\t" + intCpu0Freq
                                                + "MHz\n");
                                    modificar.flush();
                                    modificar.close();
                                } catch (IOException ioe) {
                                    Log.e("SU.ROOT.TOOLS", " Couldn't write the log.", ioe);
                                }
                            } else {
                                // Writes a temperature-only row; this mode adds nothing to the
                                // static sample lists.
                                try {
                                    FileWriter modificar = new FileWriter(file);
                                    modificar.write(res + tiempo + "\t"
                                            + TEMPERATURA + "\n");
                                    modificar.flush();
                                    modificar.close();
                                } catch (IOException ioe) {
                                    Log.e("SU.ROOT.TOOLS", " Couldn't write the log.", ioe);
                                }
                            }

                        }
                        // The interval is read again on every tick, so a changed preference takes
                        // effect at the next sleep. Its default of 0 makes ticks follow each other
                        // with no pause beyond the file work.
                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        int refreshRate = settings.getInt("refreshRate", 0);
                        Thread.sleep(refreshRate);

                    }

                } catch (InterruptedException e) {
                    // An interrupt during the refresh sleep leaves the loop and ends the thread,
                    // while cancelar stays unchanged.
                    Log.e("SU.ROOT.TOOLS",
                            "Couldn't sleep for 2 secs for Temperature refresh",
                            e);
                    e.printStackTrace();
                }
            }

        });
        // Started only when the liveness check above passes; logThread keeps the reference for
        // that check on later start calls.
        logThread.start();
        return;
    }
}
