package com.gallatec.qualera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mapgame.ItemGroup;
import app.mapgame.MapCatalog;
import app.mapgame.MapGameFragment;
import app.util2.AppConfig;

/**
 * Lists every map with each of its modes; the chosen one is handed to the map game through this
 * activity's intent extras "location_index" and "Mode".
 */
public class GameMapSelectActivity extends BaseActivity {

    private void openGame(int locationIndex, String mode) {
        findViewById(R.id.item_scroll).setVisibility(View.GONE);
        getIntent().putExtra("location_index", locationIndex);
        getIntent().putExtra("Mode", mode);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.game_container, new MapGameFragment()).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setupToolbar(getString(R.string.map));
        LinearLayout container = findViewById(R.id.item_container);
        MapCatalog catalog = new MapCatalog(AppConfig.mapConfigFile, "flags", "map");
        for (int i = 0; i < catalog.size(); i++) {
            ItemGroup group = catalog.loadEntry(i);
            for (final String mode : group.getModes(true)) {
                View row = LayoutInflater.from(this).inflate(R.layout.game_option, container, false);
                ((ImageView) row.findViewById(R.id.icon_box)).setImageResource(R.drawable.world_map);
                ((TextView) row.findViewById(R.id.title_box)).setText(group.groupName + " - " + mode);
                final int locationIndex = i;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGame(locationIndex, mode);
                    }
                });
                container.addView(row);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "game_map";
    }
}
