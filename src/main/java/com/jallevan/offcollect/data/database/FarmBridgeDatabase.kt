/*
 * Defines the Room database that holds seven entity tables and hands out one DAO per table group.
 * getDatabase lazily builds a single process-wide instance behind double-checked locking, so every
 * caller shares one connection pool. Upgrades run through a chain of one-step migrations from
 * version 9 up to 20, which create or alter tables and drop unused ones. Any install with no
 * migration path is wiped and rebuilt. Converters is registered for the whole database, so
 * BoundingBox and LatLng-list fields are stored as TEXT.
 */
package com.jallevan.offcollect.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.jallevan.offcollect.data.dao.AgentDao
import com.jallevan.offcollect.data.dao.CredentialsDao
import com.jallevan.offcollect.data.dao.EnvironmentalZoneDao
import com.jallevan.offcollect.data.dao.FormDao
import com.jallevan.offcollect.data.dao.SessionDao
import com.jallevan.offcollect.data.dao.SurveyResponseDao
import com.jallevan.offcollect.data.model.Agent
import com.jallevan.offcollect.data.model.EnvironmentalZone
import com.jallevan.offcollect.data.model.FormEntity
import com.jallevan.offcollect.data.model.Session
import com.jallevan.offcollect.data.model.StoredCredentials
import com.jallevan.offcollect.data.model.SurveyResponse
import com.jallevan.offcollect.data.notifications.NotificationDao
import com.jallevan.offcollect.data.notifications.NotificationEntity

/**
 * The version must equal the end of the last migration in getDatabase. Raising it without a
 * matching Migration makes the destructive fallback wipe existing data on upgrade.
 */
@Database(
    entities = [
        Session::class,
        StoredCredentials::class,
        Agent::class,
        NotificationEntity::class,
        FormEntity::class,
        SurveyResponse::class,
        EnvironmentalZone::class
    ],
    version = 20,
    exportSchema = true
)
/**
 * Applies Converters to every entity and DAO in this database.
 */
@TypeConverters(Converters::class)
abstract class FarmBridgeDatabase : RoomDatabase() {

    abstract fun sessionDao(): SessionDao
    abstract fun credentialsDao(): CredentialsDao
    abstract fun agentDao(): AgentDao
    abstract fun notificationDao(): NotificationDao
    abstract fun formDao(): FormDao
    abstract fun surveyResponseDao(): SurveyResponseDao
    abstract fun environmentalZoneDao(): EnvironmentalZoneDao

