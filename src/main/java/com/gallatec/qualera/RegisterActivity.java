package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.qualera.db.UserProfile;

import app.ui.RegistrationFormBuilder;
import app.util2.AppConfig;

/**
 * First start: the profile form. Continue saves a complete profile and opens the home screen; an
 * incomplete one is refused.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The country field lists AppConfig.countryNames, which the config fills.
        AppConfig.loadConfig();
        setSupportActionBar(findViewById(R.id.toolbar));
        setTitle(R.string.register_title);

        // Only the constructor is needed here. The registration number, school and subject fields
        // are added only on the profile screen.
        new RegistrationFormBuilder((ViewGroup) findViewById(R.id.form_container), false);
        findViewById(R.id.continue_button).setOnClickListener(v -> {
            UserProfile profile = UserProfile.getInstance();
            // An incomplete profile is refused and not saved.
            if (!profile.isComplete()) {
                Toast.makeText(this, R.string.fill_profile, Toast.LENGTH_LONG).show();
                return;
            }
            UserProfile.saveProfile(profile, null);
            startActivity(new Intent(this, StartActivity.class));
            // Finishing removes registration from the back stack, so Back on the home screen does
            // not return here.
            finish();
        });
    }

    @Override
    public String getScreenName() {
        return "register";
    }
}
