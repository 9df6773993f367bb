/*
 * Deletes every row from stored_credentials inside one transaction, using the DAO's shared delete
 * statement; CredentialsDao_Impl.deleteAllCredentials hands it to Room to run.
 */
package com.jallevan.offcollect.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

class DeleteAllCredentialsCallable implements Callable {
    private final CredentialsDao_Impl dao;

    DeleteAllCredentialsCallable(CredentialsDao_Impl dao) {
        this.dao = dao;
    }

    @Override
    public Object call() {
        // The statement is released in the outer finally, so it is returned even if the delete or
        // the commit throws.
        SupportSQLiteStatement stmt = dao.__preparedStmtOfDeleteAllCredentials.acquire();
        try {
            dao.__db.beginTransaction();
            try { stmt.executeUpdateDelete(); dao.__db.setTransactionSuccessful(); return Unit.INSTANCE; }
            finally { dao.__db.endTransaction(); }
        } finally { dao.__preparedStmtOfDeleteAllCredentials.release(stmt); }
    }
}
