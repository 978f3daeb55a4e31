/*
 * Base Room database type that UserDatabase_Impl extends, declaring no DAO accessors.
 */
package com.mirazo.music.db;

import android.arch.persistence.room.RoomDatabase;

public abstract class UserDatabase	extends RoomDatabase {
}
