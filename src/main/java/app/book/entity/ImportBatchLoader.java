/*
 * Runs one query against the import_batches columns and maps the first row into a
 * BatchImportEntity, or returns null when there are no rows. The caller supplies the database
 * holder and a prepared RoomSQLiteQuery, and both branches use them in the same way. The kind
 * value decides who releases that query. With 0, call() releases it once the cursor is closed.
 * With 1, finalize() releases it instead, which lets call() run again on the same statement. The
 * columns read here are the ones that SchemaMigration creates for import_batches: its step 4
 * creates the table and step 12 adds the two linking columns.
 */
package app.book.entity;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

import java.util.concurrent.Callable;

/**
 * A Callable, so it can be handed to an executor or a coroutine bridge. Its result is a nullable
 * BatchImportEntity typed as Object.
 */
public final class ImportBatchLoader implements Callable {
    // 0: the statement is released right after the query; otherwise it is released on finalize.
    public final int kind;

    /**
     * Supplies the database that DBUtil.query runs against.
     */
    public final ImportDaos holder;

    /**
     * The prepared query with its arguments already bound. Every call() reuses this same object.
     */
    public final RoomSQLiteQuery statement;

    public ImportBatchLoader(final ImportDaos holder, final RoomSQLiteQuery statement, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.statement = statement;
    }

