/*
 * Holds the app's storage folders and server endpoint URLs as static strings, each fixed once when
 * the class first loads. The folders sit under one app folder on external storage. Each endpoint
 * is the server base plus a fixed path. The server base comes from a system property with a local
 * default, and the weather host falls back to that same base when its own property is unset.
 */
package com.lanrenor.fit;

import android.os.Environment;

/**
 * Storage folders and back-end endpoints. The server and weather addresses are settings (system
 * properties "lanrenor.server" and "lanrenor.weather"), read when this class loads.
 */
public class Constants {

    /**
     * Every folder ends in a slash so callers can append a file name directly, as Update2Activity
     * does with UPDATE_DIR.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lanrenor/";
    public static final String IMAGE_DIR = APP_DIR + "image/";
    public static final String CACHE_DIR = APP_DIR + "cache/";
    public static final String CRASH_DIR = APP_DIR + "crash/";
    public static final String UPDATE_DIR = APP_DIR + "update/";
    public static final String LOG_DIR = APP_DIR + "log/";

    /**
     * DfuService returns this from isDebug. As a compile-time constant it can only change with a
     * rebuild.
     */
    public static final boolean DBG_ENV = false;

    /**
     * Both properties are read only once. Each URL below is concatenated at class load, so setting
     * a property later changes nothing.
     */
    private static final String SERVER = System.getProperty("lanrenor.server", "http://127.0.0.1:8080");
    public static final String WEATHER_HOST = System.getProperty("lanrenor.weather", SERVER);

    /**
     * Endpoints carry no query string; the request factories append theirs through
     * getUrlWithQueryString, as AboutActivity and LoginActivity do.
     */
    public static final String URL_REGISTER = SERVER + "/user/register";
    public static final String URL_LOGIN = SERVER + "/user/login";
    public static final String URL_SEND_CODE = SERVER + "/user/send_code";
    public static final String URL_SEND_CODE_EMAIL = SERVER + "/user/send_code_email";
    public static final String URL_CHANGE_PWD = SERVER + "/user/change_pwd";
    public static final String URL_USER_INFO = SERVER + "/user/info";
    public static final String URL_USER_INFO_EDIT = SERVER + "/user/edit";
    public static final String URL_UPDATE_PIC = SERVER + "/user/pic";
    public static final String URL_FEED_BACK = SERVER + "/feedback";
    public static final String URL_GET_VERSION = SERVER + "/version";
    public static final String URL_UPDATE_WATCH_DATA = SERVER + "/data/upload";
    public static final String URL_GET_TODAY_DATA = SERVER + "/data/today";
    public static final String URL_GET_FIRST_PAGE_DATA = SERVER + "/data/timeline";
    public static final String URL_GET_SPORT_DATA = SERVER + "/data/sport";
    public static final String URL_GET_SLEEP_DATA = SERVER + "/data/sleep";
    public static final String URL_GET_HEART_DATA = SERVER + "/data/heart";
    public static final String URL_ALAM_LIST = SERVER + "/alarm/list";
    public static final String URL_ALAM_ADD = SERVER + "/alarm/add";
    public static final String URL_ALAM_EDIT = SERVER + "/alarm/edit";
    public static final String URL_ALAM_DEL = SERVER + "/alarm/delete";
    /**
     * Settings come in pairs: the plain path fetches a setting and the "/save" path stores it. The
     * heart-rate pair below uses the same split.
     */
    public static final String URL_GET_REMIND_SETTING = SERVER + "/setting/sedentary";
    public static final String URL_REMIND_SETTING = SERVER + "/setting/sedentary/save";
    public static final String URL_GET_HEARTSET_SETTING = SERVER + "/setting/heart";
    public static final String URL_HEARTSET_SETTING = SERVER + "/setting/heart/save";
}
