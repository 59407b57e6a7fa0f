/*
 * Robolectric tests of the app's helper calls, the shared library calls and the web-service
 * worker, each run against the backend that AppTestBase starts and resets before every test.
 * Worker calls answer asynchronously: Answers records every success or failure in arrival order,
 * and next waits on the main looper for the entry after those already seen. Other tests drive
 * helpers directly and read back the intents, files, gallery query results, settings, window flags
 * and SQLite rows they produce.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.WindowManager;

import com.norroro.egorealestate.classes.WSCallResult;
import com.norroro.egorealestate.workers.WSAccessWorker;
import com.norroro.jdframework.AppSettings;
import com.norroro.jdframework.JDDev;
import com.norroro.jdframework.MLS;
import com.norroro.jdframework.Mail;
import com.norroro.jdframework.SQLiteCommand;
import com.norroro.jdframework.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** TheApplication's helpers, the library's calls and the WSAccessWorker calls. */
public class AppHelpersTest extends AppTestBase {

    /** Collects what a WSAccessWorker reports: the result on success, the error code on failure. */
    private static class Answers implements WSAccessWorker.OnWSAccessListener {
        /**
         * Successes are stored as WSCallResult and failures as AppErrorCode in one list, so a test
         * can assert either kind at the same position.
         */
        final List<Object> got = new ArrayList<>();
        public void onWSAccessCallComplete(String method, WSCallResult result) { got.add(result); }
        public void onWSAccessCallFailed(String method, AppErrorCode error) { got.add(error); }

        /**
         * Each call builds a fresh worker that reports to this collector; the application object
         * fills both remaining setListener arguments.
         */
        WSAccessWorker worker() {
            WSAccessWorker ws = new WSAccessWorker();
            ws.setListener(this, app(), app());
            return ws;
        }

        Object next() {
            // Waits for the list to grow past its size on entry and returns that entry, so an
            // answer listed before the call is never returned again; waitFor fails the test after
            // 30 seconds without one.
            int n = got.size();
            waitFor("backend answer", () -> got.size() > n);
            return got.get(n);
        }

        JSONObject nextResult() throws Exception {
            Object answer = next();
            // A failure code here fails the assertion with the code in its message rather than
            // with a ClassCastException.
            assertTrue("failed: " + answer, answer instanceof WSCallResult);
            return ((WSCallResult) answer).resultObject;
        }
    }

    // ---------------------------------------------------------------- library and worker calls

    @Test
    public void mailSendPutsTheMessageInTheOutbox() {
        // Mail.Send is checked through what reaches the backend's outbox: exactly one message
        // carrying the recipient, subject and HTML flag passed in.
        assertTrue(Mail.Send("Ann", USER, "client@example.com", "Visit", "<p>Tomorrow</p>", true, app()));
        assertEquals(1, Backend.outbox().size());
        JSONObject mail = Backend.outbox().get(0);
        assertEquals("client@example.com", mail.optString("ToMail"));
        assertEquals("Visit", mail.optString("Subject"));
        assertTrue(mail.optBoolean("IsHtml"));
    }

    @Test
    public void createDemoMakesAnAccountOnceOnly() throws Exception {
        Answers answers = new Answers();
        answers.worker().callCreateDemo("Dora", "Dora Homes", "dora@example.com", "+351 210 000 000", 1);
        JSONObject demo = answers.nextResult();
        assertEquals("dora@example.com", demo.getString("Username"));
        assertTrue(demo.getInt("ApplicationID") > 0);

        // The same address a second time must be refused with errorCodeUserExists, even with a
        // different phone value.
        answers.worker().callCreateDemo("Dora", "Dora Homes", "dora@example.com", "", 1);
        assertEquals(AppErrorCode.errorCodeUserExists, answers.next());
    }

    @Test
    public void plansAndPricingUrlComesWithoutLogin() throws Exception {
        Answers answers = new Answers();
        answers.worker().callGetPlansAndPricingUrl();
        assertTrue(answers.nextResult().getString("Url").endsWith("/plans"));
    }

    @Test
    public void objectCountsNeedALoginAndCountEventsAndLeads() throws Exception {
        Answers answers = new Answers();
        // Before login the count call fails with errorCodeUnauthorized; after login() the counts
        // come from the backend's reset data, here 5 events and 4 leads.
        answers.worker().callGetObjectCount(ObjectType.objectTypeEvent);
        assertEquals(AppErrorCode.errorCodeUnauthorized, answers.next());

        login();
        answers.worker().callGetObjectCount(ObjectType.objectTypeEvent);
        assertEquals(5, answers.nextResult().getInt("Count"));
        answers.worker().callGetObjectCount(ObjectType.objectTypeLead);
        assertEquals(4, answers.nextResult().getInt("Count"));
    }

    // ---------------------------------------------------------------- TheApplication's helpers

