package com.weldario.mark.model.entity;

public class TemplateInfo implements java.io.Serializable {
}
