/*
 * Writes a StoredCredentials over the existing row with the same username inside one transaction,
 * on behalf of CredentialsDao_Impl.updateCredentials.
 */
package com.jallevan.offcollect.data.dao;

import com.jallevan.offcollect.data.model.StoredCredentials;

import java.util.concurrent.Callable;

import kotlin.Unit;

class UpdateCredentialsCallable implements Callable {
    private final CredentialsDao_Impl dao;
    private final StoredCredentials credentials;

    UpdateCredentialsCallable(CredentialsDao_Impl dao, StoredCredentials credentials) {
        this.dao = dao;
        this.credentials = credentials;
    }

    @Override
    public Object call() {
        dao.__db.beginTransaction();
        try {
            // handle returns the number of rows changed, which is discarded here, so a change of
            // zero rows still commits and returns normally.
            dao.__updateAdapterOfStoredCredentials.handle(credentials);
            dao.__db.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.__db.endTransaction();
        }
    }
}
