/*
 * Plain holder of display strings: msg, watchtime, bushu, elec_rate, cal85 and distance.
 */
package com.lanrenor.fit.model;

public class WatchDisplayInfo {

    public String msg;
    public String watchtime;
    public String bushu;//步数
    public String elec_rate;//电量
    public String cal85;

    public String distance;
}
