/*
 * Estimates how much memory running processes use and turns byte counts into short labels for
 * display. One shared instance holds the ActivityManager taken from the first Context given to
 * getInstance. calculateMemoryUsage asks that ActivityManager for one process's PSS figures, and
 * formatFileSize scales a byte string to a labelled unit.
 */
package com.gardatix.speed.booster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import java.util.List;

public class MemoryFreedPredication {
    private static MemoryFreedPredication INSTANCE;
    private ActivityManager activityManager;

    /**
     * Later calls return the cached instance and ignore their context argument.
     */
    public static MemoryFreedPredication getInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        INSTANCE = new MemoryFreedPredication(context);
        return INSTANCE;
    }

    private MemoryFreedPredication(Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * The array has one slot for each running process. When a name is given, the slots of
     * processes with other names stay 0, so the result can hold zeros.
     */
    private int[] getPids(String processName) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = this.activityManager.getRunningAppProcesses();
        int[] pids = new int[runningAppProcesses.size()];
        if (TextUtils.isEmpty(processName)) {
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                pids[i] = runningAppProcesses.get(i).pid;
            }
        } else {
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                if (runningAppProcesses.get(i).processName.equalsIgnoreCase(processName)) {
                    pids[i] = runningAppProcesses.get(i).pid;
                }
            }
        }
        return pids;
    }

    /**
     * Adds Dalvik, native and other PSS, which Android reports in kilobytes, then multiplies by
     * 1024 to give bytes.
     */
    public int calculateMemoryUsage(int pid) {
        int total = 0;
        for (Debug.MemoryInfo memoryInfo : this.activityManager.getProcessMemoryInfo(new int[]{pid})) {
            total += memoryInfo.dalvikPss + memoryInfo.nativePss + memoryInfo.otherPss;
        }
        return 1024 * total;
    }

    /**
     * For example, 1536 is divided once to 1.5 and gives 1.5 KB, and 5000000 is divided twice to
     * about 4.77 MB. Any value below 1024 gives 1 KB.
     */
    public static String formatFileSize(String size) {
        String[] units = new String[]{"B", "KB", "MB", "GB"};
        int i = 0;
        double value = Double.parseDouble(size);
        if (value < 1024.0d) {
            return String.format("%s %s", 1, units[1]);
        }
        // Stop at the largest unit instead of running past the end of the array
        while (value >= 1024.0d) {
            if (i + 1 >= units.length) {
                break;
            }
            value /= 1024.0d;
            i++;
        }
        return String.format("%s %s", Math.round(value * 100.0d) / 100.0d, units[i]);
    }
}
