/*
 * Room queries on the events table: lookup by row id or importId, all events by start time,
 * REPLACE insert, and delete by id.
 */
package net.cynefen.caldav.interfaces;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import net.cynefen.caldav.entity.Event;

import java.util.List;

@Dao
public interface EventsDao {
    @Query("SELECT * FROM events WHERE id = :id")
    Event getEventWithId(long id);

    @Query("SELECT * FROM events WHERE importId = :importId")
    Event getEventWithImportId(String importId);

    @Query("SELECT * FROM events ORDER BY startTS")
    List<Event> getAllEvents();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOrUpdate(Event event);

    @Query("DELETE FROM events WHERE id = :id")
    void deleteEvent(long id);

    /**
     * Removes the events of one source whose importId is not in the list, keeping only those still
     * named.
     */
    @Query("DELETE FROM events WHERE source = :source AND importId NOT IN (:importIds)")
    void deleteEventsNotIn(String source, List<String> importIds);
}
