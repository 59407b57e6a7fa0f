/*
 * Launches MainActivity and checks that it reaches the login screen: its title equals the app's
 * full-title string, and the user, password, login and recover views are shown.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void freshStartShowsTheLoginScreen() {
        MainActivity main = start(MainActivity.class);
        waitFor("login fields", () -> shown(main, R.id.btn_dologin));
        assertEquals(main.getString(R.string.STR_AppFullTitle), main.getTitle().toString());
        assertTrue(shown(main, R.id.txt_user));
        assertTrue(shown(main, R.id.txt_pass));
        assertTrue(shown(main, R.id.btn_recover));
    }
}
