/*
 * Groups data types under a date string and sorts entries by that string character by character.
 */
package com.weldario.mark.model.entity;

import java.util.ArrayList;

public class CalendarInfo  implements Comparable<CalendarInfo>{
    public String date="";
    public ArrayList<DataTypeInfo> dataTypeInfoList=new ArrayList<DataTypeInfo>();

    @Override
    public int compareTo(CalendarInfo another) {
        // The comparison is lexicographic: zero-padded dates sort in time order, but "10" sorts
        // before "9". A null date throws.
        return date.compareTo(another.date);
    }
}
