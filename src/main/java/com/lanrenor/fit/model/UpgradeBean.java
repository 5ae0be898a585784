/*
 * Response bean that adds nothing to BaseBean and carries only the inherited fields.
 */
package com.lanrenor.fit.model;

public class UpgradeBean extends BaseBean {

}
