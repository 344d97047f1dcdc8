package com.weldario.mark.model.entity;

public class PictureDataInfo implements java.io.Serializable {
}
