package com.weldario.mark.model.entity;

public class ThemeInfo implements java.io.Serializable {
}