    /**
     * Both branches map rows in the same way. They differ only in whether the statement is
     * released in the finally block.
     */
    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                // The false means the result is not copied into a detached cursor, and the null
                // means no cancellation signal. The cursor therefore has to be closed by this
                // method.
                final Cursor _cursor = DBUtil.query(this.holder.database, this.statement, false, null);
                try {
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order in the query's SELECT list.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfWorkId = CursorUtil.getColumnIndex(_cursor, "workId");
                    final int _cursorIndexOfMode = CursorUtil.getColumnIndex(_cursor, "mode");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
                    final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndex(_cursor, "totalCount");
                    final int _cursorIndexOfProcessedCount = CursorUtil.getColumnIndex(_cursor, "processedCount");
                    final int _cursorIndexOfFailedCount = CursorUtil.getColumnIndex(_cursor, "failedCount");
                    final int _cursorIndexOfLinkingProcessed = CursorUtil.getColumnIndex(_cursor, "linkingProcessed");
                    final int _cursorIndexOfLinkingTotal = CursorUtil.getColumnIndex(_cursor, "linkingTotal");
                    final int _cursorIndexOfChunkSize = CursorUtil.getColumnIndex(_cursor, "chunkSize");
                    final int _cursorIndexOfPayloadPath = CursorUtil.getColumnIndex(_cursor, "payloadPath");
                    final int _cursorIndexOfLastProcessedIndex = CursorUtil.getColumnIndex(_cursor, "lastProcessedIndex");
                    final int _cursorIndexOfLastError = CursorUtil.getColumnIndex(_cursor, "lastError");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfFinishedAt = CursorUtil.getColumnIndex(_cursor, "finishedAt");
                    // Stays null if the cursor is empty. Callers must therefore treat a missing
                    // batch as null rather than as an exception.
                    BatchImportEntity _result = null;
                    // Only the first row is read. If a query matches several batches, the extra
                    // rows are ignored.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpWorkId;
                        // workId is nullable in the table, so SQL NULL is kept as a Java null
                        // rather than read as a string.
                        if (_cursor.isNull(_cursorIndexOfWorkId)) {
                            _tmpWorkId = null;
                        } else {
                            _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId);
                        }
                        final String _tmpMode;
                        // mode, status and payloadPath are NOT NULL in the table, so they are read
                        // without an isNull check.
                        _tmpMode = _cursor.getString(_cursorIndexOfMode);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final int _tmpTotalCount;
                        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
                        final int _tmpProcessedCount;
                        _tmpProcessedCount = _cursor.getInt(_cursorIndexOfProcessedCount);
                        final int _tmpFailedCount;
                        _tmpFailedCount = _cursor.getInt(_cursorIndexOfFailedCount);
                        final int _tmpLinkingProcessed;
                        _tmpLinkingProcessed = _cursor.getInt(_cursorIndexOfLinkingProcessed);
                        final int _tmpLinkingTotal;
                        _tmpLinkingTotal = _cursor.getInt(_cursorIndexOfLinkingTotal);
                        final int _tmpChunkSize;
                        _tmpChunkSize = _cursor.getInt(_cursorIndexOfChunkSize);
                        final String _tmpPayloadPath;
                        _tmpPayloadPath = _cursor.getString(_cursorIndexOfPayloadPath);
                        final int _tmpLastProcessedIndex;
                        _tmpLastProcessedIndex = _cursor.getInt(_cursorIndexOfLastProcessedIndex);
                        final String _tmpLastError;
                        // lastError is nullable and is checked the same way as workId.
                        if (_cursor.isNull(_cursorIndexOfLastError)) {
                            _tmpLastError = null;
                        } else {
                            _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
                        }
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        // finishedAt is a boxed Long, so an unfinished batch (SQL NULL) stays
                        // distinct from a timestamp of 0.
                        final Long _tmpFinishedAt;
                        if (_cursor.isNull(_cursorIndexOfFinishedAt)) {
                            _tmpFinishedAt = null;
                        } else {
                            _tmpFinishedAt = _cursor.getLong(_cursorIndexOfFinishedAt);
                        }
                        // The arguments are positional. If a field is added to BatchImportEntity,
                        // or its order changes, this call and the one in the other branch must
                        // both be updated.
                        _result = new BatchImportEntity(_tmpId, _tmpWorkId, _tmpMode, _tmpStatus, _tmpTotalCount, _tmpProcessedCount, _tmpFailedCount, _tmpLinkingProcessed, _tmpLinkingTotal, _tmpChunkSize, _tmpPayloadPath, _tmpLastProcessedIndex, _tmpLastError, _tmpCreatedAt, _tmpUpdatedAt, _tmpFinishedAt);
                    }
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on both the success path and the exception path.
                    return _result;
                } finally {
                    // The cursor is closed before the statement is released, so the statement is
                    // not handed back while a cursor still reads from it.
                    _cursor.close();
                    // Once released, the RoomSQLiteQuery can be reused elsewhere. This loader must
                    // not be called a second time after this point.
                    statement.release();
                }
            }
            // Any kind other than 0 reaches this branch. Here the statement stays held after the
            // query, so the same loader can be called repeatedly.
            default: {
                final Cursor _cursor = DBUtil.query(this.holder.database, this.statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
                    final int _cursorIndexOfWorkId = CursorUtil.getColumnIndex(_cursor, "workId");
                    final int _cursorIndexOfMode = CursorUtil.getColumnIndex(_cursor, "mode");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
                    final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndex(_cursor, "totalCount");
                    final int _cursorIndexOfProcessedCount = CursorUtil.getColumnIndex(_cursor, "processedCount");
                    final int _cursorIndexOfFailedCount = CursorUtil.getColumnIndex(_cursor, "failedCount");
                    final int _cursorIndexOfLinkingProcessed = CursorUtil.getColumnIndex(_cursor, "linkingProcessed");
                    final int _cursorIndexOfLinkingTotal = CursorUtil.getColumnIndex(_cursor, "linkingTotal");
                    final int _cursorIndexOfChunkSize = CursorUtil.getColumnIndex(_cursor, "chunkSize");
                    final int _cursorIndexOfPayloadPath = CursorUtil.getColumnIndex(_cursor, "payloadPath");
                    final int _cursorIndexOfLastProcessedIndex = CursorUtil.getColumnIndex(_cursor, "lastProcessedIndex");
                    final int _cursorIndexOfLastError = CursorUtil.getColumnIndex(_cursor, "lastError");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndex(_cursor, "createdAt");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndex(_cursor, "updatedAt");
                    final int _cursorIndexOfFinishedAt = CursorUtil.getColumnIndex(_cursor, "finishedAt");
                    BatchImportEntity _result = null;
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpWorkId;
                        if (_cursor.isNull(_cursorIndexOfWorkId)) {
                            _tmpWorkId = null;
                        } else {
                            _tmpWorkId = _cursor.getString(_cursorIndexOfWorkId);
                        }
                        final String _tmpMode;
                        _tmpMode = _cursor.getString(_cursorIndexOfMode);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        final int _tmpTotalCount;
                        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
                        final int _tmpProcessedCount;
                        _tmpProcessedCount = _cursor.getInt(_cursorIndexOfProcessedCount);
                        final int _tmpFailedCount;
                        _tmpFailedCount = _cursor.getInt(_cursorIndexOfFailedCount);
                        final int _tmpLinkingProcessed;
                        _tmpLinkingProcessed = _cursor.getInt(_cursorIndexOfLinkingProcessed);
                        final int _tmpLinkingTotal;
                        _tmpLinkingTotal = _cursor.getInt(_cursorIndexOfLinkingTotal);
                        final int _tmpChunkSize;
                        _tmpChunkSize = _cursor.getInt(_cursorIndexOfChunkSize);
                        final String _tmpPayloadPath;
                        _tmpPayloadPath = _cursor.getString(_cursorIndexOfPayloadPath);
                        final int _tmpLastProcessedIndex;
                        _tmpLastProcessedIndex = _cursor.getInt(_cursorIndexOfLastProcessedIndex);
                        final String _tmpLastError;
                        if (_cursor.isNull(_cursorIndexOfLastError)) {
                            _tmpLastError = null;
                        } else {
                            _tmpLastError = _cursor.getString(_cursorIndexOfLastError);
                        }
                        final long _tmpCreatedAt;
                        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        final long _tmpUpdatedAt;
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        final Long _tmpFinishedAt;
                        if (_cursor.isNull(_cursorIndexOfFinishedAt)) {
                            _tmpFinishedAt = null;
                        } else {
                            _tmpFinishedAt = _cursor.getLong(_cursorIndexOfFinishedAt);
                        }
                        _result = new BatchImportEntity(_tmpId, _tmpWorkId, _tmpMode, _tmpStatus, _tmpTotalCount, _tmpProcessedCount, _tmpFailedCount, _tmpLinkingProcessed, _tmpLinkingTotal, _tmpChunkSize, _tmpPayloadPath, _tmpLastProcessedIndex, _tmpLastError, _tmpCreatedAt, _tmpUpdatedAt, _tmpFinishedAt);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The statement outlives the call.
                    _cursor.close();
                }
            }
        }
    }

    /**
     * Releases the retained statement when the loader is garbage-collected. It does so only for
     * kind 1.
     */
    @Override
    public void finalize() throws Throwable {
        switch (this.kind) {
            case 1: {
                // This is paired with the default branch of call(), which never releases the
                // statement itself.
                this.statement.release();
                break;
            }
            // Kinds other than 1 release nothing here and defer to Object.finalize.
            default: {
                super.finalize();
                break;
            }
        }
    }
}
