/*
 * Plain holder for a countersign with its creation time, expiry text and status code.
 */
package com.weldario.mark.model.entity;

public class Countersign {
	public String countersign;
	public long createtime;
	public String expiretime;
	public int status;
}
