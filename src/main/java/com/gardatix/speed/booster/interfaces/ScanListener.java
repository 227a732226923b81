/*
 * Receives the start and result of RAMBooster.startScan: RAM figures and the kept processes with
 * their sizes.
 */
package com.gardatix.speed.booster.interfaces;

import com.gardatix.speed.booster.utils.ProcessInfo;

import java.util.List;

public interface ScanListener {
    void onStarted();

    /**
     * Called on the main thread with the free and total RAM in bytes and the processes found.
     */
    void onFinished(long availableRam, long totalRam, List<ProcessInfo> processes);
}