    companion object {
        /**
         * Volatile makes the write from the locked block visible to threads doing the unlocked
         * first read in getDatabase.
         */
        @Volatile
        private var INSTANCE: FarmBridgeDatabase? = null

        /**
         * Each Migration covers one version step, and Room chains them, so a device on version 9
         * runs all eleven in order to reach 20.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new column is nullable, so existing rows get NULL and no default is needed.
                database.execSQL("ALTER TABLE fields ADD COLUMN crops TEXT")
            }
        }

        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE fields ADD COLUMN polygon_image_path TEXT")
            }
        }

        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates the columns the zone DAO filters and sorts on. The defaults for
                // is_active, priority_level and the coordinate columns apply only to rows inserted
                // without those values.
                database.execSQL("""
                    CREATE TABLE environmental_zones (
                        zone_id TEXT PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        category TEXT NOT NULL,
                        description TEXT NOT NULL,
                        coordinates TEXT NOT NULL,
                        bounding_box TEXT NOT NULL,
                        area_hectares REAL NOT NULL,
                        last_updated INTEGER NOT NULL,
                        data_source TEXT NOT NULL,
                        is_active INTEGER NOT NULL DEFAULT 1,
                        priority_level INTEGER NOT NULL DEFAULT 1,
                        center_lat REAL NOT NULL DEFAULT 0.0,
                        center_lng REAL NOT NULL DEFAULT 0.0,
                        north REAL NOT NULL DEFAULT 0.0,
                        south REAL NOT NULL DEFAULT 0.0,
                        east REAL NOT NULL DEFAULT 0.0,
                        west REAL NOT NULL DEFAULT 0.0
                    )
                """)
            }
        }

        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF NOT EXISTS lets this step succeed on a database that already has a
                // notifications table.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS notifications (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        title TEXT NOT NULL,
                        body TEXT NOT NULL,
                        type TEXT NOT NULL,
                        source TEXT NOT NULL,
                        payloadId TEXT,
                        createdAt INTEGER NOT NULL,
                        read INTEGER NOT NULL
                    )
                    """)
            }
        }


        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // active holds 0 or 1 as an INTEGER, matching the active = 1 filter in FormDao.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS forms (
                        id INTEGER PRIMARY KEY NOT NULL,
                        name TEXT NOT NULL,
                        description TEXT,
                        formType TEXT,
                        schemaJson TEXT NOT NULL,
                        version INTEGER NOT NULL,
                        active INTEGER NOT NULL,
                        updatedAt TEXT,
                        syncedAt INTEGER
                    )
                    """
                )
            }
        }

        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // isSynced is NOT NULL with no default, so every insert must set it, and the DAO
                // filters it as 0 or 1.
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS survey_responses (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        formId INTEGER NOT NULL,
                        formName TEXT NOT NULL,
                        agentId TEXT,
                        answersJson TEXT NOT NULL,
                        createdAt INTEGER NOT NULL,
                        updatedAt INTEGER NOT NULL,
                        isSynced INTEGER NOT NULL,
                        syncError TEXT
                    )
                    """
                )
            }
        }

        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 12→13 created the notifications table as "notifications", while the entity and
                // NotificationDao use the table name NotificationEntity.
                database.execSQL("ALTER TABLE notifications RENAME TO NotificationEntity")
            }
        }

        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // All four org columns are nullable, so existing session and credential rows stay
                // valid with NULL values.
                database.execSQL("ALTER TABLE sessions ADD COLUMN org_id TEXT")
                database.execSQL("ALTER TABLE sessions ADD COLUMN org_code TEXT")
                database.execSQL("ALTER TABLE stored_credentials ADD COLUMN org_id TEXT")
                database.execSQL("ALTER TABLE stored_credentials ADD COLUMN org_code TEXT")
            }
        }

        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing responses get NULL for agentUsername.
                database.execSQL("ALTER TABLE survey_responses ADD COLUMN agentUsername TEXT")
            }
        }

        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite needs a DEFAULT when adding a NOT NULL column to a table that has rows,
                // so existing sessions start at 0.
                database.execSQL("ALTER TABLE sessions ADD COLUMN server_survey_count INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // IF EXISTS keeps this step from failing on databases that never had these tables.
                database.execSQL("DROP TABLE IF EXISTS weather_data")
                database.execSQL("DROP TABLE IF EXISTS weather_forecasts")
                database.execSQL("DROP TABLE IF EXISTS weather_cache")
            }
        }

        fun getDatabase(context: Context): FarmBridgeDatabase {
            // The fast path returns the cached instance without locking, so only the first callers
            // contend for the lock.
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built the instance while this one waited for the lock
                INSTANCE ?: run {
                    // Using applicationContext keeps the singleton from holding the Activity or
                    // Service that called first. fallbackToDestructiveMigration makes Room drop
                    // and recreate every table when no migration path exists, for example from a
                    // version below 9, and the stored data is lost.
                    val db = Room.databaseBuilder(
                        context.applicationContext,
                        FarmBridgeDatabase::class.java,
                        "farmbridge_database"
                    )
                        .addMigrations(
                            MIGRATION_9_10,
                            MIGRATION_10_11,
                            MIGRATION_11_12,
                            MIGRATION_12_13,
                            MIGRATION_13_14,
                            MIGRATION_14_15,
                            MIGRATION_15_16,
                            MIGRATION_16_17,
                            MIGRATION_17_18,
                            MIGRATION_18_19,
                            MIGRATION_19_20
                        )
                        .fallbackToDestructiveMigration()
                        .build()
                    // The instance is published only after build() returns, so other threads never
                    // see a half-built database.
                    INSTANCE = db
                    db
                }
            }
        }
    }
}
