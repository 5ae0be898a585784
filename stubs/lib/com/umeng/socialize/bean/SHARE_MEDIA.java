// Stand-in for Umeng's SHARE_MEDIA: the sign-in platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    FACEBOOK, WEIXIN, INSTAGRAM, WHATSAPP
}
