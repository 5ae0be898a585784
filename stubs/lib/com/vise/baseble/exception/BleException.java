// Stand-in for ViseBle's BleException: why a connection or GATT operation failed.
package com.vise.baseble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
