package com.gallatec.qualera;

import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.license.ui.ActivationKeyRequest;

@RunWith(RobolectricTestRunner.class)
public class ProActActivityTest {

    @Test
    public void termsTabShowsTheTerms() {
        ProActActivity activity = Robolectric.buildActivity(ProActActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView terms = activity.findViewById(R.id.terms);
        assertFalse(terms.getText().toString().trim().isEmpty());
    }

    @Test
    public void emptyPinIsRefused() {
        assertFalse(new ActivationKeyRequest("", "08012345678").validate());
    }
}
