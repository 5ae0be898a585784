/*
 * Response bean that adds a current xinlv value together with its maximum and minimum.
 */
package com.lanrenor.fit.model;

public class XinlvBean extends BaseBean {

    public int xinlv;
    public int xinlvMax;//最大心率
    public int xinlvMin;//最小心率
}
