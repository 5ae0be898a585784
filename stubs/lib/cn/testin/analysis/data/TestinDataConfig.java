// Stand-in for Testin's TestinDataConfig: accepts the collection settings (nothing is collected).
package cn.testin.analysis.data;

public class TestinDataConfig {
    /**
     * The flag is ignored and the same config comes back, so chained calls store no setting here.
     */
    public TestinDataConfig openShake(boolean on) {
        return this;
    }

    public TestinDataConfig collectCrash(boolean on) {
        return this;
    }

    public TestinDataConfig collectANR(boolean on) {
        return this;
    }

    public TestinDataConfig collectLogCat(boolean on) {
        return this;
    }

    public TestinDataConfig setScreenshot(boolean on) {
        return this;
    }

    public TestinDataConfig collectLocation(boolean on) {
        return this;
    }

    public TestinDataConfig collectUserSteps(boolean on) {
        return this;
    }
}
