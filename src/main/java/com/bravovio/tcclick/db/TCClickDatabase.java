package com.bravovio.tcclick.db;

import android.arch.b.b.f;

public abstract class TCClickDatabase extends f {

    /**
     * Moves activities to version 3 by copying into a temporary table, dropping the old table and
     * renaming the copy.
     */
    private static final android.arch.b.b.a.a_2 MIGRATION_1_3 = new android.arch.b.b.a.a_2(1, 3) {
        @Override
        public void a(android.arch.b.a.b_2 database) {
            //change activities
            database.c("CREATE TABLE IF NOT EXISTS `activities_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`activity` TEXT, " +
                    "`start_at` INTEGER NOT NULL, " +
                    "`end_at` INTEGER NOT NULL)");
            // INSERT OR ABORT stops the statement on a conflicting row instead of skipping or
            // replacing it, so ids are copied unchanged.
            database.c("INSERT OR ABORT INTO activities_tmp (id,activity,start_at,end_at) " +
                    "SELECT id,activity,start_at,end_at FROM activities");
            // The drop must come after the copy and before the rename, because the rename fails
            // while a table named activities still exists.
            database.c("DROP TABLE activities");
            database.c("ALTER TABLE activities_tmp RENAME TO activities");
            //change events
            database.c("CREATE TABLE IF NOT EXISTS `events_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`param` TEXT, " +
                    "`value` TEXT, " +
                    "`version` TEXT, " +
                    "`created_at` INTEGER NOT NULL)");
        }
    };

    /**
     * Rebuilds both tables the same way. The column lists must stay identical to those
     * TCClickDatabase_Impl creates and checks, or the check rejects the migrated tables.
     */
    private static final android.arch.b.b.a.a_2 MIGRATION_2_3 = new android.arch.b.b.a.a_2(2, 3) {
        @Override
        public void a(android.arch.b.a.b_2 database) {
            //change activities
            database.c("CREATE TABLE IF NOT EXISTS `activities_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`activity` TEXT, " +
                    "`start_at` INTEGER NOT NULL, " +
                    "`end_at` INTEGER NOT NULL)");
            database.c("INSERT OR ABORT INTO activities_tmp (id,activity,start_at,end_at) " +
                    "SELECT id,activity,start_at,end_at FROM activities");
            database.c("DROP TABLE activities");
            database.c("ALTER TABLE activities_tmp RENAME TO activities");
            //change events
            database.c("CREATE TABLE IF NOT EXISTS `events_tmp` (" +
                    "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`name` TEXT, " +
                    "`param` TEXT, " +
                    "`value` TEXT, " +
                    "`version` TEXT, " +
                    "`created_at` INTEGER NOT NULL)");
            database.c("INSERT OR ABORT INTO events_tmp (id,name,param,value,version,created_at) " +
                    "SELECT id,name,param,value,version,created_at FROM events");
            database.c("DROP TABLE events");
            database.c("ALTER TABLE events_tmp RENAME TO events");
        }
    };
}
