/*
 * Stand-in for androidx.room:room-rxjava3's EmptyResultSetException (not served on Maven
 * Central): what a Single query that found no row ends with.
 */
package androidx.room.rxjava3;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
