/*
 * Robolectric tests of RAMBooster, backed by ShadowPhoneActivityManager. The first installs a user
 * app and a flagged system app, fakes three running processes with set PSS figures and fixed RAM
 * totals, then runs a scan and a clean in order. Every listener call is recorded into events, and
 * every kill into KILLED. waitFor pumps the main looper until the worker's posted onFinished has
 * run, so the scan is over before startClean reads its result. The second test checks
 * MemoryFreedPredication.formatFileSize on byte counts given as strings.
 */
package com.gardatix.speed.booster;

import static corp.octa.ramcleaner.ShadowPhoneActivityManager.KILLED;
import static corp.octa.ramcleaner.ShadowPhoneActivityManager.MEMORY;
import static corp.octa.ramcleaner.ShadowPhoneActivityManager.pss;
import static corp.octa.ramcleaner.ShadowPhoneActivityManager.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gardatix.speed.booster.interfaces.CleanListener;
import com.gardatix.speed.booster.interfaces.ScanListener;
import com.gardatix.speed.booster.utils.MemoryFreedPredication;
import com.gardatix.speed.booster.utils.ProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RAMBoosterTest {
    /**
     * Listener calls in arrival order; the final assert compares the whole sequence, so both the
     * content and the order of the callbacks matter.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void scanWithoutSystemAppsMeasuresTheOthersAndCleanKillsThem() throws Exception {
        // KILLED is static and keeps entries from earlier tests, so it is emptied first.
        KILLED.clear();
        Application app = RuntimeEnvironment.getApplication();
        for (String name : Arrays.asList("com.example.game", "com.android.systemapp")) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Only com.android names get FLAG_SYSTEM, so the scan without system apps drops the
            // second package.
            info.applicationInfo.flags = name.startsWith("com.android") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 11, null),
                new ActivityManager.RunningAppProcessInfo("com.example.game", 12, null),
                new ActivityManager.RunningAppProcessInfo("com.android.systemapp", 13, null)));
        // Pid 11 is this app and 13 the system app; both are filtered out before measuring, so
        // their sizes never appear in events.
        MEMORY.put(11, pss(1, 1, 1));
        // PSS in KB: 2000 + 3000 + 1000 = 6000 KB, and 6000 × 1024 gives the expected 6144000
        // bytes.
        MEMORY.put(12, pss(2000, 3000, 1000));
        MEMORY.put(13, pss(1, 1, 1));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Nothing in the shadow changes these on a kill, so both the scan and the clean report
        // 300/1000.
        memoryInfo.availMem = 300;
        memoryInfo.totalMem = 1000;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);

        RAMBooster booster = new RAMBooster(app);
        booster.setScanListener(new ScanListener() {
            @Override
            public void onStarted() {
                events.add("scan started");
            }

            @Override
            public void onFinished(long availableRam, long totalRam, List<ProcessInfo> processes) {
                for (ProcessInfo process : processes) {
                    events.add(process.getProcessName() + " " + process.getMemory());
                }
                events.add("scan finished " + availableRam + "/" + totalRam);
            }
        });
        booster.setCleanListener(new CleanListener() {
            @Override
            public void onStarted() {
                events.add("clean started");
            }

            @Override
            public void onFinished(long availableRam, long totalRam) {
                events.add("clean finished " + availableRam + "/" + totalRam);
            }
        });

        booster.startScan(false);
        // Returns once onFinished has run on the main looper; a clean started earlier would read
        // the empty initial list and kill nothing.
        waitFor(() -> events.contains("scan finished 300/1000"));
        booster.startClean();
        waitFor(() -> events.contains("clean finished 300/1000"));

        // (2000 + 3000 + 1000) KB of the game alone; this app and the system app are left out.
        assertEquals(Arrays.asList("scan started", "com.example.game 6144000", "scan finished 300/1000",
                "clean started", "clean finished 300/1000"), events);
        // Only the game is killed, because startClean kills exactly the list of the last scan.
        assertEquals(Collections.singletonList("com.example.game"), KILLED);
    }

    @Test
    public void formatFileSizeRoundsToTheLargestUnitUpToGigabytes() {
        // 1023 bytes is shown as 1 KB with no decimal.
        assertEquals("1 KB", MemoryFreedPredication.formatFileSize("1023"));
        // 1572864 = 1.5 × 1024 × 1024 bytes.
        assertEquals("1.5 MB", MemoryFreedPredication.formatFileSize("1572864"));
        // 2199023255552 = 2048 × 1024 × 1024 × 1024 bytes: past 1024 GB the unit stays GB.
        assertEquals("2048.0 GB", MemoryFreedPredication.formatFileSize("2199023255552"));
    }
}
