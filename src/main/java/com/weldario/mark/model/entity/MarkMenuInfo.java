package com.weldario.mark.model.entity;

public class MarkMenuInfo implements java.io.Serializable {
}
