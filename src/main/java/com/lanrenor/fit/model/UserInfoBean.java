/*
 * Response bean for user profile data, and data is created along with the bean, so it is not null
 * unless reassigned. Most UserInfo fields default to "0" or empty, and birthday defaults to
 * 1997-01-01. bind_code, cal, spacing, head_img and user_code stay null until set.
 */
package com.lanrenor.fit.model;

public class UserInfoBean extends BaseBean {

    public UserInfo data = new UserInfo();

    public class UserInfo {
        public String bind_code;
        public String user_name = "";
        public String sex = "0";
        public String age = "0";
        public String tall = "0";
        public String weight = "0";

        public String cal;
        public String spacing;
        public String plan = "0";
        public String birthday = "1997-01-01";
        public String nick_name = "";
        public String head_img;

        public String user_code ;
        public String bushu = "0";
        public String distance = "0";
        public String days = "0";
    }
}
