package com.weldario.mark.model.entity;

public class UserInfo implements java.io.Serializable {
}
