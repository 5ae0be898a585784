/*
 * Plain holder for one notification packet, with hite_type, op_type, item_type, pack_id, endpack
 * and contents, each defaulting to zero or empty.
 */
package com.lanrenor.fit.model;

public class NotifyData {
    public String hite_type  = "0";
    public String op_type  = "0";
    public int item_type  = 0;
    public int pack_id  = 0;
    public int endpack  = 0;
    public String contents  = "";

}
