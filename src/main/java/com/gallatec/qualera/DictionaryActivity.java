package com.gallatec.qualera;

import android.os.Bundle;

import app.util2.DictionaryView;

/**
 * The subject dictionary full screen: the same DictionaryView that the exam's dictionary menu opens.
 */
public class DictionaryActivity extends BaseActivity {
    DictionaryView dictionaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        setupToolbar(getString(R.string.subject_dictionary_name));
        dictionaryView = new DictionaryView(this, findViewById(R.id.dictionary_view));
        dictionaryView.hideTitleBar();
    }

    @Override
    protected void onDestroy() {
        dictionaryView.stopSpeech();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "dictionary";
    }
}
