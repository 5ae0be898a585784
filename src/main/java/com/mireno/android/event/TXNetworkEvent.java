package com.mireno.android.event;

/**
 * The result of one TXHttpUtil request, broadcast on EventBus. With statusCode 200 a non-empty
 * response is always an org.json.JSONObject.
 */
public class TXNetworkEvent {

    /** HTTP status; 0 when no response came, -1 for a 200 whose body is not a JSON object. */
    public int statusCode;
    public Object response;
    public String requestTag;
    public String message;

    public TXNetworkEvent(int statusCode, Object response, String requestTag, String message) {
        this.statusCode = statusCode;
        this.response = response;
        this.requestTag = requestTag;
        this.message = message;
    }
}
