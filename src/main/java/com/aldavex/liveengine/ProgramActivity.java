/*
 * Hosts a ReplayProgramFragment for the program passed in. The program comes from the intent and
 * gives the toolbar title. On a first creation the fragment is added to the container with the
 * program. On a recreation the fragment manager restores the fragment, and only the title is set
 * again.
 */
package com.aldavex.liveengine;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aldavex.liveengine.fragment.ReplayProgramFragment;
import com.aldavex.liveengine.model.ReplayProgram;

/**
 * Shows the videos of one replay program. The program comes in the "Program" extra, as put by
 * ReplayTvAdapter.
 */
public class ProgramActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        // The cast expects a ReplayProgram under the key "Program"; the title is read from it on
        // the next lines.
        ReplayProgram program = (ReplayProgram) getIntent().getSerializableExtra("Program");

        // The theme has no action bar, so the toolbar of the layout carries the title.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(program.getTitle());
        setSupportActionBar(toolbar);

        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            // replace puts the fragment into R.id.container; commit runs the transaction later on
            // the main thread, not right away.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ReplayProgramFragment.newInstance(program))
                    .commit();
        }
    }
}
