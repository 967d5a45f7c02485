package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * The reading-session statements, picked by kind: 0 deletes a book's sessions, 1 closes a session
 * with its end time, summary title and summary, 2 deletes one session.
 */
public final class SharedSqlStatement extends SharedSQLiteStatement {
    public final int kind;

    public SharedSqlStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "DELETE FROM reading_sessions WHERE bookId = ?";
            case 1:
                return "UPDATE reading_sessions SET endTime = ?, summaryTitle = ?, summary = ? WHERE id = ?";
            default:
                return "DELETE FROM reading_sessions WHERE id = ?";
        }
    }
}
