/*
 * Response bean adding device version, hardware version and watch id strings, each defaulting to
 * empty.
 */
package com.lanrenor.fit.model;

public class CmdResultBean extends BaseBean {

    public String dev_version = "";
    public String hard_version = "";
    public String watch_id = "";
}
