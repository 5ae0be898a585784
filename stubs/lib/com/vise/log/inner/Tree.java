// Stand-in for ViseLog's Tree: one place log lines go to.
package com.vise.log.inner;

public abstract class Tree {
    public abstract void log(int priority, String tag, String message);
}
