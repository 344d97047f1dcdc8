/*
 * Holds a single data type name, empty by default, as listed under a calendar date.
 */
package com.weldario.mark.model.entity;

public class DataTypeInfo {

    public String type="";

    public DataTypeInfo(){

    }
}
