/*
 * A process name and size set only by the constructor; RAMBooster.startScan builds these, and
 * startClean passes each name to killBackgroundProcesses.
 */
package com.gardatix.speed.booster.utils;

/**
 * A running process found by the scan and the RAM that it holds, in bytes.
 */
public class ProcessInfo {
    private String processName;
    private long memory;

    public ProcessInfo(String processName, long memory) {
        this.processName = processName;
        this.memory = memory;
    }

    public String getProcessName() {
        return processName;
    }

    public long getMemory() {
        return memory;
    }
}
