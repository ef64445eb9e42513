/*
 * Implements ILogCollect with methods that do nothing. It serves as the fallback when the log
 * plugin cannot be loaded, so callers need no special case.
 */
package com.sohu.android.plugin.log.collector.api;

public class LogCollectEmpty implements ILogCollect {
    @Override
    public void initLog(int type) {
    }

    @Override
    public void saveLogNow() {
    }

    @Override
    public void addLog(int type, String logStr) {
    }

    @Override
    public void addLogAndPostNow(int type, String logStr) {
    }
}
