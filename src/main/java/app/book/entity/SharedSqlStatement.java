package app.book.entity;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * The reading-session statements, picked by kind: 0 closes a session with its end time, summary
 * title and summary, 1 deletes a book's sessions, 2 deletes one session.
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
                return "UPDATE reading_sessions SET endTime = ?, summaryTitle = ?, summary = ? WHERE id = ?";
            case 1:
                return "DELETE FROM reading_sessions WHERE bookId = ?";
            default:
                return "DELETE FROM reading_sessions WHERE id = ?";
        }
    }
}
