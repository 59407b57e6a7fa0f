/*
 * Drives the property image screens under Robolectric: listing images by type, the full-screen
 * pager, the editor that adds, removes and describes a property's images, and the camera screen.
 * Tests open a property through `openProperty` and its editor through `openEditor`, then step
 * screen to screen with `next`, handing each child's result back with `returnTo`. `Gallery` stands
 * in for the device's MediaStore images under the "media" authority, and `shoot` writes a picture
 * where the capture intent asks. The `NoCamera` and `DeviceCamera` shadows replace `Camera` per
 * test through `@Config`. Tests that save end with `saveAndSync`, which leaves the property and
 * waits until no property is left to sync, before checking what the backend serves.
 */
package com.norroro.egorealestate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.norroro.egorealestate.classes.Property;
import com.norroro.egorealestate.workers.SettingsWorker;
import com.novoda.imageloader.core.model.ImageTag;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

/** Image screens: images by type, full-screen swipe, managing a property's images, editing one, the camera screen. */
public class ImagesTest extends AppTestBase {

    /** Seed property with 4 normal pictures (7011 described "Front"), a panoramic, 2 blueprints (7016 "Ground floor"), a logo and a brochure. */
    static final int TYPED = 1011;
    /**
     * Item id of the list's "load more" row, looked up by `openProperty` to reach the second page.
     */
    static final int LOAD_MORE = Constants.LOAD_MORE_ID;

    // ---------------------------------------------------------------- image screens

    @Test
    public void viewMoreShowsImagesByTypeAndATapOpensThatImage() {
        PropertyDetailActivity detail = openProperty(login(), TYPED);
        assertTrue(shown(detail, R.id.btn_images_view_more));
        detail.findViewById(R.id.btn_images_view_more).performClick();
        ImagesDetailActivity images = next(detail, ImagesDetailActivity.class);

        // The four flows hold 4 + 2 + 1 + 1 = 8 images; the property's panoramic is not among
        // them.
        assertEquals(4, flow(images, R.id.layout_inner_images_normal).getChildCount());
        assertEquals(2, flow(images, R.id.layout_inner_images_blueprint).getChildCount());
        assertEquals(1, flow(images, R.id.layout_inner_images_logo).getChildCount());
        assertEquals(1, flow(images, R.id.layout_inner_images_brochure).getChildCount());
        assertTrue(shown(images, R.id.layout_images_logo) && shown(images, R.id.layout_images_brochure));
        ImageView blueprint = (ImageView) flow(images, R.id.layout_inner_images_blueprint).getChildAt(0);
        // Thumbnails point at the backend's media URL, and the wait below shows the loader
        // actually fetched one.
        assertTrue(url(blueprint).startsWith(Backend.mediaBaseUrl()));
        waitFor("thumbnail from the backend", () -> blueprint.getDrawable() instanceof BitmapDrawable);

        blueprint.performClick();
        ImagesFullActivity full = next(images, ImagesFullActivity.class);
        // The first blueprint follows the 4 normal pictures, so it sits at index 4, shown 1-based
        // as "5 / 8", prefixed with its description.
        assertEquals("Ground floor - 5 / 8", full.getTitle().toString());
        assertEquals(4, ((ViewFlow) full.findViewById(R.id.img_viewflow)).getSelectedItemPosition());
    }

