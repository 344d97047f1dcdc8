package com.weldario.mark.model.entity;

public class TemplateConfigInfo implements java.io.Serializable {
}
