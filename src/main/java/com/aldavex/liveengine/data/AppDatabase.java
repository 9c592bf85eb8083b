/*
 * Room database declaration with version 1 over the News and Video entities. Callers get the data
 * access objects through the two abstract getters; AppDatabase_Impl builds them on first use.
 */
package com.aldavex.liveengine.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.model.Video;

/**
 * The "app_database" file with the favourite news and saved videos. AppDatabase_Impl is the
 * implementation Room looks up by name.
 */
@Database(entities = {News.class, Video.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract NewsDao newsDao();

    public abstract VideosDao videosDao();
}
