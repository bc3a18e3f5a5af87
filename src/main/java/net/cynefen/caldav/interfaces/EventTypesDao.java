/*
 * Reads all calendars in id order and stores one, replacing any row with the same id.
 */
package net.cynefen.caldav.interfaces;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import net.cynefen.caldav.entity.EventType;

import java.util.List;

@Dao
public interface EventTypesDao {
    @Query("SELECT * FROM event_types ORDER BY id")
    List<EventType> getEventTypes();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrUpdate(EventType eventType);
}
