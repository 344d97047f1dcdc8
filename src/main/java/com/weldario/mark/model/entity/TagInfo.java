package com.weldario.mark.model.entity;

public class TagInfo implements java.io.Serializable {
}
