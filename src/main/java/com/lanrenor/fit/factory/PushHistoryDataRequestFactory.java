package com.lanrenor.fit.factory;

import java.io.File;

/** Watch history upload: a file part holding the JSON array of HistoryData records. */
public class PushHistoryDataRequestFactory extends RequestFactory {

    public void setHistoryData(File historyData) {
        putFile("history_data", historyData);
    }
}
