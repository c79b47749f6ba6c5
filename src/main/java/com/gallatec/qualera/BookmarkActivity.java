package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualera.db.AppDB;

import java.util.ArrayList;

import app.ui.BookmarkAdapter;

/**
 * The bookmarked questions; a row expands to show its question, its menu deletes it.
 */
public class BookmarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setupToolbar(getString(R.string.bookmarks_title));
        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        BookmarkAdapter adapter = new BookmarkAdapter(new ArrayList<>(), this);
        list.setAdapter(adapter);
        AppDB.getInstance().activityDao().observeAll().observe(this, adapter::updateItems);
    }

    @Override
    public String getScreenName() {
        return "bookmarks";
    }
}
