/*
 * Shows a test layout; its private insert method fills a new myDatabase with 1000 tags, each
 * registered as a shortcut, and one million timestamps with random values, logging each step.
 */
package com.valvirel.watasiha.timestamp;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvirel.watasiha.timestamp.database.myDatabase;

public class TestActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        SearchView searchView = findViewById(R.id.searchView);
    }

    private void insert() {
        myDatabase database = new myDatabase(this);
        for (int i = 0; i < 1000; i++) {
            // The cast truncates i times a random fraction to 0..i-1, so tag i gets a parent below
            // i; for example, i=10 gives 0 to 9, and i=0 always gives 0.
            int parentId = (int) (i * Math.random());
            database.insertTag(parentId, "" + i, Color.BLACK, Color.WHITE);
            database.registerTagShortcut(i);
            Log.e("test", "tag" + i);

        }
        for (int i = 0; i < 1000000; i++) {
            // Stamps fall between 0 and the current time, and tag ids between 0 and 999.
            long stamp = (long)(System.currentTimeMillis() * Math.random());
            int tagId = (int) (1000 * Math.random());
            database.insertTimestamp(stamp, tagId, null);
            Log.e("test", "stamp " + (i)+"/1000000");

        }
    }
}
