/*
 * Shows a menu of three educational games and opens the select screen for the one tapped.
 * buildOptionMenu inflates a row for each entry from parallel title and icon arrays. Each row
 * passes its title resource id to openGame, which maps it to an activity.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

    public class GameActivity extends BaseActivity {

        /**
         * game is a string resource id; an id that matches none of the three leaves intent null,
         * and nothing happens.
         */
        private void openGame(int game) {
            Intent intent = null;
            if (game == R.string.map) {
                intent = new Intent(this, GameMapSelectActivity.class);
            } else if (game == R.string.millionaire) {
                intent = new Intent(this, GameMillionSelectActivity.class);
            } else if (game == R.string.fame) {
                intent = new Intent(this, GameFameSelectActivity.class);
            }
            if (intent != null) {
                startActivity(intent);
            }
        }

        private void buildOptionMenu() {
            LinearLayout theView = findViewById(R.id.item_container);
            // titles and icons are indexed together, so entry i pairs titles[i] with icons[i]; the
            // loop bound of 3 matches their length.
            int[] titles = {R.string.map, R.string.millionaire, R.string.fame};
            int[] icons = {R.drawable.world_map, R.drawable.ic_money, R.drawable.ic_stars};
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i<3; i++) {
                View child = inflater.inflate(R.layout.game_option, theView, false);
                ImageView icon = child.findViewById(R.id.icon_box);
                TextView title = child.findViewById(R.id.title_box);
                icon.setImageResource(icons[i]);
                title.setText(titles[i]);
                theView.addView(child);
                // The listener needs an effectively final copy of i.
                int finalI = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGame(titles[finalI]);
                    }
                });
            }
        }
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_game);
            setupToolbar(getString(R.string.educatioal_game_title));
            buildOptionMenu();
        }

        /**
         * Back only finishes this activity.
         */
        @Override
        public void onBackPressed() {
            finish();
        }

        @Override
        public String getScreenName() {
            return "game";
        }
    }
