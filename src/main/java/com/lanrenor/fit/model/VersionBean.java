/*
 * Response bean whose Version holds is_allow, download_url, is_force, no and desc, all as strings.
 */
package com.lanrenor.fit.model;

public class VersionBean extends BaseBean {

    public Version data;

    public class Version {
        public String is_allow;
        public String download_url;
        public String is_force ;
        public String no;
        public String desc ;

    }
}
