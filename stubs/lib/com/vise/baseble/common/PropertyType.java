// Stand-in for ViseBle's PropertyType: what a bound channel is used for.
package com.vise.baseble.common;

public enum PropertyType {
    PROPERTY_WRITE, PROPERTY_NOTIFY, PROPERTY_INDICATE
}
