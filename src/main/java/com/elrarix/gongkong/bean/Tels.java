/*
 * Holds two phone-number strings, each null until set, behind plain accessors.
 */
package com.elrarix.gongkong.bean;

/**
 * 电话
 *
 */
public class Tels {

	/**
	 * Both numbers are independent and optional; nothing here checks format or requires either to
	 * be set.
	 */
	private String tel0;
	private String tel1;
	public String getTel0() {
		return tel0;
	}
	public void setTel0(String tel0) {
		this.tel0 = tel0;
	}
	public String getTel1() {
		return tel1;
	}
	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}
	
	
}
