package com.gallatec.qualera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.base.BaseFragment;
import app.fragment.FameGame;
import app.fragment.MillionGameFragment;

/**
 * Lists the objective subjects; the chosen one is played in the Seconds of Fame game, which tells
 * this host of a new high score.
 */
public class GameFameSelectActivity extends BaseActivity implements BaseFragment.Host {

    private boolean pausing = false;

    private void openGame(int subject) {
        findViewById(R.id.item_scroll).setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putInt("subject", subject);
        MillionGameFragment fragment = new MillionGameFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.game_container, fragment, MillionGameFragment.FRAGMENT_TAG).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setupToolbar(getString(R.string.fame));
        LinearLayout container = findViewById(R.id.item_container);
        List<String> names = new FameGame().gameNames;
        for (int i = 0; i < names.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.game_option, container, false);
            ((ImageView) row.findViewById(R.id.icon_box)).setImageResource(R.drawable.ic_stars);
            ((TextView) row.findViewById(R.id.title_box)).setText(names.get(i));
            final int subject = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGame(subject);
                }
            });
            container.addView(row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        pausing = false;
    }

    @Override
    protected void onPause() {
        pausing = true;
        super.onPause();
    }

    @Override
    public boolean isPausing() {
        return pausing;
    }

    @Override
    public void onHighScore(String game, int rounds, int bestStreak, int penalty) {
        Toast.makeText(this, getString(R.string.new_high_score, game, bestStreak), Toast.LENGTH_LONG).show();
    }

    @Override
    public String getScreenName() {
        return "game_fame";
    }
}
