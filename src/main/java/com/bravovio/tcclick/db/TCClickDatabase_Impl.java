package com.bravovio.tcclick.db;

import android.arch.b.b.d;
import android.arch.b.b.f;
import android.arch.b.b.h;

import java.util.HashMap;
import java.util.HashSet;

public class TCClickDatabase_Impl extends TCClickDatabase {
    @Override
    protected android.arch.b.a.c b(android.arch.b.b.a_2 configuration) {
        h openHelper = new h(configuration, new h.a_2(3) {
            @Override
            public void a(android.arch.b.a.b_2 database) {
                // Drops only the two data tables; room_master_table is left as it is.
                database.c("DROP TABLE IF EXISTS `activities`");
                database.c("DROP TABLE IF EXISTS `events`");
            }

            @Override
            public void b(android.arch.b.a.b_2 database) {
                // These definitions must match the temporary tables built in TCClickDatabase's
                // migrations, since migrated and freshly created databases are checked against the
                // same columns.
                database.c("CREATE TABLE IF NOT EXISTS `activities` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activity` TEXT, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL)");
                database.c("CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `param` TEXT, `value` TEXT, `version` TEXT, `created_at` INTEGER NOT NULL)");
                database.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The same hash string is passed again below; both places must change together
                // whenever the schema changes.
                database.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f66aeab46019c19ddd84bae87713ed0c\")");
            }

            @Override
            public void c(android.arch.b.a.b_2 database) {
                // The database is stored on the outer instance before any registered callback
                // receives it.
                TCClickDatabase_Impl.this.a = database;
                TCClickDatabase_Impl.this.a(database);
                if (TCClickDatabase_Impl.this.b != null) {
                    int size = TCClickDatabase_Impl.this.b.size();
                    for (int i = 0; i < size; i++) {
                        ((f.b_2) TCClickDatabase_Impl.this.b.get(i)).b(database);
                    }
                }
            }

            @Override
            protected void d(android.arch.b.a.b_2 database) {
                if (TCClickDatabase_Impl.this.b != null) {
                    int size = TCClickDatabase_Impl.this.b.size();
                    for (int i = 0; i < size; i++) {
                        ((f.b_2) TCClickDatabase_Impl.this.b.get(i)).a(database);
                    }
                }
            }

            @Override
            protected void e(android.arch.b.a.b_2 database) {
                // Builds the expected activities columns and compares them with the table actually
                // found; if they don't compare equal, opening fails with an exception naming both.
                HashMap<String, android.arch.b.b.b.a_2.a_3> hashMap = new HashMap<>(4);
                hashMap.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                hashMap.put("activity", new android.arch.b.b.b.a_2.a_3("activity", "TEXT", false, 0));
                hashMap.put("start_at", new android.arch.b.b.b.a_2.a_3("start_at", "INTEGER", true, 0));
                hashMap.put("end_at", new android.arch.b.b.b.a_2.a_3("end_at", "INTEGER", true, 0));
                HashSet<android.arch.b.b.b.a_2.b_2> hashSet = new HashSet<>(0);
                HashSet<android.arch.b.b.b.a_2.d> hashSet2 = new HashSet<>(0);
                android.arch.b.b.b.a_2 activitiesExpected = new android.arch.b.b.b.a_2("activities", hashMap, hashSet, hashSet2);
                android.arch.b.b.b.a_2 activitiesFound = android.arch.b.b.b.a_2.a(database, "activities");
                if (!activitiesExpected.equals(activitiesFound)) {
                    throw new IllegalStateException("Migration didn't properly handle activities(com.bravovio.tcclick.db.entity.ActivityRecord).\n Expected:\n" + activitiesExpected
                            + "\n Found:\n" + activitiesFound);
                }
                // The events table is checked the same way against its six expected columns.
                HashMap<String, android.arch.b.b.b.a_2.a_3> hashMap2 = new HashMap<>(6);
                hashMap2.put("id", new android.arch.b.b.b.a_2.a_3("id", "INTEGER", true, 1));
                hashMap2.put("name", new android.arch.b.b.b.a_2.a_3("name", "TEXT", false, 0));
                hashMap2.put("param", new android.arch.b.b.b.a_2.a_3("param", "TEXT", false, 0));
                hashMap2.put("value", new android.arch.b.b.b.a_2.a_3("value", "TEXT", false, 0));
                hashMap2.put("version", new android.arch.b.b.b.a_2.a_3("version", "TEXT", false, 0));
                hashMap2.put("created_at", new android.arch.b.b.b.a_2.a_3("created_at", "INTEGER", true, 0));
                HashSet<android.arch.b.b.b.a_2.b_2> hashSet3 = new HashSet<>(0);
                HashSet<android.arch.b.b.b.a_2.d> hashSet4 = new HashSet<>(0);
                android.arch.b.b.b.a_2 eventsExpected = new android.arch.b.b.b.a_2("events", hashMap2, hashSet3, hashSet4);
                android.arch.b.b.b.a_2 eventsFound = android.arch.b.b.b.a_2.a(database, "events");
                if (!eventsExpected.equals(eventsFound)) {
                    throw new IllegalStateException("Migration didn't properly handle events(com.bravovio.tcclick.db.entity.EventRecord).\n Expected:\n" + eventsExpected
                            + "\n Found:\n" + eventsFound);
                }
            }
        }, "f66aeab46019c19ddd84bae87713ed0c");
        return configuration.a.a(android.arch.b.a.c.b_2.a(configuration.b).a(configuration.c).a(openHelper).a());
    }

    @Override
    protected d c() {
        return new d(this, "activities", "events");
    }
}
