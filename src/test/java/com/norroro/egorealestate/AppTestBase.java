package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the backend stand-in and offers the waits, lookups and the login that the app's tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String USER = "ann@example.com";
    public static final String PASS = "secret";

    static {
        // Robolectric's spinner shadow calls the listener itself on setSelection, and the real
        // spinner calls it again on layout: the action-bar dropdown would pick its section twice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
    }

    /** Runs the main looper until the condition holds; background AsyncTask work runs meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen built again from the state it saved, as after a rotation. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T rotated(T activity) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    /** Starts the activity that `from` asked for last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public static TheApplication app() {
        return (TheApplication) RuntimeEnvironment.getApplication();
    }

    /** Types into an edit box and presses the keyboard's Done, where the app stores the value. */
    public static void type(Activity activity, int id, String value) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.setText(value);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The position of the row with this id, or -1. */
    public static int position(ListView list, long id) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == id) return i;
        return -1;
    }

    /** Runs the main looper for a while: lets pending calls answer, or shows that something did not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor("settling", () -> System.currentTimeMillis() > end);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The main screen after a login typed on the login screen, with the properties list loaded. */
    public static MainActivity login(String user, String pass) {
        MainActivity main = start(MainActivity.class);
        waitFor("login form", () -> main.findViewById(R.id.txt_user) != null && main.findViewById(R.id.txt_user).isEnabled());
        ((EditText) main.findViewById(R.id.txt_user)).setText(user);
        ((EditText) main.findViewById(R.id.txt_pass)).setText(pass);
        main.findViewById(R.id.btn_dologin).performClick();
        return main;
    }

    public static MainActivity login() {
        MainActivity main = login(USER, PASS);
        waitForList(main, "properties");
        return main;
    }

    /** Waits until the section list shows rows. */
    public static ListView waitForList(Activity main, String what) {
        waitFor(what + " list", () -> main.getActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST
                && main.findViewById(R.id.object_list) != null
                && ((ListView) main.findViewById(R.id.object_list)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.object_list)).getAdapter().getCount() > 0);
        return (ListView) main.findViewById(R.id.object_list);
    }
}
