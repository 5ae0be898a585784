/*
 * Holds two in-memory lists of HistoryData records, both created empty rather than left null.
 */
package com.lanrenor.fit.model;

import java.util.ArrayList;

public class CacheHistoryData {


    public ArrayList<HistoryData> historyListData = new ArrayList<>();

    public ArrayList<HistoryData> historyXinlvListData = new ArrayList<>();
}
