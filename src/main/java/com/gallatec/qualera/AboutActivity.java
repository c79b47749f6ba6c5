package com.gallatec.qualera;

import android.os.Bundle;
import android.widget.TextView;

import app.util2.AppConfig;

/**
 * The config's about text and the support contacts.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppConfig.loadConfig();
        setupToolbar("About " + AppConfig.productName);

        ((TextView) findViewById(R.id.about_text)).setText(AppConfig.about);
        ((TextView) findViewById(R.id.contact_text)).setText("Phone: " + AppConfig.formatPhoneNumbers(true)
                + "\nWhatsApp: " + AppConfig.getPhone(true) + "\nEmail: " + AppConfig.supportEmail);
    }

    @Override
    public String getScreenName() {
        return "about";
    }
}
