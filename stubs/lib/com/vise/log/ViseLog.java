// Stand-in for ViseLog: messages go to every planted Tree while logging is allowed.
package com.vise.log;

import android.util.Log;

import com.vise.log.config.LogConfig;
import com.vise.log.inner.Tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViseLog {
    private static final LogConfig config = new LogConfig();
    private static final List<Tree> trees = new CopyOnWriteArrayList<>();

    public static LogConfig getLogConfig() {
        return config;
    }

    public static void plant(Tree tree) {
        trees.add(tree);
    }

    /** msg is a String.format pattern when args are given. */
    public static void i(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private static void log(int priority, String msg, Object... args) {
        if (!config.isAllowLog()) return;
        String text = args.length > 0 ? String.format(msg, args) : msg;
        for (Tree tree : trees) tree.log(priority, "ViseLog", text);
    }
}