    @Test
    public void mailUrlAndCallHelpersStartTheirIntents() {
        MainActivity main = start(MainActivity.class);

        // sendMail wraps an ACTION_SENDTO mailto intent in a chooser, and the address is
        // URL-encoded in the data string, so the at sign appears as %40.
        TheApplication.sendMail("client@example.com", main);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:client%40example.com", mail.getDataString());

        TheApplication.openUrl("example.com/house", main);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/house", view.getDataString());
        TheApplication.openUrl("https://example.com", main);
        assertEquals("https://example.com", shadowOf(main).getNextStartedActivity().getDataString());

        TheApplication.callNumber("+351210000000", main);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+351210000000", call.getDataString());

        // Empty input starts no activity for any of the three helpers.
        TheApplication.sendMail("", main);
        TheApplication.openUrl("", main);
        TheApplication.callNumber("", main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void imageAsBase64ReadsTheFile() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        byte[] bytes = {1, 2, 3, (byte) 0xFF, 0, 42};
        Files.write(file.toPath(), bytes);
        // The file: prefix is accepted and the bytes survive the Base64 round trip unchanged; a
        // missing file gives null instead of an exception.
        assertArrayEquals(bytes, Base64.decode(TheApplication.getImageAsBase64("file:" + file.getPath()), Base64.DEFAULT));
        assertNull(TheApplication.getImageAsBase64(file.getPath() + ".missing"));
        // A stream that fails after its first bytes checks that CopyStream lets the IOException
        // reach the caller.
        InputStream failsHalfway = new SequenceInputStream(new ByteArrayInputStream(bytes), new InputStream() {
            @Override public int read() throws IOException { throw new IOException("read error"); }
        });
        assertThrows(IOException.class, () -> Utils.CopyStream(failsHalfway, new ByteArrayOutputStream()));
    }

    /** A gallery stand-in answering the query getLastImageOrientation makes, with the given orientations, newest first. */
    private static void gallery(Integer... orientations) {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                // Rows are filled in projection order with a number counting down from the row
                // count and then the orientation, so with two orientations the first gets 2 and
                // the second 1.
                for (int i = 0; i < orientations.length; i++) cursor.addRow(new Object[]{orientations.length - i, orientations[i]});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    @Test
    public void lastImageOrientationFromGalleryOrExif() throws Exception {
        // A JPEG holding only an EXIF block with Orientation 6 (rotate 90).
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
        File file = File.createTempFile("rotated", ".jpg");
        Files.write(file.toPath(), jpeg);

        // With an empty gallery the orientation is read from the file's EXIF data, and a missing
        // file gives 0; once the gallery has rows, its first row's 270 wins over the file's 90.
        gallery();
        assertEquals(90, TheApplication.getLastImageOrientation(app(), file.getPath()));
        assertEquals(0, TheApplication.getLastImageOrientation(app(), file.getPath() + ".missing"));
        gallery(270, 90);
        assertEquals(270, TheApplication.getLastImageOrientation(app(), file.getPath()));
    }

    @Test
    public void everyStringTheAppNeedsHasText() throws Exception {
        app().testStrings();
    }

    // ---------------------------------------------------------------- the library's calls

    @Test
    public void settingsFromConfigAndSharedSettings() {
        // svc is read from the app's configured settings; for absent keys the given default comes
        // back with its own type, string or int.
        assertEquals("api", AppSettings.GetSetting(app(), "svc", ""));
        assertEquals("none", AppSettings.GetSetting(app(), "nokey", "none"));
        assertEquals(7, AppSettings.GetSetting(app(), "nokey", 7));
        // A shared setting reads its default until saved, then the saved value.
        assertEquals("fallback", AppSettings.readSharedSetting(app(), "LastAgency", "fallback"));
        AppSettings.saveSharedSetting(app(), "LastAgency", "Casa Lisboa");
        assertEquals("Casa Lisboa", AppSettings.readSharedSetting(app(), "LastAgency", "fallback"));
    }

    @Test
    public void mlsTextIsSplitByLanguage() {
        // Each language's text sits between its opening and closing tag; a language whose closing
        // tag is missing reads as empty.
        MLS both = new MLS("[EN-GB]Flat[/EN-GB][PT-PT]Apartamento[/PT-PT]");
        assertEquals("Flat", both.en);
        assertEquals("Apartamento", both.pt);
        MLS unclosed = new MLS("[PT-PT]Moradia[/PT-PT][EN-GB]House");
        assertEquals("Moradia", unclosed.pt);
        assertEquals("", unclosed.en);
    }

    @Test
    public void utilsDatesPricesLanguagesAndIds() {
        // The offset in the /Date(ms±hhmm)/ form is applied to the milliseconds: +0100 adds
        // 3600000 and -0030 subtracts 1800000; unparsable text gives time 0.
        assertEquals(1000L + 3600000L, Utils.getDateFromJSON("/Date(1000+0100)/").getTime());
        assertEquals(1000L - 1800000L, Utils.getDateFromJSON("/Date(1000-0030)/").getTime());
        assertEquals(1700000000000L, Utils.getDateFromJSON("/Date(1700000000000)/").getTime());
        assertEquals(0L, Utils.getDateFromJSON("garbage").getTime());
        Date iso = Utils.getDateFromISOString("2024-05-06T07:08:09");
        assertEquals("2024-05-06T07:08:09", Utils.getDateAsISOString(iso));
        // A slash-separated date is not in ISO form and gives null.
        assertNull(Utils.getDateFromISOString("06/05/2024"));
        assertEquals("06/05/2024", Utils.getDateAsString(Utils.getDateFromString("2024-05-06", "yyyy-MM-dd"), "dd/MM/yyyy"));
        assertEquals("", Utils.getDateAsString(null, true, false));
        assertEquals("", Utils.getDateAsString(new Date(1, 0, 1), true, false)); // 1901: taken as no date

        // Prices are rounded to whole units, grouped with dots and followed by the currency code:
        // 1234567.6 becomes 1.234.568.
        assertEquals("1.234.568 EUR", Utils.getPriceAsString(1234567.6, "EUR"));

        // The test's English locale yields the English codes, while a null context gives the
        // Portuguese code.
        assertEquals(Utils.CONST_LANGUAGE_EN, Utils.getWSLanguageCode(app()));
        assertEquals("EN-GB", Utils.getWSLanguageISOName(app()));
        assertFalse(Utils.isLanguagePt(app()));
        assertEquals(Utils.CONST_LANGUAGE_PT, Utils.getWSLanguageCode(null));

        // Temporary ids are negative; s2db doubles single quotes for use inside SQL string
        // literals.
        assertTrue(Utils.getTempId() < 0);
        assertEquals("it''s", Utils.s2db("it's"));
    }

    @Test
    public void makeLifeEasierAndKeepWifiOn() {
        MainActivity main = start(MainActivity.class);
        // MakeLifeEasier must keep the screen on at full brightness and take a wake lock that is
        // released again within ten seconds; the sleep advances Robolectric's clock to check that.
        JDDev.MakeLifeEasier(main);
        WindowManager.LayoutParams params = main.getWindow().getAttributes();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(1.0f, params.screenBrightness, 0.0f);
        assertTrue(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
        SystemClock.sleep(10 * 1000);
        assertFalse("the wake lock is not kept", org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());

        // KeepWiFiOn holds exactly one active WiFi lock.
        JDDev.KeepWiFiOn(main);
        assertEquals(1, shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    }

    @Test
    public void sqliteCommandCreatesWritesAndReads() {
        SQLiteCommand sql = new SQLiteCommand(app(), "helpers_test.db");
        // EgoID is UNIQUE, so the later insert with id 1 must fail, and executeSQL reports that as
        // false instead of throwing.
        sql.addCreateTableCommand("CREATE TABLE IF NOT EXISTS Agency (EgoID INTEGER UNIQUE, Name TEXT, Rate REAL)");
        sql.createTables();
        assertTrue(sql.checkTableExists("Agency"));
        assertFalse(sql.checkTableExists("Nothing"));
        assertTrue(sql.executeSQL("INSERT INTO Agency VALUES (1, '" + Utils.s2db("Ann's") + "', 2.5)"));
        // A trailing semicolon is accepted.
        assertTrue(sql.executeSQL("INSERT INTO Agency VALUES (2, 'Porto', 1.0);"));
        assertFalse(sql.executeSQL("INSERT INTO Agency VALUES (1, 'Again', 0)"));

        assertTrue(sql.executeQuery("SELECT EgoID, Name, Rate FROM Agency ORDER BY EgoID"));
        // hasRecords moves to the next row and reports whether there was one: the first call lands
        // on id 1, the second on id 2, the third returns false.
        assertTrue(sql.hasRecords());
        assertEquals(1, sql.getValueAsInt("EgoID"));
        assertEquals("Ann's", sql.getValueAsString(1));
        assertEquals(2.5, sql.getValueAsDouble("Rate"), 0.0);
        // An unknown column name reads as empty text rather than failing.
        assertEquals("", sql.getValueAsString("NoColumn"));
        assertTrue(sql.hasRecords());
        assertEquals("Porto", sql.getValueAsString("Name"));
        assertFalse(sql.hasRecords());
        sql.closeConnection();

        assertTrue(sql.executeQuery("SELECT * FROM Agency WHERE EgoID = 9"));
        assertFalse(sql.hasRecords());
        // With no rows the getters return defaults, here 0 for an int.
        assertEquals(0, sql.getValueAsInt(0));
        sql.closeConnection();
    }
}