    @Test
    public void fullScreenOpensAtTheTappedImageAndSwipesPages() {
        PropertyDetailActivity detail = openProperty(login(), TYPED);
        ViewGroup line1 = detail.findViewById(R.id.layout_images_line1);
        // The second thumbnail of the first line opens the pager at index 1, hence "2 / 8".
        line1.getChildAt(1).performClick();
        ImagesFullActivity full = next(detail, ImagesFullActivity.class);
        ViewFlow flow = full.findViewById(R.id.img_viewflow);
        assertEquals("2 / 8", full.getTitle().toString());
        assertEquals(url((ImageView) line1.getChildAt(1)), url((ImageView) flow.getSelectedView()));

        // A negative dx drags left and moves one page forward, from index 1 to 2.
        swipe(flow, -200);
        assertEquals("3 / 8", full.getTitle().toString());
        assertEquals(2, flow.getSelectedItemPosition());
        swipe(flow, 200);
        swipe(flow, 200);
        // Two right swipes return to index 0, whose picture carries the description "Front".
        assertEquals("Front - 1 / 8", full.getTitle().toString());
        // A further right swipe on the first page stays at index 0.
        swipe(flow, 200);
        assertEquals(0, flow.getSelectedItemPosition());
        ImageView page = (ImageView) flow.getSelectedView();
        waitFor("full-screen image", () -> page.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void managedImagesReturnToTheEditorAndTheNextSyncUploadsThem() throws Exception {
        // Registered under "media" so the app's MediaStore queries resolve to this fake gallery.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        Uri picked = gallery.add(jpeg(), 0);
        // With the camera feature present the camera button starts a capture request instead of
        // showing the error toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = login();
        PropertyDetailActivity detail = openProperty(main, 1007);
        PropertyEditActivity editor = openEditor(detail);
        editor.findViewById(R.id.btn_manage).performClick();
        ImagesEditActivity images = next(editor, ImagesEditActivity.class);
        FlowLayout normal = flow(images, R.id.layout_inner_images_normal);
        // Property 1007 starts with a single normal picture.
        assertEquals(1, normal.getChildCount());

        images.findViewById(R.id.btn_add_gallery).performClick();
        Intent pick = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        images.findViewById(R.id.btn_add_camera).performClick();
        File shot = shoot(images);
        // One picture from the gallery and one from the camera join the existing one, making 3.
        assertEquals(3, normal.getChildCount());
        assertFalse("camera file copied into the app's media folder, then deleted", shot.exists());
        // Both added pictures are copied into the app's private "EgoMedia" folder, one file each.
        assertEquals(2, images.getDir("EgoMedia", 0).list().length);

        // Deleting the first child, the property's existing picture, asks for confirmation before
        // removing it.
        normal.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals(images.getString(R.string.STR_DeleteImageConfirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, normal.getChildCount());
        shadowOf(images).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        JSONArray kept = new JSONArray(shadowOf(images).getResultIntent().getStringExtra("IntentExtraMedias"));
        JSONArray gone = new JSONArray(shadowOf(images).getResultIntent().getStringExtra("IntentExtraMediasToDelete"));
        assertEquals(2, kept.length());
        // The removed picture leaves as an entry in the delete list, identified by its `MediaID`
        // 7006.
        assertEquals(7006, gone.getJSONObject(0).getInt("MediaID"));

        saveAndSync(main, detail, editor, images);
        detail = openProperty(main, 1007);
        ViewGroup line1 = detail.findViewById(R.id.layout_images_line1);
        assertEquals(2, line1.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView thumb = (ImageView) line1.getChildAt(i);
            // After the sync both thumbnails come from the backend's media URL, and neither URL
            // contains "p1007-a".
            assertTrue(url(thumb).startsWith(Backend.mediaBaseUrl()) && !url(thumb).contains("p1007-a"));
            waitFor("uploaded picture served", () -> thumb.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void pictureOfAPropertySavedTwiceBeforeASyncIsKeptAndUploaded() throws Exception {
        Uri picked = Robolectric.setupContentProvider(Gallery.class, "media").add(jpeg(), 0);
        MainActivity main = login();
        PropertyDetailActivity detail = openProperty(main, 1007);
        PropertyEditActivity editor = openEditor(detail);
        // The editor's gallery button opens the images screen, which at once starts its own pick
        // request; that request is answered here.
        editor.findViewById(R.id.btn_add_gallery).performClick();
        ImagesEditActivity images = next(editor, ImagesEditActivity.class);
        shadowOf(images).receiveResult(shadowOf(images).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(images).clickMenuItem(R.id.action_ok);
        returnTo(editor, images);
        shadowOf(editor).clickMenuItem(R.id.action_ok);
        returnTo(detail, editor);
        editor = openEditor(detail);
        type(editor, R.id.edit_reference, "LX-1007-B");
        shadowOf(editor).clickMenuItem(R.id.action_ok);
        returnTo(detail, editor);
        // Saving the property a second time with the picture still pending must not remove the
        // copied file.
        assertEquals("the second save keeps the picture file", 1, images.getDir("EgoMedia", 0).list().length);

        shadowOf(detail).clickMenuItem(android.R.id.home);
        returnTo(main, detail);
        waitFor("sync", () -> Property.getPropertiesToSync(main, app()).isEmpty());
        detail = openProperty(main, 1007);
        assertEquals("LX-1007-B", detail.getTitle().toString());
        ViewGroup line1 = detail.findViewById(R.id.layout_images_line1);
        // The existing picture plus the uploaded one.
        assertEquals(2, line1.getChildCount());
        assertTrue(url((ImageView) line1.getChildAt(1)).startsWith(Backend.mediaBaseUrl()));
    }

    @Test
    public void imageEditStoresTheDescriptionInTheUiLanguageAndThePublishFlagAndKeepsThePanoramic() throws Exception {
        MainActivity main = login();
        PropertyDetailActivity detail = openProperty(main, TYPED);
        PropertyEditActivity editor = openEditor(detail);
        editor.findViewById(R.id.btn_manage).performClick();
        ImagesEditActivity images = next(editor, ImagesEditActivity.class);
        // Index 0 is picture 7011, described "Front" and marked for publishing.
        ImageEditActivity edit = editImage(images, 0);
        EditText description = edit.findViewById(R.id.edit_description);
        CheckBox publish = edit.findViewById(R.id.check_publish_on_internet);
        assertEquals("Front", description.getText().toString());
        assertTrue(publish.isChecked());

        description.setText("Front door");
        // The Done action commits the typed text; the later test shows saving without Done commits
        // it too.
        description.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Clears the publish box, which was checked.
        publish.performClick();
        shadowOf(edit).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        JSONObject media = new JSONObject(shadowOf(edit).getResultIntent().getStringExtra("IntentExtraMedia"));
        assertEquals(7011, media.getInt("MediaID"));
        assertFalse(media.getBoolean("CanPublish"));
        // Descriptions are language-tagged strings; only the UI language's entry (EN-GB) is
        // replaced, and the PT-PT one is kept.
        assertTrue(names(media).containsAll(List.of("[EN-GB]Front door[/EN-GB]", "[PT-PT]Fachada[/PT-PT]")));

        returnTo(images, edit);
        shadowOf(images).clickMenuItem(R.id.action_ok);
        // The edited picture is still the first of the returned medias, carrying the edits.
        JSONObject returned = new JSONArray(shadowOf(images).getResultIntent().getStringExtra("IntentExtraMedias")).getJSONObject(0);
        assertEquals(7011, returned.getInt("MediaID"));
        assertFalse(returned.getBoolean("CanPublish"));
        assertTrue(names(returned).contains("[EN-GB]Front door[/EN-GB]"));

        saveAndSync(main, detail, editor, images);
        detail = openProperty(main, TYPED);
        detail.findViewById(R.id.btn_images_view_more).performClick();
        String medias = shadowOf(detail).getNextStartedActivity().getStringExtra("IntentExtraMedias");
        // The 8 editable images plus panoramic 7015, which the editor never showed, make 9 after
        // the save.
        assertEquals("the panoramic, left out of the editor, stays", 9, new JSONArray(medias).length());
        assertTrue(medias.contains("\"MediaID\":7015"));
    }

    @Test
    public void cameraScreenSavesPicturesIntoTheAppFolderSetsTheFlashAndReturnsThem() {
        CameraActivity screen = start(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        FrameLayout preview = screen.findViewById(R.id.camera_preview);
        waitFor("camera preview", () -> preview.getChildCount() == 1);
        assertTrue(preview.getChildAt(0) instanceof CameraPreview);
        // The preview keeps its camera in the private field `_camera`, read by reflection.
        Camera camera = ReflectionHelpers.getField(preview.getChildAt(0), "_camera");
        assertTrue(shadowOf(camera).isPreviewing());
        SurfaceHolder holder = ((SurfaceView) preview.getChildAt(0)).getHolder();
        // Iterates a copy of the callback list, so the loop is unaffected if a callback adds or
        // removes callbacks.
        for (SurfaceHolder.Callback callback : List.copyOf(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()))
            callback.surfaceCreated(holder);
        // After `surfaceCreated` the preview gives the camera the holder's surface to draw into.
        assertSame(holder, shadowOf(camera).getPreviewDisplay());

        screen.findViewById(R.id.btn_flash).performClick();
        // One tap on the flash button sets the flash mode to on.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        screen.findViewById(R.id.btn_capture).performClick();
        // The screen toasts the saved picture's file URI; the test turns it back into a path.
        waitFor("saved picture", () -> toast() != null && toast().startsWith("file:"));
        File saved = new File(URI.create(toast()));
        assertTrue(saved.exists());
        assertEquals(screen.getDir("EgoMedia", 0), saved.getParentFile());

        screen.findViewById(R.id.btn_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result carries every saved picture as a list of file URI strings.
        assertEquals(List.of(saved.toURI().toString()), shadowOf(screen).getResultIntent().getSerializableExtra("IntentExtraImageUrls"));
    }

    // ---------------------------------------------------------------- rules and failure paths

    @Test
    public void cameraScreenWithTheGalleryOptionSavesIntoTheGallery() {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        // With this option on the capture is also recorded in the gallery.
        SettingsWorker.setIsSaveImagesToGallery(true, RuntimeEnvironment.getApplication());
        CameraActivity screen = start(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        FrameLayout preview = screen.findViewById(R.id.camera_preview);
        waitFor("camera preview", () -> preview.getChildCount() == 1);
        screen.findViewById(R.id.btn_capture).performClick();
        waitFor("saved picture", () -> toast() != null && toast().startsWith("file:"));
        File saved = new File(URI.create(toast()));
        assertEquals(1, gallery.rows.size());
        // The gallery row's path column (index 1) is the saved file, so the file was written
        // through the provider's `insert`.
        assertEquals(gallery.rows.get(0)[1], saved.getPath());
        assertTrue(saved.exists());
        screen.findViewById(R.id.btn_close).performClick();
        assertEquals(List.of(saved.toURI().toString()), shadowOf(screen).getResultIntent().getSerializableExtra("IntentExtraImageUrls"));
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void cameraScreenWithoutACameraShowsTheErrorAndCloses() {
        CameraActivity screen = start(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        waitFor("close", screen::isFinishing);
        assertEquals(screen.getString(R.string.STR_ErrorCameraImage), toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    @Config(shadows = DeviceCamera.class)
    public void cameraButtonsWaitForTheCameraThatAPauseReleases() {
        List<Runnable> opens = new ArrayList<>();
        // AsyncTask jobs are collected instead of run, so the test decides when the camera opens
        // relative to pause and resume.
        ShadowPausedAsyncTask.overrideExecutor(opens::add);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity screen = controller.get();
        screen.findViewById(R.id.btn_capture).performClick(); // while the camera is opening
        controller.pause();
        // The first open runs only after the pause; the camera it gets must not stay open.
        opens.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        Camera late = ReflectionHelpers.getField(screen, "_camera");
        assertTrue("no camera is kept open after the pause", late == null || shadowOf(late).isReleased());

        controller.resume();
        // Resume queued a second open; it is run here and its camera is previewing.
        opens.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(screen, "_camera");
        assertTrue(shadowOf(camera).isPreviewing());
        controller.pause();
        // Pausing releases the camera; with `DeviceCamera` any later use of it throws.
        assertTrue(shadowOf(camera).isReleased());
        controller.resume(); // the buttons are tapped before the camera is open again
        // These taps come before the new open is run, so they must not touch the released camera.
        screen.findViewById(R.id.btn_flash).performClick();
        screen.findViewById(R.id.btn_capture).performClick();
        screen.findViewById(R.id.btn_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void optionToSaveInGalleryKeepsTheCameraShotThere() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = login();
        // Navigation item 5 holds the options with the gallery checkbox; item 1 below is the
        // properties list `openProperty` waits for.
        main.getActionBar().setSelectedNavigationItem(5);
        waitFor("options", () -> shown(main, R.id.check_save_in_gallery));
        main.findViewById(R.id.check_save_in_gallery).performClick();
        assertTrue(SettingsWorker.getIsSaveImagesToGallery(main));
        main.getActionBar().setSelectedNavigationItem(1);

        PropertyEditActivity editor = openEditor(openProperty(main, 1007));
        editor.findViewById(R.id.btn_add_camera).performClick();
        ImagesEditActivity opened = next(editor, ImagesEditActivity.class);
        Intent camera = shadowOf(opened).getNextStartedActivity();
        // Recreates the images screen while the camera app is in front; the new instance must not
        // start a second capture.
        ImagesEditActivity images = rotated(opened); // while the camera is in front
        assertNull("the camera opens once", shadowOf(images).getNextStartedActivity());
        // The shot is written to the file the first instance put in `EXTRA_OUTPUT`.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        // The result is delivered to the recreated instance with the request code the first
        // instance used.
        images.onActivityResult(shadowOf(opened).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, null);
        assertTrue(shot.exists());
        // The kept shot is announced to the media scanner by a broadcast carrying its file URI.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                scan -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && Uri.fromFile(shot).equals(scan.getData())));
        assertEquals(2, flow(images, R.id.layout_inner_images_normal).getChildCount());
        // The shot also gets a copy in "EgoMedia"; the original stays in place, unlike the default
        // case, which deletes it.
        assertEquals(1, images.getDir("EgoMedia", 0).list().length);
    }

    @Test
    public void cameraMissingOrCancelledAddsNothing() throws Exception {
        ImagesEditActivity images = manageImages(1007);
        images.findViewById(R.id.btn_add_camera).performClick();
        // The camera feature is not set yet, so the button only toasts and starts nothing.
        assertEquals(images.getString(R.string.STR_ErrorCameraImage), toast());
        assertNull(shadowOf(images).getNextStartedActivity());

        shadowOf(images.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        images.findViewById(R.id.btn_add_camera).performClick();
        Intent shot = shadowOf(images).getNextStartedActivity();
        // The output file exists before the camera app runs; cancelling deletes it.
        File placeholder = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(placeholder.exists());
        shadowOf(images).receiveResult(shot, Activity.RESULT_CANCELED, null);
        assertFalse(placeholder.exists());
        assertEquals(1, flow(images, R.id.layout_inner_images_normal).getChildCount());
    }

    @Test
    public void galleryWithoutAPictureOrWithAMissingFileAddsNothing() throws Exception {
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        // A gallery row whose file was never written.
        Uri gone = gallery.add(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "removed.jpg"), 0);
        PropertyEditActivity editor = openEditor(openProperty(login(), 1007));
        editor.findViewById(R.id.btn_add_gallery).performClick();
        ImagesEditActivity images = next(editor, ImagesEditActivity.class);
        Intent pick = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A result without data gives the gallery error; the row pointing to a missing file gives
        // the cannot-use error.
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, null);
        assertEquals(images.getString(R.string.STR_ErrorGalleryImage), toast());
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        assertEquals(images.getString(R.string.STR_CantUseImage), toast());
        assertEquals(1, flow(images, R.id.layout_inner_images_normal).getChildCount());
        shadowOf(images).clickMenuItem(R.id.action_ok);
        // Nothing was added or removed, so OK returns cancelled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(images).getResultCode());
    }

    @Test
    public void deleteAsksFirstAndCancelDiscardsTheEdits() throws Exception {
        ImagesEditActivity images = manageImages(1007);
        FlowLayout normal = flow(images, R.id.layout_inner_images_normal);
        normal.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // The negative button keeps the picture; the positive one removes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, normal.getChildCount());
        normal.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, normal.getChildCount());
        // Cancel finishes with a cancelled result, so the removal never reaches the editor.
        shadowOf(images).clickMenuItem(R.id.action_cancel);
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(images).getResultCode());
    }

    @Test
    public void imageEditTakesTextTypedWithoutDoneAndReturnsNothingWhenUnchanged() throws Exception {
        ImagesEditActivity images = manageImages(TYPED);
        ImageEditActivity unchanged = editImage(images, 0);
        // Saving an untouched image returns cancelled instead of an unchanged copy.
        shadowOf(unchanged).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());

        ImageEditActivity typed = editImage(images, 1);
        ((EditText) typed.findViewById(R.id.edit_description)).setText("Kitchen");
        shadowOf(typed).clickMenuItem(R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(typed).getResultCode());
        JSONObject media = new JSONObject(shadowOf(typed).getResultIntent().getStringExtra("IntentExtraMedia"));
        assertEquals(7012, media.getInt("MediaID"));
        assertTrue(names(media).contains("[EN-GB]Kitchen[/EN-GB]"));
    }

    // ---------------------------------------------------------------- helpers

    /** The property's detail screen, opened from its row; a row not listed is looked for among all properties, on the second page. */
    static PropertyDetailActivity openProperty(MainActivity main, int id) {
        ListView list = waitForList(main, "properties");
        // A property missing from the default list is looked for by setting the filter to "all"
        // and loading the next page.
        if (position(list, id) < 0) {
            shadowOf(main).clickMenuItem(R.id.action_search);
            SearchFilterActivity filter = next(main, SearchFilterActivity.class);
            ViewGroup types = filter.findViewById(R.id.type_layout);
            for (int i = 0; i < types.getChildCount(); i++)
                if (types.getChildAt(i).getTag() == SearchType.searchAll) types.getChildAt(i).performClick();
            shadowOf(filter).clickMenuItem(R.id.action_ok);
            returnTo(main, filter);
            // The "all" list shows the load-more row once its first page is in; tapping that row
            // fetches the second page.
            waitFor("all properties", () -> position(list, LOAD_MORE) >= 0);
            tap(list, position(list, LOAD_MORE));
            waitFor("row of property " + id, () -> position(list, id) >= 0);
        }
        tap(list, position(list, id));
        PropertyDetailActivity detail = next(main, PropertyDetailActivity.class);
        waitFor("property " + id, () -> shown(detail, R.id.layout_main));
        return detail;
    }

    static PropertyEditActivity openEditor(PropertyDetailActivity detail) {
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        return next(detail, PropertyEditActivity.class);
    }

    static ImagesEditActivity manageImages(int propertyId) {
        PropertyEditActivity editor = openEditor(openProperty(login(), propertyId));
        editor.findViewById(R.id.btn_manage).performClick();
        return next(editor, ImagesEditActivity.class);
    }

    /** Takes the managed images into the editor, saves, leaves the property and waits for the sync. */
    static void saveAndSync(MainActivity main, PropertyDetailActivity detail, PropertyEditActivity editor, ImagesEditActivity images) {
        // Hands the images result to the editor before saving, so the save includes the image
        // changes.
        returnTo(editor, images);
        shadowOf(editor).clickMenuItem(R.id.action_ok);
        returnTo(detail, editor);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        returnTo(main, detail);
        // Leaving the property lets the app sync; the wait ends when no property is left to sync.
        waitFor("sync", () -> Property.getPropertiesToSync(main, app()).isEmpty());
    }

    static ImageEditActivity editImage(ImagesEditActivity images, int index) {
        // Each normal picture's view has its own edit button, found within that child.
        flow(images, R.id.layout_inner_images_normal).getChildAt(index).findViewById(R.id.btn_edit).performClick();
        return next(images, ImageEditActivity.class);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper so the dialog button's handler and the view changes it causes run
        // before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> names(JSONObject media) throws Exception {
        List<String> names = new ArrayList<>();
        // Collects every entry of the media's "Description" array, one language-tagged string
        // each.
        for (int i = 0; i < media.getJSONArray("Description").length(); i++) names.add(media.getJSONArray("Description").getString(i));
        return names;
    }

    /** Gives the child's result to the parent that started it. */
    static void returnTo(Activity parent, Activity child) {
        // The child's own start intent serves as the request being answered, with whatever result
        // the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Plays the camera app for the image editor's capture request: writes a picture into the asked file. */
    static File shoot(ImagesEditActivity images) throws Exception {
        Intent capture = shadowOf(images).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app chooses the file and passes it as `EXTRA_OUTPUT`; the picture is written
        // straight to that path.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(out.getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // The result carries no data, as the file itself holds the picture.
        shadowOf(images).receiveResult(capture, Activity.RESULT_OK, null);
        return file;
    }

    static File jpeg() throws Exception {
        // A small JPEG in the external cache dir, the file a gallery row points to.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.jpg");
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 10, 0xff8800);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** The device's picture gallery (MediaStore images): rows of id, file path and orientation. */
    public static class Gallery extends ContentProvider {
        /**
         * Each row is {id, file path, orientation}; ids run from 1 in adding order.
         */
        final List<Object[]> rows = new ArrayList<>();

        Uri add(File file, int orientation) {
            // The id is the row count before adding plus one, and the URI below uses the count
            // after adding, so both are the same number; the first add gives id 1 and a URI ending
            // in "/1".
            rows.add(new Object[] {(long) rows.size() + 1, file.getPath(), orientation});
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
        }

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            // Rows come back newest first; a numeric last segment limits the cursor to the row
            // with that id, otherwise every row is returned.
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = rows.get(i);
                if (id.matches("\\d+") && Long.parseLong(id) != (long) row[0]) continue;
                Object[] values = new Object[projection.length];
                for (int k = 0; k < projection.length; k++)
                    values[k] = projection[k].equals(MediaStore.Images.Media._ID) ? row[0]
                            : projection[k].equals(MediaStore.Images.Media.DATA) ? row[1]
                            : projection[k].equals(MediaStore.Images.Media.ORIENTATION) ? row[2] : null;
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            // Files are named by the next row number, such as IMG_1.jpg for the first insert.
            File file = new File(dir, "IMG_" + (rows.size() + 1) + ".jpg");
            // The row is added before any bytes are written, so it points at a file that does not
            // exist yet.
            Uri item = add(file, 0);
            // the picture's bytes go to its file (a ParcelFileDescriptor can't be closed on this JVM)
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try { return new FileOutputStream(file); } catch (FileNotFoundException e) { throw new IllegalStateException(e); }
            });
            return item;
        }

        /**
         * Deletes and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A device without a back-facing camera: Camera.open() answers null. */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() { return null; }
    }

    /** A camera that fails once released, as a device's does. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @Implementation
        protected Camera.Parameters getParameters() { inUse(); return super.getParameters(); }
        @Implementation
        protected void stopPreview() { inUse(); super.stopPreview(); }
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            inUse();
            super.takePicture(shutter, raw, jpeg);
        }
        private void inUse() {
            // Any guarded call on a released camera throws, so a test fails if the screen keeps
            // using the camera after a pause.
            if (isReleased()) throw new RuntimeException("Camera is being used after Camera.release() was called");
        }
    }

    static void tap(ListView list, int pos) {
        // Passes the adapter's item id, so the click reports the record behind that row.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    static FlowLayout flow(Activity a, int id) {
        return (FlowLayout) a.findViewById(id);
    }

    static String url(ImageView view) {
        // The image loader's tag on the view holds the URL the view was asked to show.
        return ((ImageTag) view.getTag()).getUrl();
    }

    static void swipe(ViewFlow flow, float dx) {
        long t = SystemClock.uptimeMillis();
        // A leftward drag starts at x 300 and a rightward one at x 20; with dx -200 the finger
        // goes 300, 200, 100.
        float x = dx < 0 ? 300 : 20;
        // Down, move and up share one down time and are 100 ms apart, ending at x + dx on the same
        // row y 100.
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, 100, 0));
    }
}
