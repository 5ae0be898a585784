/*
 * Collects the register, log-in, verification-code and password-change fields into the map
 * inherited from RequestFactory. Each setter writes one snake_case key. A null string is dropped
 * by put, so an unset field is simply absent from the request rather than sent empty.
 */
package com.lanrenor.fit.factory;

/** Register, log in (user_type 3 = third-party open id), verification code, password change. */
public class LoginRequestFactory extends RequestFactory {

    public void setUserType(int userType) {
        // The int goes out as its decimal text. Once this is called the key is always present,
        // because that text is never null.
        put("user_type", String.valueOf(userType));
    }

    public void setUserHead(String userHead) {
        put("user_head", userHead);
    }

    public void setUserName(String userName) {
        put("user_name", userName);
    }

    public void setAreaCode(String areaCode) {
        put("area_code", areaCode);
    }

    public void setUserPassword(String userPassword) {
        put("user_password", userPassword);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public void setVerifCode(String verifCode) {
        put("verif_code", verifCode);
    }
}
