/*
 * Stores Video rows in a Room database table and reads them back. Inserts replace any existing row
 * they conflict with, and deletes match on id. Each insert or delete batch runs inside one
 * transaction, so a failure partway leaves the table as it was. getAll returns LiveData that
 * reruns its query on the database's query executor whenever the invalidation tracker reports a
 * change to the video table. loadAllByIds runs a one-shot query on the calling thread, with one
 * placeholder per requested id, and both readers fill Video setters from cursor columns looked up
 * by name.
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

import com.aldavex.liveengine.model.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class VideosDao_Impl implements VideosDao {
  /**
   * Shared database; every statement, transaction and invalidation observer in this class goes
   * through it.
   */
  private final RoomDatabase __db;

  /**
   * Created once at construction and reused by each insertAll call; it binds all eleven Video
   * columns to the INSERT statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVideo;

  /**
   * Binds only the id to the DELETE statement, so no other field of the passed Video affects which
   * row is removed.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVideo;

  public VideosDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideo = new EntityInsertionAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a Video that conflicts with an existing row on a key overwrite that row
        // instead of failing; bind fills the eleven placeholders in this same column order.
        return "INSERT OR REPLACE INTO `Video`(`id`,`identifier`,`title`,`channelName`,`date`,`duration`,`image`,`viewCount`,`insertDate`,`sourceLogo`,`thumbnail`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
        // Each String field is bound as SQL NULL when it is null and as text otherwise; indexes
        // are 1-based and follow the column list, e.g. title fills placeholder 3 and thumbnail
        // fills 11.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getIdentifier() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIdentifier());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getChannelName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChannelName());
        }
        // date, viewCount and insertDate are bound as numbers with no null check, matching the
        // getLong reads in the queries below.
        stmt.bindLong(5, value.getDate());
        if (value.getDuration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDuration());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        stmt.bindLong(8, value.getViewCount());
        stmt.bindLong(9, value.getInsertDate());
        if (value.getSourceLogo() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSourceLogo());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getThumbnail());
        }
      }
    };
    this.__deletionAdapterOfVideo = new EntityDeletionOrUpdateAdapter<Video>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; a Video with a null id binds NULL, and in SQL `id = NULL`
        // matches no row, so nothing is deleted for it.
        return "DELETE FROM `Video` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Video value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(Video... videos) {
    // setTransactionSuccessful is reached only if every insert succeeds; endTransaction in finally
    // then commits, or after an exception rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideo.insert(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Video... videos) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per Video inside the surrounding transaction; an empty
      // array deletes nothing but still opens and commits a transaction.
      __deletionAdapterOfVideo.handleMultiple(videos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Video>> getAll() {
    final String _sql = "SELECT * FROM video";
    // The statement takes no arguments and is acquired once per getAll call, then reused by every
    // recompute; it is released only when the ComputableLiveData object is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database's query executor rather than the caller's thread, and each
    // result is delivered through the returned LiveData.
    return new ComputableLiveData<List<Video>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Video> compute() {
        // The observer is created and registered only on the first compute; the weak registration
        // does not keep it alive. Any change to the video table calls invalidate, which schedules
        // a fresh compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("video") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each compute reruns the full query with no ORDER BY, so every change yields a new list
        // of all rows in whatever order SQLite returns them.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name on each query; getColumnIndexOrThrow throws if
          // any of these eleven columns is absent from the result.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
          final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
          final int _cursorIndexOfInsertDate = _cursor.getColumnIndexOrThrow("insertDate");
          final int _cursorIndexOfSourceLogo = _cursor.getColumnIndexOrThrow("sourceLogo");
          final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
          // The list is presized to the row count; an empty table yields an empty list, not null.
          final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Video _item;
            _item = new Video();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            _item.setIdentifier(_tmpIdentifier);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            _item.setChannelName(_tmpChannelName);
            final long _tmpDate;
            // Numeric columns are read with getLong and text columns with getString, mirroring the
            // bind types used by the insertion adapter.
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            _item.setDate(_tmpDate);
            final String _tmpDuration;
            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            _item.setImage(_tmpImage);
            final long _tmpViewCount;
            _tmpViewCount = _cursor.getLong(_cursorIndexOfViewCount);
            _item.setViewCount(_tmpViewCount);
            final long _tmpInsertDate;
            _tmpInsertDate = _cursor.getLong(_cursorIndexOfInsertDate);
            _item.setInsertDate(_tmpInsertDate);
            final String _tmpSourceLogo;
            _tmpSourceLogo = _cursor.getString(_cursorIndexOfSourceLogo);
            _item.setSourceLogo(_tmpSourceLogo);
            final String _tmpThumbnail;
            _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
            _item.setThumbnail(_tmpThumbnail);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a column lookup throws; the statement
          // itself stays acquired for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Video> loadAllByIds(String... videoIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM video WHERE id IN (");
    // One placeholder is generated per id, so the SQL text depends on the array length: three ids
    // give `SELECT * FROM video WHERE id IN (?,?,?)`.
    final int _inputSize = videoIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in array order starting at index 1; a null id is bound as NULL, which
    // the IN test never matches.
    for (String _item : videoIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Unlike getAll, this query runs synchronously on the caller's thread and is not re-run when
    // the table changes later.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channelName");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("image");
      final int _cursorIndexOfViewCount = _cursor.getColumnIndexOrThrow("viewCount");
      final int _cursorIndexOfInsertDate = _cursor.getColumnIndexOrThrow("insertDate");
      final int _cursorIndexOfSourceLogo = _cursor.getColumnIndexOrThrow("sourceLogo");
      final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
      // A row appears once even if its id is repeated in the input, and ids with no row are simply
      // absent, so the result can be shorter than the input and has no guaranteed order.
      final List<Video> _result = new ArrayList<Video>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Video _item_1;
        _item_1 = new Video();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        _item_1.setIdentifier(_tmpIdentifier);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item_1.setTitle(_tmpTitle);
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item_1.setChannelName(_tmpChannelName);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item_1.setDate(_tmpDate);
        final String _tmpDuration;
        _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
        _item_1.setDuration(_tmpDuration);
        final String _tmpImage;
        _tmpImage = _cursor.getString(_cursorIndexOfImage);
        _item_1.setImage(_tmpImage);
        final long _tmpViewCount;
        _tmpViewCount = _cursor.getLong(_cursorIndexOfViewCount);
        _item_1.setViewCount(_tmpViewCount);
        final long _tmpInsertDate;
        _tmpInsertDate = _cursor.getLong(_cursorIndexOfInsertDate);
        _item_1.setInsertDate(_tmpInsertDate);
        final String _tmpSourceLogo;
        _tmpSourceLogo = _cursor.getString(_cursorIndexOfSourceLogo);
        _item_1.setSourceLogo(_tmpSourceLogo);
        final String _tmpThumbnail;
        _tmpThumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        _item_1.setThumbnail(_tmpThumbnail);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released right after use here, because it is built for this single call
      // and has no later recompute.
      _statement.release();
    }
  }
}
