/*
 * Receives the start and the result of RAMBooster.startClean.
 */
package com.gardatix.speed.booster.interfaces;

public interface CleanListener {
    void onStarted();

    /**
     * Called on the main thread with the free and total RAM in bytes after the clean.
     */
    void onFinished(long availableRam, long totalRam);
}
