package com.gallatec.qualera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualera.db.UserProfile;

import java.io.File;
import java.io.InputStream;

import app.ui.RegistrationFormBuilder;
import app.util2.AppConfig;
import app.util2.AssetUtils;
import app.util2.BitmapDecoder;
import app.util2.BitmapUtils;

/**
 * Edits the profile: the registration fields plus registration number, school, subject
 * combination and the photo, kept in the files folder under R.string.photo_file_name.
 */
public class ProfileActivity extends BaseActivity {
    /**
     * Request code that routes the picker's result to savePhoto.
     */
    private static final int PICK_PHOTO = 1;

    ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The config is loaded before the form is built; as on the register screen, the form's
        // lists are filled from it.
        AppConfig.loadConfig();
        setupToolbar(getString(R.string.edit_profile));

        RegistrationFormBuilder form = new RegistrationFormBuilder((ViewGroup) findViewById(R.id.form_container), true);
        form.addJambField();
        form.addSchoolField();
        form.addSubjectField();

        photoView = findViewById(R.id.profile_picture);
        showPhoto();
        // Registered before the button can launch a pick, so no result arrives without a handler.
        registerResultCallback(PICK_PHOTO, data -> savePhoto(data.getData()));
        findViewById(R.id.change_photo).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO);
        });

        findViewById(R.id.save_button).setOnClickListener(v -> {
            UserProfile profile = UserProfile.getInstance();
            // Same rule as registration: an incomplete profile is not saved, and the screen stays
            // open.
            if (!profile.isComplete()) {
                Toast.makeText(this, R.string.fill_profile, Toast.LENGTH_LONG).show();
                return;
            }
            UserProfile.saveProfile(profile, null);
            Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
            finish();
        });
    }

    private void showPhoto() {
        File file = AssetUtils.createFilesFile(this, getString(R.string.photo_file_name));
        // File.length() is 0 both for a missing file and for an empty one. In either case the
        // layout's own image stays.
        if (file.length() > 0) {
            photoView.setImageBitmap(BitmapDecoder.decode(file));
        }
    }

    private void savePhoto(Uri uri) {
        Bitmap bitmap;
        // try-with-resources closes the stream. Any failure to open or read it leaves the current
        // photo as it was.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return;
        }
        // decodeStream gives null for data it cannot decode. The profile's photo name changes only
        // after the PNG has been written.
        if (bitmap != null && BitmapUtils.saveBitmapPng(bitmap,
                AssetUtils.createFilesFile(this, getString(R.string.photo_file_name)))) {
            // Only the file name is kept, not a path. It is set on the shared profile, and the
            // Save button is what passes it to saveProfile.
            UserProfile.getInstance().photo = getString(R.string.photo_file_name);
            showPhoto();
        }
    }

    @Override
    public String getScreenName() {
        return "profile";
    }
}
