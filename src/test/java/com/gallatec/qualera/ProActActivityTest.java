package com.gallatec.qualera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qualera.db.TestSingletons;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.license.ui.ActivationKeyRequest;
import app.util2.AppConfig;
import app.util2.AppPreferences;
import backend.BackendServer;

/**
 * The activation store, opened as the home screen's activate row opens it, with the config the
 * home screen loads. Every path ends with the app unactivated.
 */
@RunWith(RobolectricTestRunner.class)
public class ProActActivityTest {
    /**
     * A new server for each test, on a free port.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer(0);
        server.start();
        AppConfig.loadConfig();
        AppPreferences.getInstance().putString("server_url", server.url());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Clears AppPreferences' static instance field so no preferences object, including the
        // server URL, carries over to the next test.
        Field prefs = AppPreferences.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        TestSingletons.reset();
    }

    private static ProActActivity open(int tab) {
        ProActActivity activity = Robolectric.buildActivity(ProActActivity.class, new Intent()).setup().get();
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(tab);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The payment option's form, as the list shows it when the option is expanded. */
    private static View paymentForm(ProActActivity activity, String option) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // A null convertView makes the adapter build a fresh form for child 0. The form is not
            // attached to the list.
            if (adapter.getGroup(i).equals(option)) return adapter.getChildView(i, 0, true, null, list);
        }
        throw new AssertionError("no option " + option);
    }

    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The match ignores case.
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(item)) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
        // Waits up to 200 × 25 ms and also runs delayed UI tasks, since the dialog may be posted
        // late.
        for (int i = 0; i < 200; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            // isShowing skips an earlier dialog of the same type that has already closed.
            if (type.isInstance(d) && d.isShowing()) return d;
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void termsTabShowsTheTerms() {
        ProActActivity activity = open(0);
        TextView terms = activity.findViewById(R.id.terms);
        assertFalse(terms.getText().toString().trim().isEmpty());
    }

    @Test
    public void emptyPinIsRefused() {
        // An empty PIN fails even with a valid phone number.
        assertFalse(new ActivationKeyRequest("", "08012345678").validate());
    }

    @Test
    public void pinIsSentAndRefusedByTheServer() throws Exception {
        ProActActivity activity = open(2);
        ((EditText) activity.findViewById(R.id.activation_pin)).setText("abcd123456");
        ((EditText) activity.findViewById(R.id.phone_number)).setText("08012345678");
        activity.findViewById(R.id.proceed).performClick();

        Dialog result = awaitDialog(androidx.appcompat.app.AlertDialog.class);
        // The test server refuses this PIN.
        assertEquals("The activation PIN could not be verified",
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        assertFalse(AppConfig.isActivatedFlag());
    }

    @Test
    public void offlineThePinBecomesAnSmsDraft() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so proceed composes an SMS instead of calling the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);
        ProActActivity activity = open(2);
        ((EditText) activity.findViewById(R.id.activation_pin)).setText("abcd123456");
        ((EditText) activity.findViewById(R.id.phone_number)).setText("08012345678");
        activity.findViewById(R.id.proceed).performClick();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + AppConfig.getSmsNumber(), sms.getDataString());
        // The PIN is upper-cased: "abcd123456" becomes "ABCD123456".
        assertEquals("ACTIVATE ABCD123456 " + AppConfig.productKey, sms.getStringExtra("sms_body"));
        assertFalse(AppConfig.isActivatedFlag());
    }

    @Test
    public void bankDepositFormComposesItsSms() {
        ProActActivity activity = open(1);
        View form = paymentForm(activity, "Pay By Transfer / Bank Deposit");
        ((EditText) form.findViewById(R.id.depositor_name)).setText("Ada Obi");
        Spinner bank = form.findViewById(R.id.bank_name);
        // The expected body reads the selected bank back, so any bank at position 1 will do.
        bank.setSelection(1);
        select(form.findViewById(R.id.payment_method), "Transfer");
        form.findViewById(R.id.proceed).performClick();

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:" + AppConfig.getIntlPhone(), sms.getDataString());
        assertEquals("BANK " + bank.getSelectedItem() + ", Transfer, Ada Obi, " + AppConfig.unitPrice + ", " + AppConfig.productKey,
                sms.getStringExtra("sms_body"));
    }

    @Test
    public void outletSearchAnswersFromTheServer() throws Exception {
        ProActActivity activity = open(1);
        View form = paymentForm(activity, "Buy From A Physical Sales Outlet");
        select(form.findViewById(R.id.states), "Lagos");
        ((EditText) form.findViewById(R.id.city)).setText("Ikeja");
        form.findViewById(R.id.proceed).performClick();

        TextView result = form.findViewById(R.id.outlet_result);
        // Polls up to 200 × 25 ms for the server's answer.
        for (int i = 0; i < 200 && result.getText().length() == 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Computer Village, 12 Otigba Street, Ikeja", result.getText().toString());
    }

    @Test
    public void googlePlayShowsNoPurchaseAndTheAppStaysUnactivated() throws Exception {
        ProActActivity activity = open(1);
        paymentForm(activity, "Pay With Google Play").findViewById(R.id.buy_button).performClick();

        Dialog sheet = awaitDialog(com.google.android.material.bottomsheet.BottomSheetDialog.class);
        // The sheet can be replaced, so the latest dialog is fetched again until the contact sheet
        // appears.
        for (int i = 0; i < 200 && sheet.findViewById(R.id.call_number) == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            sheet = ShadowDialog.getLatestDialog();
        }
        assertNotNull("the purchase ends at the contact sheet", sheet.findViewById(R.id.call_number));
        assertFalse(AppConfig.isActivatedFlag());
        // No activation key is stored.
        assertTrue(AppPreferences.getInstance().getActKey().isEmpty());
    }
}
