/*
 * startScan walks the running app processes on a worker thread, keeps those that pass the filters,
 * measures each by pid through MemoryFreedPredication, and stores the result in scannedProcesses.
 * startClean later reads that field and kills each stored package in the background. Both start
 * methods call their listener's onStarted at once on the caller's thread, then post onFinished
 * with fresh ActivityManager memory figures to the main looper. Each listener must be set before
 * its start call, since neither is checked for null.
 */
package com.gardatix.speed.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.gardatix.speed.booster.interfaces.CleanListener;
import com.gardatix.speed.booster.interfaces.ScanListener;
import com.gardatix.speed.booster.utils.MemoryFreedPredication;
import com.gardatix.speed.booster.utils.ProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the running app processes and the RAM that each holds, and cleans them by killing the
 * background processes of what the last scan found. The work runs on a thread of its own; the
 * listeners are called on the main thread.
 */
public class RAMBooster {
    private Context context;
    private ActivityManager activityManager;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScanListener scanListener;
    private CleanListener cleanListener;
    /**
     * Replaced whole by each finished scan and never edited here; it starts empty, so a clean
     * before any finished scan kills nothing.
     */
    private List<ProcessInfo> scannedProcesses = new ArrayList<>();

    public RAMBooster(Context context) {
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setCleanListener(CleanListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    /**
     * Finds the running processes but this app's own; system apps' ones only when withSystemApps.
     */
    public void startScan(final boolean withSystemApps) {
        scanListener.onStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ProcessInfo> processes = new ArrayList<>();
                MemoryFreedPredication predication = MemoryFreedPredication.getInstance(context);
                for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                    // A process whose name is not an installed package, such as one with a colon
                    // suffix, counts as a system app and is dropped unless withSystemApps is true.
                    if (!process.processName.equals(context.getPackageName())
                            && (withSystemApps || !isSystemApp(process.processName))) {
                        // Only kept processes are measured, and the size comes back in bytes: a
                        // pid with 6000 KB of PSS gives 6144000 in the tests.
                        processes.add(new ProcessInfo(process.processName, predication.calculateMemoryUsage(process.pid)));
                    }
                }
                // Set before onFinished is posted, so a clean started from that callback kills
                // what this scan found.
                scannedProcesses = processes;
                final ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // processes is the very list stored in scannedProcesses, so a listener
                        // that changes it also changes what the next clean kills.
                        scanListener.onFinished(memoryInfo.availMem, memoryInfo.totalMem, processes);
                    }
                });
            }
        }).start();
    }

    public void startClean() {
        cleanListener.onStarted();
        // Read once on the caller's thread, so a scan that finishes during the clean does not
        // change which packages are killed.
        final List<ProcessInfo> processes = scannedProcesses;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ProcessInfo process : processes) {
                    // The process name is passed as the package name, unchanged.
                    activityManager.killBackgroundProcesses(process.getProcessName());
                }
                final ActivityManager.MemoryInfo memoryInfo = getMemoryInfo();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanListener.onFinished(memoryInfo.availMem, memoryInfo.totalMem);
                    }
                });
            }
        }).start();
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * A process whose package is not installed belongs to the system.
     */
    private boolean isSystemApp(String packageName) {
        try {
            // Flags 0 asks for no extra data; only the FLAG_SYSTEM bit is read.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
