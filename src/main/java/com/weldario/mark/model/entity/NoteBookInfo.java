package com.weldario.mark.model.entity;

public class NoteBookInfo implements java.io.Serializable {
}
