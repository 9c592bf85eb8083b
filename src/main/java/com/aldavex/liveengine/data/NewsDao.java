/*
 * Room interface for saved news. Writes and lookups go by URL, the primary key. getAll gives a
 * LiveData that is read again after any write to the table.
 */
package com.aldavex.liveengine.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.aldavex.liveengine.model.News;

import java.util.List;

/**
 * Favourite news. They are looked up by URL, the primary key of the news table. NewsDao_Impl
 * implements it.
 */
@Dao
public interface NewsDao {
    /**
     * The returned LiveData runs its query off the main thread and emits again after each change
     * to news.
     */
    @Query("SELECT * FROM news")
    LiveData<List<News>> getAll();

    /**
     * Returns only the rows whose URL is among those given; URLs that are not saved produce no
     * entry.
     */
    @Query("SELECT * FROM news WHERE url IN (:urls)")
    List<News> loadAllByIds(String... urls);

    /**
     * An insert with a URL that is already saved overwrites the whole row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(News... news);

    /**
     * Only the URL of each News is used to find the row.
     */
    @Delete
    void delete(News... news);
}
