/*
 * Room database implementation for schema version 3 with two tables, activities and events.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates or drops the tables, records an
 * identity hash, forwards create and open events to registered callbacks, and after a migration
 * compares each table's real layout with the expected one. The invalidation tracker watches both
 * tables, and clearAllTables empties them in one transaction.
 */
package com.bravovio.tcclick.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class TCClickDatabase_Impl extends TCClickDatabase {
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version 3 here must equal the target of the migrations; the hash passed after the
        // delegate is compared with the one stored in room_master_table to notice a schema that
        // differs.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase database) {
                // Removes both tables when the existing schema is discarded instead of migrated,
                // after which createAllTables builds them again.
                database.execSQL("DROP TABLE IF EXISTS `activities`");
                database.execSQL("DROP TABLE IF EXISTS `events`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity` TEXT, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `param` TEXT, `value` TEXT, `version` TEXT, `created_at` INTEGER NOT NULL)");
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The master table holds a single row with id 42; INSERT OR REPLACE overwrites it
                // so it always carries this schema's hash.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f66aeab46019c19ddd84bae87713ed0c\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase database) {
                // The open database is stored and invalidation tracking set up before any
                // callback's onOpen runs.
                TCClickDatabase_Impl.this.mDatabase = database;
                TCClickDatabase_Impl.this.internalInitInvalidationTracker(database);
                // Callbacks run in the order they were registered; a null list means none were
                // added.
                if (TCClickDatabase_Impl.this.mCallbacks != null) {
                    int size = TCClickDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        TCClickDatabase_Impl.this.mCallbacks.get(i).onOpen(database);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase database) {
                if (TCClickDatabase_Impl.this.mCallbacks != null) {
                    int size = TCClickDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        TCClickDatabase_Impl.this.mCallbacks.get(i).onCreate(database);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase database) {
                // Each expected column gives name, type, NOT NULL flag and primary-key position,
                // which is 1 for id and 0 for every other column.
                HashMap<String, TableInfo.Column> activitiesColumns = new HashMap<>(4);
                activitiesColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                activitiesColumns.put("activity", new TableInfo.Column("activity", "TEXT", false, 0));
                activitiesColumns.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0));
                activitiesColumns.put("end_at", new TableInfo.Column("end_at", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> activitiesForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> activitiesIndices = new HashSet<>(0);
                TableInfo activitiesExpected = new TableInfo("activities", activitiesColumns, activitiesForeignKeys, activitiesIndices);
                // read takes the columns, foreign keys and indices actually in the database;
                // equals compares all of them, so an extra, missing or retyped column, or any
                // index, fails the check.
                TableInfo activitiesFound = TableInfo.read(database, "activities");
                // A mismatch throws, so opening the database fails rather than going on with a
                // table layout the code does not expect.
                if (!activitiesExpected.equals(activitiesFound)) {
                    throw new IllegalStateException("Migration didn't properly handle activities(com.bravovio.tcclick.db.entity.ActivityRecord).\n Expected:\n" + activitiesExpected
                            + "\n Found:\n" + activitiesFound);
                }
                HashMap<String, TableInfo.Column> eventsColumns = new HashMap<>(6);
                eventsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                eventsColumns.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                eventsColumns.put("param", new TableInfo.Column("param", "TEXT", false, 0));
                eventsColumns.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                eventsColumns.put("version", new TableInfo.Column("version", "TEXT", false, 0));
                eventsColumns.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> eventsForeignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> eventsIndices = new HashSet<>(0);
                TableInfo eventsExpected = new TableInfo("events", eventsColumns, eventsForeignKeys, eventsIndices);
                // Same check for events, with six expected columns.
                TableInfo eventsFound = TableInfo.read(database, "events");
                if (!eventsExpected.equals(eventsFound)) {
                    throw new IllegalStateException("Migration didn't properly handle events(com.bravovio.tcclick.db.entity.EventRecord).\n Expected:\n" + eventsExpected
                            + "\n Found:\n" + eventsFound);
                }
            }
        }, "f66aeab46019c19ddd84bae87713ed0c");
        // The RoomOpenHelper becomes the SQLite helper's callback, so its delegate methods run
        // when the database file is created, upgraded or opened.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only changes to these two tables are reported to observers.
        return new InvalidationTracker(this, "activities", "events");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread rejects a call from the main thread unless main-thread queries were
        // allowed for this database.
        super.assertNotMainThread();
        SupportSQLiteDatabase database = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction: if either throws, endTransaction runs without
            // setTransactionSuccessful and rolls back, so neither table is left half-cleared.
            super.beginTransaction();
            database.execSQL("DELETE FROM `activities`");
            database.execSQL("DELETE FROM `events`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }
}
