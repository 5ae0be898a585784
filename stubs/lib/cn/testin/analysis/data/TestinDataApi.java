// Stand-in for Testin's TestinDataApi: no data is collected here.
package cn.testin.analysis.data;

import android.content.Context;

public class TestinDataApi {
    public static void init(Context context, String appKey, TestinDataConfig config) {
    }
}
