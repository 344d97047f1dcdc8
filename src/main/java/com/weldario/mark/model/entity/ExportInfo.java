/*
 * Plain holder of a record's id, export path and text content.
 */
package com.weldario.mark.model.entity;

/**
 * Export note Object
 * **/
public class ExportInfo{

    public String dataId = "";
    public String exportPath = "";
     public String textContent = "";
    public ExportInfo(){

    }
}
