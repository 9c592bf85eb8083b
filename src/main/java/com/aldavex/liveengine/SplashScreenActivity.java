/*
 * Launch screen that blocks on one read of the "app-config" database node. The read's result is
 * saved to preferences by AdsUtil.saveAdsConfig, so other screens can read the ad settings from
 * the "prefs" file. MainActivity is opened after every outcome: a saved read, a failed save, or a
 * cancelled read. The splash then finishes so it leaves the back stack.
 */
package com.aldavex.liveengine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.aldavex.liveengine.model.AppConfig;
import com.aldavex.liveengine.utils.AdsUtil;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Launcher. Reads the "app-config" node once, saves it in the "prefs" file with
 * AdsUtil.saveAdsConfig, then opens MainActivity. If the read fails, MainActivity opens with the
 * values already stored, or the defaults.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * News shown between two ads when the stored "ads_every" is 0.
     */
    public static final int DISPLAY_ADS_VALUE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A single-value listener fires once with the node's current value and then detaches, so
        // later changes to "app-config" are not followed here.
        FirebaseDatabase.getInstance().getReference("app-config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // Maps the node's children onto AppConfig's fields; null when the node does
                    // not exist.
                    AppConfig config = dataSnapshot.getValue(AppConfig.class);
                    // A missing node (null config) or a missing activityFullScreen makes the
                    // save throw before anything is written; the stored values then stay.
                    AdsUtil.saveAdsConfig(SplashScreenActivity.this, config);
                } catch (Exception e) {
                    // The failure is reported to Crashlytics with a tag and a message and is not
                    // shown to the user.
                    Crashlytics.log("app-config");
                    Crashlytics.setString("message", "app config issue");
                    Crashlytics.logException(e);
                }
                // Runs after both the success and the failure of the save, so startup never stops
                // here.
                openMain();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read, for example one denied by the database rules, only logs and
                // goes on with the stored values.
                Log.d("app-config", "read cancelled: " + databaseError);
                openMain();
            }
        });
    }

    /**
     * Both listener callbacks end here; finish keeps back from returning to the splash.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
