package com.weldario.mark.model.entity;

public class JsonDataInfo implements java.io.Serializable {
}
