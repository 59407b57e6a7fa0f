/*
 * Describes one media item, such as an image, with its ids, description, URLs and publish flag,
 * and converts it to and from JSON using the same keys. Two static factories build a new local
 * item from an image. One takes a file or content URI, resolves the path and orientation, then
 * decodes, crops and rotates the picture. The other takes a contact's photo blob. Both write a
 * JPEG at quality 90 into the app-private EgoMedia directory under a timestamped name, point every
 * display URL at that file, and assign a temporary id and canPublish true.
 */
package com.norroro.egorealestate.classes;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.norroro.egorealestate.Constants;
import com.norroro.egorealestate.ImageType;
import com.norroro.egorealestate.TheApplication;
import com.norroro.jdframework.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Media {

    /**
     * Factories set this from Utils.getTempId; getAsJsonObject writes any nonzero value, negative
     * included.
     */
    public int mediaId;
    public Date creationDate;
    public MLSString description;
    /**
     * Serialized whenever non-null, so the default empty string is still written as JsonValue.
     */
    public String mediaJson;
    public String urlThumbnail;
    public String urlThumbnail2x;
    public String urlFullScreen;
    public String urlFullScreen2x;
    /**
     * Set by the factories to a file: URI from File.toURI; deleteLocalFile strips the scheme to
     * get back a path.
     */
    public String urlLocal;
    public int mediaTypeId;
    public String mediaUid;
    public int size;
    public boolean canPublish;
    public String fileName;
    public String urlOriginal;

    /**
     * Strings start empty rather than null because getAsJsonObject calls isEmpty on most of them.
     * A null there would throw, be caught, and cut the output short at that key.
     */
    public Media() {
        mediaId = 0;
        creationDate = null;
        description = null;
        mediaJson = "";
        urlThumbnail = "";
        urlThumbnail2x = "";
        urlFullScreen = "";
        urlFullScreen2x = "";
        urlLocal = "";
        mediaTypeId = 0;
        mediaUid = "";
        size = 0;
        canPublish = false;
        fileName = "";
        urlOriginal = "";
    }

    /**
     * Returns false for a null object or a wrongly typed value. Keys that are absent or JSON null
     * keep their defaults, and fields read before an error keep their new values.
     */
    public boolean initFromJson(JSONObject jsonObj) {
        boolean success = true;
        JSONArray jsonArray = null;

        if (jsonObj == null) success = false;

        if (success) {
            try {

                if (!jsonObj.isNull(kMediaId)) {
                    mediaId = jsonObj.getInt(kMediaId);
                }

                if (!jsonObj.isNull(kMediaCreationDate)) {
                    creationDate = Utils.getDateFromISOString(jsonObj.getString(kMediaCreationDate));
                }

                if (!jsonObj.isNull(kMediaDescription)) {
                    jsonArray = jsonObj.getJSONArray(kMediaDescription);

                    ArrayList<String> finalDescs = new ArrayList<String>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        finalDescs.add(jsonArray.getString(i));
                    }

                    // The description array is copied element by element as strings, in order,
                    // into a new MLSString.
                    description = new MLSString(finalDescs);
                }

                if (!jsonObj.isNull(kMediaJson)) {
                    mediaJson = jsonObj.getString(kMediaJson);
                }

                if (!jsonObj.isNull(kMediaUrlThumbnail)) {
                    urlThumbnail = jsonObj.getString(kMediaUrlThumbnail);
                }

                if (!jsonObj.isNull(kMediaUrlThumbnail2x)) {
                    urlThumbnail2x = jsonObj.getString(kMediaUrlThumbnail2x);
                }

                if (!jsonObj.isNull(kMediaUrlFullScreen)) {
                    urlFullScreen = jsonObj.getString(kMediaUrlFullScreen);
                }

                if (!jsonObj.isNull(kMediaUrlFullScreen2x)) {
                    urlFullScreen2x = jsonObj.getString(kMediaUrlFullScreen2x);
                }

                if (!jsonObj.isNull(kMediaUrlLocal)) {
                    urlLocal = jsonObj.getString(kMediaUrlLocal);
                }

                if (!jsonObj.isNull(kMediaMediaTypeId)) {
                    mediaTypeId = jsonObj.getInt(kMediaMediaTypeId);
                }

                if (!jsonObj.isNull(kMediaUid)) {
                    mediaUid = jsonObj.getString(kMediaUid);
                }

                if (!jsonObj.isNull(kMediaSize)) {
                    size = jsonObj.getInt(kMediaSize);
                }

                if (!jsonObj.isNull(kMediaCanPublish)) {
                    canPublish = jsonObj.getBoolean(kMediaCanPublish);
                }

                if (!jsonObj.isNull(kMediaFileName)) {
                    fileName = jsonObj.getString(kMediaFileName);
                }

                if (!jsonObj.isNull(kMediaUrlOriginal)) {
                    urlOriginal = jsonObj.getString(kMediaUrlOriginal);
                }

            } catch (Exception ex) {
                success = false;
            }
        }

        return success;

    }

    public String getAsJson() {
        return getAsJsonObject().toString();
    }

    public JSONObject getAsJsonObject() {
        JSONObject jsonObj = new JSONObject();

        try {

            // Uses != 0 rather than > 0, so temporary ids are kept in the output whatever their
            // sign.
            if (mediaId != 0) {
                jsonObj.put(kMediaId, mediaId);
            }

            if (mediaJson != null) {
                jsonObj.put(kMediaJson, mediaJson);
            }

            if (creationDate != null) {
                jsonObj.put(kMediaCreationDate, Utils.getDateAsISOString(creationDate));
            }

            if (description != null) {
                JSONArray jsonArray = description.getAsJsonArray();
                jsonObj.put(kMediaDescription, jsonArray);
            }

            // Empty strings are omitted. A freshly constructed item therefore serializes to only
            // JsonValue "" and CanPublish false.
            if (!urlThumbnail.isEmpty()) {
                jsonObj.put(kMediaUrlThumbnail, urlThumbnail);
            }

            if (!urlThumbnail2x.isEmpty()) {
                jsonObj.put(kMediaUrlThumbnail2x, urlThumbnail2x);
            }

            if (!urlFullScreen.isEmpty()) {
                jsonObj.put(kMediaUrlFullScreen, urlFullScreen);
            }

            if (!urlFullScreen2x.isEmpty()) {
                jsonObj.put(kMediaUrlFullScreen2x, urlFullScreen2x);
            }

            if (!urlLocal.isEmpty()) {
                jsonObj.put(kMediaUrlLocal, urlLocal);
            }

            if (mediaTypeId > 0) {
                jsonObj.put(kMediaMediaTypeId, mediaTypeId);
            }

            if (!mediaUid.isEmpty()) {
                jsonObj.put(kMediaUid, mediaUid);
            }

            if (size > 0) {
                jsonObj.put(kMediaSize, size);
            }

            if (!urlOriginal.isEmpty()) {
                jsonObj.put(kMediaUrlOriginal, urlOriginal);
            }

            if (!fileName.isEmpty()) {
                jsonObj.put(kMediaFileName, fileName);
            }

            // Written unconditionally, so false is sent explicitly rather than left out.
            jsonObj.put(kMediaCanPublish, canPublish);


        } catch (Exception e) {
            // JSON errors are ignored; whatever was built so far is returned
        }

        return jsonObj;

    }

    public void deleteLocalFile() {
        if (urlLocal != null && !urlLocal.isEmpty()) {
            // Deletes the temp local file from disk
            File fileLocal = new File(urlLocal.replace("file:", ""));
            if (fileLocal != null) {
                fileLocal.delete();
            }
        }
    }

    /**
     * Returns null for http or https URLs, a content URI with no row, an undecodable image, or a
     * directory or write failure. localUrl and ctx must be non-null, and imageType is read only on
     * success.
     */
    public static Media addMediaFromLocalUrl(String localUrl, Boolean isDuplicate, Context ctx, ImageType imageType) {

        Media media = null;

        // Don't add http images
        if (!localUrl.contains("http://") && !localUrl.contains("https://")) {

            int rotation = 0;
            // For a content URI, the media provider row supplies the file path (DATA) and rotation
            // in degrees (ORIENTATION). Any other URL gets its rotation from
            // TheApplication.getLastImageOrientation.
            if (localUrl.contains("content://")) {
                Uri uri = Uri.parse(localUrl);
                Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.ORIENTATION}, null, null, null);
                try {
                    if (!cursor.moveToFirst()) {
                        return null;
                    }

                    localUrl = cursor.getString(0);
                    rotation = cursor.getInt(1);
                } finally {
                    cursor.close();
                }

            } else {
                rotation = TheApplication.getLastImageOrientation(ctx, localUrl);
            }

            localUrl = localUrl.replace("file://", "");
            localUrl = localUrl.replace("file:", "");

            File fileAsset = new File(localUrl);
            String assetPath = fileAsset.toURI().toString();

            // Do a decode/scale on the original asset
            Matrix matrix = new Matrix();
            // The rotation in degrees is applied through this matrix when the bitmap is copied
            // below.
            matrix.postRotate(rotation);

            final int WIDTH = Constants.IMG_MAX_W;
            final int HEIGHT = Constants.IMG_MAX_H;

            Bitmap decodedBitmap = null;
            decodedBitmap = Utils.decodeFile(fileAsset, WIDTH, HEIGHT);

            if (decodedBitmap == null) {
                return null;
            } else {
                int width = WIDTH;
                int height = HEIGHT;
                // The crop region is either the limits or the whole bitmap. With limits of
                // 1024×768, a 2000×700 decode keeps 2000×700 because its height is under the
                // limit. A 1200×900 decode keeps the top-left 1024×768. This keeps the region
                // within the bitmap.
                if (decodedBitmap.getWidth() < width || decodedBitmap.getHeight() < height) {
                    width = decodedBitmap.getWidth();
                    height = decodedBitmap.getHeight();
                }
                decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, width, height, matrix, true);
            }

            // Confirm parent directory exists
            File path = ctx.getDir("EgoMedia", Context.MODE_PRIVATE);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    // Couldn't create the directory
                    decodedBitmap.recycle();
                    decodedBitmap = null;
                    return null;
                }
            }

            // Confirm old file deleted
            File currentFile = new File(path.getPath(), String.format(Locale.US, "%s.jpg", Utils.getDateAsString(new Date(), "yyyyMMddHHmmssSSS")));
            if (currentFile.exists()) {
                currentFile.delete();
            }

            // Write the bitmap to a file
            try {
                // The stream is closed even if compress throws; any exception frees the bitmap and
                // returns null.
                FileOutputStream out = new FileOutputStream(currentFile.getPath());
                try {
                    decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                // From here localUrl points at the written copy, not at the source image, which is
                // left in place.
                localUrl = currentFile.toURI().toString();
            } catch (Exception e) {
                decodedBitmap.recycle();
                decodedBitmap = null;
                return null;
            }

            // Cleanup
            decodedBitmap.recycle();
            decodedBitmap = null;

            // All display URLs start out pointing at the same local copy.
            media = new Media();
            media.mediaId = Utils.getTempId();
            media.urlLocal = localUrl;
            media.urlThumbnail = localUrl;
            media.urlThumbnail2x = localUrl;
            media.urlFullScreen = localUrl;
            media.urlFullScreen2x = localUrl;
            media.mediaTypeId = imageType.getValue();
            media.canPublish = true;
        }

        return media;
    }

    /**
     * photoId is a row id in ContactsContract.Data whose PHOTO blob is decoded as is, with no
     * scaling or rotation. Returns null when there is no row, the blob is null or undecodable, or
     * the file cannot be written.
     */
    public static Media addMediaFromImportedContact(int photoId, ContentResolver cResolver, Context ctx) {

        Bitmap bitmap = null;

        Uri baseUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId);
        Cursor c = cResolver.query(baseUri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
        try {

            if (c.moveToFirst()) {
                byte[] fullImage = c.getBlob(0);
                if (fullImage != null) {
                    bitmap = BitmapFactory.decodeByteArray(fullImage, 0, fullImage.length);
                }
            }

        } finally {
            c.close();
        }

        Media media = null;

        if (bitmap != null) {

            File path = ctx.getDir("EgoMedia", Context.MODE_PRIVATE);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    // Couldn't create the directory
                    bitmap.recycle();
                    bitmap = null;
                    return null;
                }
            }

            File currentFile = new File(path.getPath(), String.format(Locale.US, "%s.jpg", Utils.getDateAsString(new Date(), "yyyyMMddHHmmssSSS")));
            if (currentFile.exists()) {
                currentFile.delete();
            }

            // Write the bitmap to a file
            String localUrl;
            try {
                FileOutputStream out = new FileOutputStream(currentFile.getPath());
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                localUrl = currentFile.toURI().toString();
            } catch (Exception e) {
                bitmap.recycle();
                bitmap = null;
                return null;
            }

            // Cleanup
            bitmap.recycle();
            bitmap = null;

            media = new Media();
            media.mediaId = Utils.getTempId();
            media.urlLocal = localUrl;
            media.urlThumbnail = localUrl;
            media.urlThumbnail2x = localUrl;
            media.urlFullScreen = localUrl;
            media.urlFullScreen2x = localUrl;
            // Contact photos are always tagged with the person image type.
            media.mediaTypeId = ImageType.imageTypePerson.getValue();
            media.canPublish = true;
        }

        return media;
    }

    // Constants
    private static final String kMediaId = "MediaID";
    private static final String kMediaCreationDate = "CreationDate";
    private static final String kMediaDescription = "Description";
    private static final String kMediaJson = "JsonValue";
    private static final String kMediaUrlThumbnail = "URLThumbnail";
    private static final String kMediaUrlThumbnail2x = "URLThumbnail2x";
    private static final String kMediaUrlFullScreen = "URLFullScreen";
    private static final String kMediaUrlFullScreen2x = "URLFullScreen2x";
    private static final String kMediaUrlLocal = "URLLocal";
    private static final String kMediaMediaTypeId = "MediaTypeID";
    private static final String kMediaUid = "MediaUID";
    private static final String kMediaSize = "Size";
    private static final String kMediaCanPublish = "CanPublish";
    private static final String kMediaFileName = "FileName";
    private static final String kMediaUrlOriginal = "URLOriginal";


}
