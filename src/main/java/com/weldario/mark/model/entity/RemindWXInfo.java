/*
 * Plain serializable holder of a reminder status, time and bind flag.
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

public class RemindWXInfo implements Serializable {

	public String remindstatus ="";
	public String remindtime ="";
	public boolean bind;
}
