/*
 * Runs an already-built Room read query against the database of a CredentialsDao_Impl and maps the
 * first row of the result into a StoredCredentials, or returns null when no row comes back. The
 * caller chooses the SQL and its bindings. Each call closes its own cursor but leaves the query
 * open, so call can run more than once on the same query.
 */
package com.jallevan.offcollect.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.jallevan.offcollect.data.model.StoredCredentials;

import java.util.concurrent.Callable;

class ActiveCredentialsQueryCallable implements Callable {
    private final CredentialsDao_Impl dao;
    private final RoomSQLiteQuery statement;

    ActiveCredentialsQueryCallable(CredentialsDao_Impl dao, RoomSQLiteQuery statement) {
        this.dao = dao;
        this.statement = statement;
    }

    @Override
    public Object call() {
        Cursor cursor = DBUtil.query(dao.__db, statement, false, null);
        try {
            // Every index is looked up by column name before any row is read, so a result missing
            // one of these nine columns throws here instead of producing half-filled credentials.
            int idxU = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            int idxP = CursorUtil.getColumnIndexOrThrow(cursor, "encrypted_password");
            int idxAI = CursorUtil.getColumnIndexOrThrow(cursor, "agent_id");
            int idxAN = CursorUtil.getColumnIndexOrThrow(cursor, "agent_name");
            int idxOI = CursorUtil.getColumnIndexOrThrow(cursor, "org_id");
            int idxON = CursorUtil.getColumnIndexOrThrow(cursor, "org_name");
            int idxOC = CursorUtil.getColumnIndexOrThrow(cursor, "org_code");
            int idxLL = CursorUtil.getColumnIndexOrThrow(cursor, "last_online_login");
            int idxIA = CursorUtil.getColumnIndexOrThrow(cursor, "is_active");
            // Only the first row is read, and any further rows the query returns are ignored.
            if (cursor.moveToFirst()) {
                String username = cursor.isNull(idxU) ? null : cursor.getString(idxU);
                String encryptedPassword = cursor.isNull(idxP) ? null : cursor.getString(idxP);
                String agentId = cursor.isNull(idxAI) ? null : cursor.getString(idxAI);
                String agentName = cursor.isNull(idxAN) ? null : cursor.getString(idxAN);
                String orgId = cursor.isNull(idxOI) ? null : cursor.getString(idxOI);
                String orgName = cursor.isNull(idxON) ? null : cursor.getString(idxON);
                String orgCode = cursor.isNull(idxOC) ? null : cursor.getString(idxOC);
                long lastOnlineLogin = cursor.getLong(idxLL);
                // is_active is stored as an integer: 1 gives true, 0 gives false, and any other
                // nonzero value also counts as true.
                boolean isActive = cursor.getInt(idxIA) != 0;
                return new StoredCredentials(username, encryptedPassword, agentId, agentName, orgId, orgName, orgCode, lastOnlineLogin, isActive);
            }
            return null;
        } finally { cursor.close(); }
    }

    // The query is reused across calls and released only when this callable is collected.
    @Override
    protected void finalize() { statement.release(); }
}
