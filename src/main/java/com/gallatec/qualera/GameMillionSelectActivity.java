package com.gallatec.qualera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.lifeline.MillionaireFragment;
import app.lifeline.MillionaireGame;

/**
 * Lists the objective subjects; the chosen one is played in the Millionaire game.
 */
public class GameMillionSelectActivity extends BaseActivity {

    private void openGame(int subject) {
        findViewById(R.id.item_scroll).setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putInt("subject", subject);
        MillionaireFragment fragment = new MillionaireFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.game_container, fragment, MillionaireFragment.FRAGMENT_TAG).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        setupToolbar(getString(R.string.millionaire));
        LinearLayout container = findViewById(R.id.item_container);
        List<String> names = new MillionaireGame().subjectNames;
        for (int i = 0; i < names.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.game_option, container, false);
            ((ImageView) row.findViewById(R.id.icon_box)).setImageResource(R.drawable.ic_money);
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
    public String getScreenName() {
        return "game_millionaire";
    }
}
