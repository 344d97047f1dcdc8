package com.weldario.mark.model.entity;

public class MarkDataInfo implements java.io.Serializable {
}
