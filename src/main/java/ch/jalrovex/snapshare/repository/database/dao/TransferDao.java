/*
 * ORMLite access to Transfer rows keyed by a String public key, with two list reads split on the
 * active column and one lookup by key. The list reads log failures and fall back to an empty list,
 * so callers see a failed query the same way as a query that found no rows.
 */
package ch.jalrovex.snapshare.repository.database.dao;

import android.util.Log;

import ch.jalrovex.snapshare.model.database.Transfer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TransferDao extends RuntimeExceptionDao<Transfer, String> {

    private static final String TAG = TransferDao.class.getSimpleName();

    public TransferDao(Dao<Transfer, String> dao) {
        super(dao);
    }

    /**
     * Returns transfers whose active column is true; an SQLException is reported to Crashlytics
     * and Logcat and yields an empty list.
     */
    public List<Transfer> read() {
        try {
            QueryBuilder<Transfer, String> queryBuilder = queryBuilder();
            Where<Transfer, String> where = queryBuilder.where();
            where.eq("active", true);
            return query(queryBuilder.prepare());
        } catch (SQLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.getClass().getSimpleName(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Soft-deleted transfers are the rows with active set to false; unlike read(), this catches
     * any Exception and turns it into an empty list.
     */
    public List<Transfer> readSoftDeleted() {
        try {
            QueryBuilder<Transfer, String> queryBuilder = queryBuilder();
            Where<Transfer, String> where = queryBuilder.where();
            where.eq("active", false);
            return query(queryBuilder.prepare());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, e.getClass().getSimpleName(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Looks up by primary key; ORMLite's queryForId returns null when no row has that key.
     */
    public Transfer read(String publicKey) {
        return queryForId(publicKey);
    }
}
