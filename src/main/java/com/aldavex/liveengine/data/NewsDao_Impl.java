/*
 * Carries out NewsDao on the Room database. Inserts and deletes go through statement adapters
 * whose SQL and bind order must match the news table created by AppDatabase_Impl. Each batch runs
 * in one transaction. getAll wraps the query in a LiveData that reruns when the invalidation
 * tracker reports a write to news. loadAllByIds builds an IN list sized to its arguments, and both
 * read paths map rows to News through readNews.
 */
package com.aldavex.liveengine.data;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.aldavex.liveengine.model.News;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room DAO for the news table, written by hand in the form of VideosDao_Impl. Rows are keyed by
 * url, so inserting a news item with a saved URL replaces it and delete matches by URL.
 */
@SuppressWarnings("unchecked")
public final class NewsDao_Impl implements NewsDao {
  /**
   * The database whose transactions, queries and invalidation tracker all the methods use.
   */
  private final RoomDatabase __db;

  /**
   * Runs INSERT OR REPLACE once for each News passed to insertAll.
   */
  private final EntityInsertionAdapter<News> __insertionAdapterOfNews;

  /**
   * Runs the delete by URL once for each News passed to delete.
   */
  private final EntityDeletionOrUpdateAdapter<News> __deletionAdapterOfNews;

  public NewsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNews = new EntityInsertionAdapter<News>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the bind indexes 1 to 8 in bind().
        return "INSERT OR REPLACE INTO `news`(`id`,`url`,`title`,`image`,`sourceLogo`,`source`,`date`,`JSEnabled`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, News value) {
        // Null strings are bound as SQL NULL; a null url then breaks the NOT NULL rule of the key
        // column, and the insert throws.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getImage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImage());
        }
        if (value.getSourceLogo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSourceLogo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        // date is a primitive long, so it is bound with no null check.
        stmt.bindLong(7, value.getDate());
        // SQLite has no boolean type: true is stored as 1, false as 0.
        stmt.bindLong(8, value.isJSEnabled() ? 1 : 0);
      }
    };
    this.__deletionAdapterOfNews = new EntityDeletionOrUpdateAdapter<News>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by url only; the other fields of the passed News are ignored.
        return "DELETE FROM `news` WHERE `url` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, News value) {
        // A null URL binds NULL, and the comparison url = NULL is never true in SQL, so no row is
        // deleted.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
      }
    };
  }

  @Override
  public void insertAll(News... news) {
    // One transaction for the whole batch: if any insert throws, none is kept.
    __db.beginTransaction();
    try {
      // Each item is bound and run in turn on the same compiled statement.
      __insertionAdapterOfNews.insert(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(News... news) {
    // As in insertAll, every delete in the batch commits together or not at all.
    __db.beginTransaction();
    try {
      __deletionAdapterOfNews.handleMultiple(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<News>> getAll() {
    final String _sql = "SELECT * FROM news";
    // The statement takes no arguments; it is kept for the LiveData's life and given back in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on Room's query executor, so the query never blocks the main
    // thread.
    return new ComputableLiveData<List<News>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<News> compute() {
        // Any write to the news table invalidates this LiveData and runs compute again.
        if (_observer == null) {
          // Created on the first compute only, so one observer is registered for each LiveData.
          _observer = new InvalidationTracker.Observer("news") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer weakly; the _observer field keeps it alive as long as
          // this object lives.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // A fresh cursor on each compute, closed after the rows are read.
        final Cursor _cursor = __db.query(_statement);
        try {
          return readNews(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the pooled statement back when this object is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<News> loadAllByIds(String... urls) {
    // One placeholder per URL, e.g. 2 URLs give "SELECT * FROM news WHERE url IN (?,?)".
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM news WHERE url IN (");
    // A call with no URLs gives "IN ()", which SQLite accepts and which matches no row.
    final int _inputSize = urls.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Every argument is a URL; the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : urls) {
      // A null URL binds NULL, which matches no row in an IN list.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Runs synchronously on the calling thread, unlike getAll.
    final Cursor _cursor = __db.query(_statement);
    try {
      return readNews(_cursor);
    } finally {
      _cursor.close();
      // The statement goes back to the pool only after the cursor that used it is closed.
      _statement.release();
    }
  }

  /**
   * Maps every remaining row of the cursor to a News; the caller owns the cursor and closes it.
   */
  private static List<News> readNews(Cursor _cursor) {
    // Columns are looked up by name, so the order of SELECT * does not matter.
    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
    final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
    final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
    final int _cursorIndexOfSourceLogo = _cursor.getColumnIndexOrThrow("sourceLogo");
    final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("source");
    final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
    final int _cursorIndexOfJSEnabled = _cursor.getColumnIndexOrThrow("JSEnabled");
    // Sized to the row count so the list does not need to grow.
    final List<News> _result = new ArrayList<News>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final News _item = new News();
      _item.setId(_cursor.getString(_cursorIndexOfId));
      _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
      _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
      _item.setImage(_cursor.getString(_cursorIndexOfImage));
      _item.setSourceLogo(_cursor.getString(_cursorIndexOfSourceLogo));
      _item.setSource(_cursor.getString(_cursorIndexOfSource));
      _item.setDate(_cursor.getLong(_cursorIndexOfDate));
      // Any value other than 0 reads back as true, the reverse of the 1 or 0 that bind() stores.
      _item.setJSEnabled(_cursor.getInt(_cursorIndexOfJSEnabled) != 0);
      _result.add(_item);
    }
    return _result;
  }
}
