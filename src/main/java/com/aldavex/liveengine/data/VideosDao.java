/*
 * Defines the Room queries for saved videos. getAll returns LiveData that Room re-emits after each
 * write to the table. loadAllByIds, insertAll and delete run synchronously on the calling thread,
 * so they belong off the main thread.
 */
package com.aldavex.liveengine.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.aldavex.liveengine.model.Video;

import java.util.List;

/**
 * Saved videos. VideosDao_Impl implements it.
 */
@Dao
public interface VideosDao {
    @Query("SELECT * FROM video")
    LiveData<List<Video>> getAll();

    @Query("SELECT * FROM video WHERE id IN (:videoIds)")
    List<Video> loadAllByIds(String... videoIds);

    /**
     * REPLACE overwrites a row with the same id, so saving a video twice leaves one row holding
     * the newest values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(Video... videos);

    @Delete
    void delete(Video... videos);
}
