// Stand-in for ViseLog's LogConfig: whether logging is on.
package com.vise.log.config;

public class LogConfig {
    private boolean allowLog;

    public LogConfig configAllowLog(boolean allowLog) {
        this.allowLog = allowLog;
        return this;
    }

    public boolean isAllowLog() {
        return allowLog;
    }
}
