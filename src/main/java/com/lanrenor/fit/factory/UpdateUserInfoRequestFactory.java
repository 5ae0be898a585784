package com.lanrenor.fit.factory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanrenor.fit.model.UserInfoBean;

import java.io.File;
import java.util.Map;

/** Profile edit (optype 1, every field of the user object) and avatar upload (user_pic). */
public class UpdateUserInfoRequestFactory extends RequestFactory {

    public void setOptype(int optype) {
        put("optype", String.valueOf(optype));
    }

    /** Each set field of the user object under its own name; user_code stays setUserCode's. */
    public void setUserInfo(UserInfoBean userInfo) {
        for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(userInfo.data).getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("user_code") && e.getValue().isJsonPrimitive()) put(e.getKey(), e.getValue().getAsString());
        }
    }

    public void setUserPic(File userPic) {
        putFile("user_pic", userPic);
    }
}
