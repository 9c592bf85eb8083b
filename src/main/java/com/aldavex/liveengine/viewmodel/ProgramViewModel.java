/*
 * Loads the videos under one Firebase path given by the caller and exposes them as a LinkedList in
 * programVideoLiveData. retrieveProgramShowVideo keeps one value listener at a time and remembers
 * its query and listener, so the next call and onCleared can detach it.
 */
package com.aldavex.liveengine.viewmodel;

import android.app.Application;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.aldavex.liveengine.data.AppDatabase;
import com.aldavex.liveengine.model.Video;

import java.util.LinkedList;

public class ProgramViewModel extends AndroidViewModel {

    /**
     * Receives the last 100 videos of the current path on every change.
     */
    private MutableLiveData<LinkedList<Video>> programVideoLiveData = new MutableLiveData<>();

    private Parcelable popularNewsScrollPosition;
    private Parcelable latestNewsScrollPosition;
    private Parcelable videosScrollPosition;


    private AppDatabase db;
    private Query programQuery;
    private ValueEventListener programListener;

    public ProgramViewModel(@NonNull Application application) {
        super(application);

        initRoom();
    }

    /**
     * Builds the Room database in the constructor, with destructive migration on a schema change.
     */
    private void initRoom() {
        db = Room.databaseBuilder(getApplication(),
                AppDatabase.class, "app_database")
                .fallbackToDestructiveMigration()
                .build();
    }



    /**
     * program is used as a path from the database root. limitToLast(100) keeps only the last 100
     * children in default key order. Each call replaces the listener of the call before; the last
     * one is removed when the ViewModel is cleared.
     */
    public void retrieveProgramShowVideo(String program) {
        // Removing the old listener before replacing it means a stale path can no longer overwrite
        // the list.
        if (programQuery != null) programQuery.removeEventListener(programListener);
        programQuery = FirebaseDatabase.getInstance().getReference(program).limitToLast(100);
        // addValueEventListener returns the listener passed in, and that listener is kept for
        // later removal.
        programListener = programQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    LinkedList<Video> shows = new LinkedList<>();
                    // For example, a path with five children gives five videos in key order; a
                    // child that fails to map throws, and then the list is not posted.
                    for (DataSnapshot datas : dataSnapshot.getChildren()) shows.add(datas.getValue(Video.class));
                   // postValue delivers the list on the main thread.
                   programVideoLiveData.postValue(shows);
                } catch (Exception e) {
                    Crashlytics.log("channels");
                    Crashlytics.setString("message", "channel list issue");
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onCleared() {
        // Detaches the current listener so that no callback runs after clearing.
        if (programQuery != null) programQuery.removeEventListener(programListener);
        super.onCleared();
    }

    public MutableLiveData<LinkedList<Video>> getProgramVideoLiveData() {
        return programVideoLiveData;
    }

}
