package com.mirazo.music.db;

import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Runs Room's and LiveData's background work at once on the test's thread, and closes and forgets
 * the shared MusicDatabase after each test (Robolectric gives each test new files).
 */
public class MusicDatabaseRule extends ExternalResource {

    @Override
    protected void before() {
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
    }

    @Override
    protected void after() {
        closeDatabase();
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    /** Keeps live active, so that its value follows the database. */
    public static <T> LiveData<T> observe(LiveData<T> live) {
        live.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
            }
        });
        return live;
    }

    public void closeDatabase() {
        try {
            Field field = MusicDatabase.class.getDeclaredField("instance");
            field.setAccessible(true);
            MusicDatabase database = (MusicDatabase) field.get(null);
            if (database != null) {
                database.close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
