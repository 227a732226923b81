/*
 * Replaces two calls of the stock ShadowActivityManager, per-pid memory lookup and background
 * kills, with lookups and records in static collections that the tests fill and read. The
 * concurrent collections let worker threads of the code under test write while the test thread
 * reads. waitFor bridges those threads and the paused main looper.
 */
package corp.octa.ramcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Gives each pid the memory that a phone would report, and records every package whose
 * background processes are killed (Robolectric's own shadow keeps the last one only). Custom
 * shadows get no reset between tests: each test class clears both.
 */
@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {
    public static final Map<Integer, Debug.MemoryInfo> MEMORY = new ConcurrentHashMap<>();
    public static final List<String> KILLED = new CopyOnWriteArrayList<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            // A pid missing from MEMORY gives a null entry.
            infos[i] = MEMORY.get(pids[i]);
        }
        return infos;
    }

    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        KILLED.add(packageName);
    }

    /**
     * The values are PSS in KB; only these three fields are set.
     */
    public static Debug.MemoryInfo pss(int dalvik, int nativePss, int other) {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        info.dalvikPss = dalvik;
        info.nativePss = nativePss;
        info.otherPss = other;
        return info;
    }

    /** Runs the main looper until the work of background threads is done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, then it returns without failing; the caller's
        // assertions catch a timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs callbacks posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
