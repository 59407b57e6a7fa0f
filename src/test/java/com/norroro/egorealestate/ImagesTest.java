package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.norroro.egorealestate.classes.Media;
import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.workers.SettingsWorker;
import com.novoda.imageloader.core.model.ImageTag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

/** Image screens: images by type, full-screen swipe, managing a property's images, editing one, the camera screen. */
public class ImagesTest extends AppTestBase {

    /** Seed property with 4 normal pictures (7011 described "Front"), a panoramic, 2 blueprints (7016 "Ground floor"), a logo and a brochure. */
    static final int TYPED = 1011;
    static final int LOAD_MORE = -161061273;

    // ---------------------------------------------------------------- jobs

    @Test
    public void viewMoreShowsImagesByTypeAndATapOpensThatImage() {
        PropertyDetailActivity detail = openProperty(login(), TYPED);
        assertTrue(shown(detail, R.id.btn_images_view_more));
        detail.findViewById(R.id.btn_images_view_more).performClick();
        ImagesDetailActivity images = next(detail, ImagesDetailActivity.class);

        assertEquals(4, flow(images, R.id.layout_inner_images_normal).getChildCount());
        assertEquals(2, flow(images, R.id.layout_inner_images_blueprint).getChildCount());
        assertEquals(1, flow(images, R.id.layout_inner_images_logo).getChildCount());
        assertEquals(1, flow(images, R.id.layout_inner_images_brochure).getChildCount());
        assertTrue(shown(images, R.id.layout_images_logo) && shown(images, R.id.layout_images_brochure));
        ImageView blueprint = (ImageView) flow(images, R.id.layout_inner_images_blueprint).getChildAt(0);
        assertTrue(url(blueprint).startsWith(Backend.mediaBaseUrl()));
        waitFor("thumbnail from the backend", () -> blueprint.getDrawable() instanceof BitmapDrawable);

        blueprint.performClick();
        ImagesFullActivity full = next(images, ImagesFullActivity.class);
        assertEquals("Ground floor - 5 / 8", full.getTitle().toString());
        assertEquals(4, ((ViewFlow) full.findViewById(R.id.img_viewflow)).getSelectedItemPosition());
    }

    @Test
    public void fullScreenOpensAtTheTappedImageAndSwipesPages() {
        PropertyDetailActivity detail = openProperty(login(), TYPED);
        ViewGroup line1 = detail.findViewById(R.id.layout_images_line1);
        line1.getChildAt(1).performClick();
        ImagesFullActivity full = next(detail, ImagesFullActivity.class);
        ViewFlow flow = full.findViewById(R.id.img_viewflow);
        assertEquals("2 / 8", full.getTitle().toString());
        assertEquals(url((ImageView) line1.getChildAt(1)), url((ImageView) flow.getSelectedView()));

        swipe(flow, -200);
        assertEquals("3 / 8", full.getTitle().toString());
        assertEquals(2, flow.getSelectedItemPosition());
        swipe(flow, 200);
        swipe(flow, 200);
        assertEquals("Front - 1 / 8", full.getTitle().toString());
        swipe(flow, 200);
        assertEquals(0, flow.getSelectedItemPosition());
        ImageView page = (ImageView) flow.getSelectedView();
        waitFor("full-screen image", () -> page.getDrawable() instanceof BitmapDrawable);
    }

    // ---------------------------------------------------------------- helpers

    /** The property's detail screen, opened from its row; a row not listed is looked for among all properties, on the second page. */
    static PropertyDetailActivity openProperty(MainActivity main, int id) {
        ListView list = waitForList(main, "properties");
        if (row(list, id) < 0) {
            shadowOf(main).clickMenuItem(R.id.action_search);
            Intent asked = shadowOf(main).peekNextStartedActivity();
            SearchFilterActivity filter = next(main, SearchFilterActivity.class);
            ViewGroup types = filter.findViewById(R.id.type_layout);
            for (int i = 0; i < types.getChildCount(); i++)
                if (types.getChildAt(i).getTag() == SearchType.searchAll) types.getChildAt(i).performClick();
            shadowOf(filter).clickMenuItem(R.id.action_ok);
            shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
            waitFor("all properties", () -> row(list, LOAD_MORE) >= 0);
            tap(list, row(list, LOAD_MORE));
            waitFor("row of property " + id, () -> row(list, id) >= 0);
        }
        tap(list, row(list, id));
        PropertyDetailActivity detail = next(main, PropertyDetailActivity.class);
        waitFor("property " + id, () -> shown(detail, R.id.layout_main));
        return detail;
    }

    static int row(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (list.getAdapter().getItemId(i) == id) return i;
        return -1;
    }

    static void tap(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    static FlowLayout flow(Activity a, int id) {
        return (FlowLayout) a.findViewById(id);
    }

    static String url(ImageView view) {
        return ((ImageTag) view.getTag()).getUrl();
    }

    static void swipe(ViewFlow flow, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = dx < 0 ? 300 : 20;
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, 100, 0));
    }
}
