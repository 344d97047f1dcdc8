package com.weldario.mark.model.entity;

public class UserTagInfo implements java.io.Serializable {
}
