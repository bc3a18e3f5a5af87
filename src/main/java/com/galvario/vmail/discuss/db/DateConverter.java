/*
 * Converts between java.sql.Date and epoch-millisecond longs so Room can store date fields as
 * integers.
 */
package com.galvario.vmail.discuss.db;

import androidx.room.TypeConverter;

import java.sql.Date;

public class DateConverter {

    @TypeConverter
    public Date revertDate(long timestamp) {
        return new Date(timestamp);
    }

    @TypeConverter
    public long converterDate(Date date) {
        return date.getTime();
    }
}
