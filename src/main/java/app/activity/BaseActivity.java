package app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import shared.common.core.activity.ActivityStack;

/**
 * The root of every screen: tracks whether its state is saved and whether it is paused, runs the
 * entries queued while the state was saved once it resumes, and recreates then if asked to.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public boolean stateSaved;
    public boolean paused;
    public boolean pendingRecreate;
    public boolean dialogsDisabled;
    public List<PendingEntry> pendingEntries = new ArrayList<>();

    /**
     * An action held back until resume; its request and result codes are -1.
     */
    public class PendingEntry {
        public int requestCode;
        public int resultCode;
        public Runnable action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().activities.add(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
        paused = false;
        // A pending recreate wins: the queued entries are not run on this resume and stay in the
        // list.
        if (pendingRecreate) {
            pendingRecreate = false;
            recreate();
            return;
        }
        // Copy, then clear, so an action that queues a new entry while running adds it to the
        // emptied list for the next resume instead of changing the list being iterated.
        List<PendingEntry> entries = new ArrayList<>(pendingEntries);
        pendingEntries.clear();
        for (PendingEntry entry : entries) {
            entry.action.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so the stack no longer lists this screen during teardown.
        ActivityStack.getInstance().activities.remove(this);
        super.onDestroy();
    }
}
