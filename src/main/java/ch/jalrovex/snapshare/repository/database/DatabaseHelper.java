/*
 * Builds and upgrades the app's SQLite database from SQL scripts in the assets folder, through
 * OrmLite's open helper. A fresh install runs the base schema and then every migration script from
 * version 2 through the current version. An upgrade runs only the scripts above the old version.
 * Each script is split at blank lines and run one statement at a time, and read or SQL errors are
 * printed rather than rethrown.
 */
package ch.jalrovex.snapshare.repository.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.io.ByteStreams;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "data.db";

    /**
     * The first version with its own migration script; onCreate replays the scripts from here so
     * that new installs end up like upgraded ones.
     */
    private static final int MIGRATION_TRACKING_STARTED_VERSION = 2;
    /**
     * Raising this makes the framework call onUpgrade, which then needs a version_N_migration.sql
     * asset for each new N.
     */
    private static final int DATABASE_VERSION = 3;
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            executeSql(database, "database/schema.sql");
            executeMigrationScripts(database, MIGRATION_TRACKING_STARTED_VERSION, DATABASE_VERSION);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void executeSql(SQLiteDatabase database, String filePath) throws SQLException {

        try (InputStream fileInputStream = context.getAssets().open(filePath)) {
            // Decodes the bytes with the platform default charset.
            String content = new String(ByteStreams.toByteArray(fileInputStream));

            // split into sql statements separated by blank lines
            String[] sqlStatements = content.split("\n\n");
            // One piece means no LF blank lines were found, so the file is split again on Windows
            // CRLF line endings.
            if (sqlStatements.length == 1) {
                sqlStatements = content.split("\r\n\r\n");
            }

            // execute each statement, skipping comment blocks
            for (String sql : sqlStatements) {
                // A chunk that starts with -- is skipped whole, including any statement that
                // follows the comment in that same chunk.
                if (!sql.startsWith("--")) {
                    database.execSQL(sql);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void executeMigrationScripts(SQLiteDatabase database, int fromVersion, int toVersion)
            throws SQLException {

        // Both ends are inclusive: going from 2 to 3 runs the version_2 and then the version_3
        // scripts.
        for (int version = fromVersion; version <= toVersion; version++) {
            executeSql(database, ("database/version_" + version
                                  + "_migration.sql"));
        }

    }

    @Override
    public void onUpgrade(
            SQLiteDatabase database,
            ConnectionSource connectionSource,
            int oldVersion,
            int newVersion) {

        try {
            // Example: an upgrade from old 2 to new 3 runs only version_3_migration.sql, since the
            // version 2 script already ran.
            executeMigrationScripts(database, oldVersion + 1, newVersion);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }
}
