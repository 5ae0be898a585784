/*
 * Serializable base for server response beans, holding status, code, msg and the paging fields
 * hasnext and lastid that every subclass inherits.
 */
package com.lanrenor.fit.model;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public int status;
    public int code;
    public String msg = "";
    public int hasnext = 0;
    public String lastid = "";

}
