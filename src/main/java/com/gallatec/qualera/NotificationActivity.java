package com.gallatec.qualera;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualera.db.AppDB;

import java.util.ArrayList;

import app.notification.NotificationAdapter;

/**
 * The stored notifications, newest as the database keeps them, each with the actions it carries.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        setupToolbar("Notifications");

        RecyclerView list = findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty, and the observed query fills it.
        NotificationAdapter adapter = new NotificationAdapter(new ArrayList<>());
        list.setAdapter(adapter);
        // Observed with this activity as owner, so updates stop with its lifecycle. Each change
        // hands the whole stored list to the adapter.
        AppDB.getInstance().taskDao().observeAll().observe(this, adapter::updateItems);
    }

    @Override
    public String getScreenName() {
        return "notifications";
    }
}
