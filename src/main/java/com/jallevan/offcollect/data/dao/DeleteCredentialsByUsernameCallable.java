/*
 * Deletes the stored_credentials rows whose username equals the given one, inside one transaction,
 * through the DAO's shared statement; CredentialsDao_Impl.deleteCredentialsByUsername schedules it
 * with Room.
 */
package com.jallevan.offcollect.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class DeleteCredentialsByUsernameCallable implements Callable {
    private final CredentialsDao_Impl dao;
    private final String username;

    DeleteCredentialsByUsernameCallable(CredentialsDao_Impl dao, String username) {
        this.dao = dao;
        this.username = username;
    }

    @Override
    public Object call() {
        SupportSQLiteStatement stmt = dao.__preparedStmtOfDeleteCredentialsByUsername.acquire();
        int argIndex = 1;
        // A null username is bound as NULL, which username = ? never matches, so nothing is
        // deleted; an unknown name likewise completes without error.
        if (username == null) stmt.bindNull(argIndex); else stmt.bindString(argIndex, username);
        try {
            dao.__db.beginTransaction();
            try { stmt.executeUpdateDelete(); dao.__db.setTransactionSuccessful(); return Unit.INSTANCE; }
            finally { dao.__db.endTransaction(); }
        } finally { dao.__preparedStmtOfDeleteCredentialsByUsername.release(stmt); }
    }
}
