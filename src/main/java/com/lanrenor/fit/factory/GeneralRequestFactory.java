package com.lanrenor.fit.factory;

/** Queries: user info (optype 2), alarm list (optype 4), timeline pages, version (devtype). */
public class GeneralRequestFactory extends RequestFactory {

    public void setOptype(int optype) {
        put("optype", String.valueOf(optype));
    }

    public void setPageflag(int pageflag) {
        put("pageflag", String.valueOf(pageflag));
    }

    public void setLastId(String lastId) {
        put("lastid", lastId);
    }

    public void setDevtype(int devtype) {
        put("devtype", String.valueOf(devtype));
    }
}
