/*
 * Room database base class holding schema migrations to version 3 from versions 1 and 2. Both
 * migrations run the same statements in the same order: for the activities table and then the
 * events table, each builds a table with the version-3 layout, copies the matching columns across
 * by name, drops the old table and renames the copy into its place.
 */
package com.bravovio.tcclick.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

public abstract class TCClickDatabase extends RoomDatabase {

    /**
     * Moves activities and events to version 3, each by copying into a temporary table, dropping the
     * old table and renaming the copy.
     */
    private static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        // Statements run in order on the database being upgraded; a failing statement throws and
        // the ones after it do not run.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //change activities
            database.execSQL("CREATE TABLE IF NOT EXISTS `activities_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`activity` TEXT, " +
                    "`start_at` INTEGER NOT NULL, " +
                    "`end_at` INTEGER NOT NULL)");
            // If a row breaks a constraint of the new layout, such as a null start_at, the insert
            // aborts with an exception and the drop and rename below never run, so the old table
            // stays.
            database.execSQL("INSERT OR ABORT INTO activities_tmp (id,activity,start_at,end_at) " +
                    "SELECT id,activity,start_at,end_at FROM activities");
            // The old table must go first to free the name activities for the rename.
            database.execSQL("DROP TABLE activities");
            database.execSQL("ALTER TABLE activities_tmp RENAME TO activities");
            //change events
            database.execSQL("CREATE TABLE IF NOT EXISTS `events_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`param` TEXT, " +
                    "`value` TEXT, " +
                    "`version` TEXT, " +
                    "`created_at` INTEGER NOT NULL)");
            // Copying id keeps every row's key; with AUTOINCREMENT, rows added later get keys
            // above the largest copied id.
            database.execSQL("INSERT OR ABORT INTO events_tmp (id,name,param,value,version,created_at) " +
                    "SELECT id,name,param,value,version,created_at FROM events");
            // Same drop-then-rename order as for activities, so events ends up under its old name.
            database.execSQL("DROP TABLE events");
            database.execSQL("ALTER TABLE events_tmp RENAME TO events");
        }
    };

    /**
     * Runs the very same statements as MIGRATION_1_3, so a version-2 database ends with the
     * identical version-3 layout.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            //change activities
            database.execSQL("CREATE TABLE IF NOT EXISTS `activities_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`activity` TEXT, " +
                    "`start_at` INTEGER NOT NULL, " +
                    "`end_at` INTEGER NOT NULL)");
            database.execSQL("INSERT OR ABORT INTO activities_tmp (id,activity,start_at,end_at) " +
                    "SELECT id,activity,start_at,end_at FROM activities");
            database.execSQL("DROP TABLE activities");
            database.execSQL("ALTER TABLE activities_tmp RENAME TO activities");
            //change events
            database.execSQL("CREATE TABLE IF NOT EXISTS `events_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`param` TEXT, " +
                    "`value` TEXT, " +
                    "`version` TEXT, " +
                    "`created_at` INTEGER NOT NULL)");
            database.execSQL("INSERT OR ABORT INTO events_tmp (id,name,param,value,version,created_at) " +
                    "SELECT id,name,param,value,version,created_at FROM events");
            database.execSQL("DROP TABLE events");
            database.execSQL("ALTER TABLE events_tmp RENAME TO events");
        }
    };
}
