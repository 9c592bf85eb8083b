/*
 * Fills the policy text view with the policy resource, formatted with the contact address.
 */
package com.aldavex.liveengine;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's privacy policy. Opened from the drawer.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setTitle(R.string.privacy_policy_title);
        // The policy ends with the contact address.
        TextView policy = findViewById(R.id.privacyPolicyText);
        // The policy string is a format string; its one argument is the contact mail resource.
        policy.setText(getString(R.string.privacy_policy, getString(R.string.contact_mail)));
    }
}
