/*
 * Upload payload that pairs a user_code with a list of HistoryData records, which starts empty.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class HistoryPostData {
    public String user_code;
    public ArrayList<HistoryData> dataList = new ArrayList<>();
}
