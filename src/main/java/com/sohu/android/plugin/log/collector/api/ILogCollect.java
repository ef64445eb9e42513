/*
 * The int type argument picks a kind of log; this interface gives its values no meaning.
 */
package com.sohu.android.plugin.log.collector.api;

/**
 * What the log plugin (com.sohu.news.log) offers; LogCollectEmpty stands in where it can't load.
 */
public interface ILogCollect {
    void initLog(int type);

    void saveLogNow();

    void addLog(int type, String logStr);

    void addLogAndPostNow(int type, String logStr);
}
