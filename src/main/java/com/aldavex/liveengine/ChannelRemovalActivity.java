/*
 * Turns a typed channel name into a pre-filled mail. onCreate finds the name field and wires the
 * send button. sendRequest reads the field on each tap, builds a mailto intent with a subject and
 * a body that holds the name, and hands it to a chooser. Nothing is sent from the app itself; the
 * mail app the user picks does that.
 */
package com.aldavex.liveengine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets a user ask for a channel's removal: the channel name goes into a mail to the app's
 * contact address, which the user sends from their mail app.
 */
public class ChannelRemovalActivity extends AppCompatActivity {
    /**
     * Read only when the button is tapped, so the latest text is used.
     */
    private EditText channelName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_removal);
        setTitle(R.string.channel_removal_title);
        channelName = findViewById(R.id.channelNameInput);
        Button send = findViewById(R.id.sendRequestButton);
        send.setOnClickListener(v -> sendRequest());
    }

    /**
     * The chooser keeps the screen alive when no mail app is installed.
     */
    private void sendRequest() {
        // Surrounding spaces are dropped. An empty field is not rejected: the body is then
        // formatted with an empty name.
        String channel = channelName.getText().toString().trim();
        // ACTION_SENDTO with a mailto URI is offered only to apps that handle mail, not to other
        // share targets.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_mail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.channel_removal_subject));
        // The body resource is a format string that takes the channel name as its one argument.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.channel_removal_body, channel));
        startActivity(Intent.createChooser(intent, getString(R.string.channel_removal_send)));
    }
}
