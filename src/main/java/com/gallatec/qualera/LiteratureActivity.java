package com.gallatec.qualera;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppConfig;
import app.util2.AssetUtils;

/**
 * Summaries of the prescribed literature texts from app/lit.txt: one text a block, its title on the first line and
 * its summary below, blocks parted by a blank line. Tapping a title shows its summary.
 */
public class LiteratureActivity extends BaseActivity {

    /**
     * Titles and summaries are filled in step, so one list position selects both the title and its
     * summary in the click handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_literature);
        setupToolbar(String.format(getString(R.string.literature_title), AppConfig.examName));

        List<String> titles = new ArrayList<>();
        List<String> summaries = new ArrayList<>();
        String text = AssetUtils.readAssetTextDefault("app/lit.txt");
        // Trimming first keeps leading or trailing blank lines from making empty blocks. Blocks
        // are split on a blank line, which may hold spaces and may use \r\n endings. A missing
        // file gives one empty block, which is skipped below.
        for (String block : (text == null ? "" : text.trim()).split("\\r?\\n\\s*\\r?\\n")) {
            int end = block.indexOf('\n');
            // A block with no line break has no summary and is dropped, which keeps both lists the
            // same length.
            if (end < 0) continue;
            // Trimming also strips the \r that a \r\n line ending leaves on the title.
            titles.add(block.substring(0, end).trim());
            summaries.add(block.substring(end + 1).trim());
        }

        ListView list = findViewById(R.id.literature_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, pos, id) -> new AlertDialog.Builder(this)
                .setTitle(titles.get(pos)).setMessage(summaries.get(pos)).setPositiveButton(R.string.close, null).show());
    }

    @Override
    public String getScreenName() {
        return "literature";
    }
}
