package net.cynefen.caldav.databases;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import net.cynefen.caldav.entity.Event;
import net.cynefen.caldav.entity.EventType;
import net.cynefen.caldav.interfaces.EventTypesDao;
import net.cynefen.caldav.interfaces.EventsDao;

/**
 * The local events database: events and their calendars (event types). It holds what the sync
 * fetches again, so a new version starts it empty.
 */
@Database(entities = {Event.class, EventType.class}, version = 2, exportSchema = false)
public abstract class EventsDatabase extends RoomDatabase {
    private static EventsDatabase sInstance;

    public abstract EventsDao EventsDao();

    public abstract EventTypesDao EventTypesDao();

    public static synchronized EventsDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = Room.databaseBuilder(context.getApplicationContext(), EventsDatabase.class, "events.db")
                    .allowMainThreadQueries().fallbackToDestructiveMigration().build();
        }
        return sInstance;
    }
}
