package com.weldario.mark.model.entity;

/**
 * selection box sent by the mark page's javascript (read with Gson):
 * the css pixel rectangle of the selected text and whether it is already highlighted ("1")
 */
public class MarkMenuInfo {

    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public String highlight = "";
}
