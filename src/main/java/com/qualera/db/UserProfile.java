/*
 * Holds the app's single user profile, backed by AppDB's profileDao. getInstance loads the first
 * stored row, or inserts a default one, and caches it in a static field. saveProfiles writes
 * updates in an AsyncRunner background step and reports through an optional Callback. The has*
 * checks apply per-field length or format rules, which isComplete combines. toMap flattens the
 * fields into a string map with fixed keys.
 */
package com.qualera.db;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.AssetUtils;
import app.util2.AsyncRunner;
import app.util2.AsyncRunner.TaskCallback;
import app.util2.BitmapDecoder;
import app.util2.ListUtils;
import app.util2.PathUtils;
import com.qualera.db.AppDB.Callback;

public class UserProfile {

    public long rowId;

    /**
     * Set on the first getInstance call and returned by every later one; nothing in this class
     * clears or reloads it.
     */
    private static UserProfile instance;

    public String hash;
    public String email = "";
    public String name;
    public String username = "";
    public String phone = "";
    public String country;
    public String state = "";
    public String photo = "";
    public String regNo = "";
    public String subjectCombo = "";
    public String school = "";
    public boolean updated;
    public long timestamp;

    /**
     * The first call does DAO work on the calling thread: it loads the first profile row, or
     * inserts a default one and keeps its new rowId.
     */
    public static UserProfile getInstance() {

        if (instance != null) {
            return instance;
        }

        AppDB database = AppDB.getInstance();
        instance = database.profileDao().getFirst();

        if (instance == null) {

            instance = new UserProfile();
            // isDefaultCountry and isComplete compare this value case-insensitively.
            instance.country = "NIGERIA".toUpperCase();
            instance.rowId = database.profileDao().insert(instance);
        }

        return instance;
    }

    public static void syncProfile() {

        TaskCallback task = new TaskCallback() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {

                // Called only to fill the cached instance during the background step; onComplete
                // does nothing.
                UserProfile.getInstance();
            }

            @Override
            public void onComplete() {
            }
        };

        new AsyncRunner(task).execute();
    }

    public static void saveProfile(UserProfile profile, final Callback callback) {

        final List<UserProfile> list = new ArrayList<>();
        list.add(profile);
        saveProfiles(list, callback);
    }

    public static void saveProfiles(final List<UserProfile> profiles, final Callback callback) {

        TaskCallback task = new TaskCallback() {

            @Override
            public void onBefore() {
            }

            @Override
            public void onBackground() {

                AppDB database = AppDB.getInstance();
                database.profileDao().updateAll(profiles);
            }

            @Override
            public void onComplete() {

                if (callback != null) {
                    // Reports null; an update returns no ids here.
                    callback.onResult(null);
                }
            }
        };

        new AsyncRunner(task).execute();
    }

    public String getDisplayName() {
        // A username shorter than two characters falls back to name, which may itself be null.
        return hasUsername() ? username : name;
    }

    public Bitmap getPhotoBitmap(Context context) {

        if (photo == null || photo.length() == 0) {
            return null;
        }

        Bitmap bitmap = null;
        File file = AssetUtils.createFilesFile(context, photo);

        // File.length() is 0 for a missing or empty file, so both cases return null without
        // decoding.
        if (file.length() > 0) {
            bitmap = BitmapDecoder.decodeFile(file);
        }

        return bitmap;
    }

    public List<String> getSubjectList() {

        List<String> list = new ArrayList<>();

        if (subjectCombo == null || subjectCombo.length() == 0) {
            return list;
        }

        // Items are not trimmed: "Maths, Physics" gives "Maths" and " Physics". split also drops
        // trailing empty items.
        String[] subjects = subjectCombo.split(",");

        list = ListUtils.toList(subjects);
        return list;
    }

    public boolean hasCountry() {
        return country != null && country.length() > 0;
    }

    public boolean hasEmail() {
        return email != null && PathUtils.isValidEmail(email);
    }

    public boolean hasName() {
        // Requires at least two characters.
        return name != null && name.length() > 1;
    }

    public boolean hasPhone() {
        return phone != null && PathUtils.isValidPhone(phone);
    }

    public boolean hasPhoto() {
        return photo != null && photo.length() > 0;
    }

    public boolean hasRegNo() {
        // At least six characters; the content is not otherwise checked.
        return regNo != null && regNo.length() >= 6;
    }

    public boolean hasSchool() {
        return school != null && school.length() >= 2;
    }

    public boolean hasState() {
        return state != null && state.length() > 0;
    }

    public boolean isDefaultCountry() {
        // Null or empty counts as the default, matching the country a new profile gets in
        // getInstance.
        return country == null || country.length() == 0 || country.equalsIgnoreCase("NIGERIA");
    }

    public boolean hasUsername() {
        return username != null && username.length() > 1;
    }

    public boolean isComplete() {
        // State is required only for the default country. hasCountry runs first, so country is
        // non-null when equalsIgnoreCase is reached.
        return hasName() && hasEmail() && hasCountry() && (!country.equalsIgnoreCase("NIGERIA") || hasState());
    }

    public Map<String, String> toMap() {

        Map<String, String> map = new HashMap<>();

        String val = "";

        // Every field except username becomes "" when null; username is stored as is, so its value
        // may be null.
        val = name == null ? val : name;
        map.put("name", val);
        val = phone == null ? "" : phone;
        map.put("phone", val);
        val = country == null ? "" : country;
        map.put("country", val);
        val = state == null ? "" : state;
        map.put("state", val);
        val = email == null ? "" : email;
        map.put("email", val);
        val = photo == null ? "" : photo;
        map.put("photo", val);
        val = regNo == null ? "" : regNo;
        // Keys differ from some field names: regNo goes under "regno" and subjectCombo under
        // "subject_combo".
        map.put("regno", val);
        val = subjectCombo == null ? "" : subjectCombo;
        map.put("subject_combo", val);
        val = school == null ? "" : school;
        map.put("school", val);
        map.put("username", username);

        return map;
    }
}
