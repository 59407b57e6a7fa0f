/*
 * Holds process-wide state for the app on the Application object, and offers static helpers that
 * activities call to hand work to other apps or to read image data. onCreate runs once per process
 * before any activity is created: it loads library settings, prepares the local database through a
 * short-lived worker and builds the one ImageManager kept in imageManager. Screens read and write
 * the public fields directly, so the login, the workers, the fragment references and the flags
 * live as long as the process and are shared by every screen. updateMetaData creates one metadata
 * worker lazily and reuses it, changing only its listener on later calls. The mail, URL and call
 * helpers catch any exception raised while building or starting their intent. getImageAsBase64 and
 * getLastImageOrientation turn a file or the media store into a value, and testStrings turns an
 * empty string resource into an exception.
 */
package com.norroro.egorealestate;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.norroro.egorealestate.classes.Login;
import com.norroro.egorealestate.workers.DBWorker;
import com.norroro.egorealestate.workers.MetaDataWorker;
import com.norroro.egorealestate.workers.ObjectListWorker;
import com.norroro.jdframework.AppSettings;
import com.norroro.jdframework.Utils;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

// contains all global variables & helper functions throughout the app
public class TheApplication extends Application
{
    /**
     * Login state shared across screens. This class never assigns it, so it stays null until some
     * other code sets it, and readers must handle null.
     */
    public  Login                   login               = null;
    /**
     * The image loader shared by the whole app. Within this class it is assigned only at the end
     * of onCreate, so it is null only until onCreate finishes or until some other code overwrites
     * it.
     */
    public  ImageManager            imageManager        = null;
    /**
     * Starts null and is neither written nor read by this class. Any value here is stored by
     * callers and is visible to every screen through this Application object.
     */
    public  Date                    lastMetaDataUpdate  = null;
    /**
     * Created on the first updateMetaData call and then kept. Every later refresh goes through
     * that same instance, and the field stays null if updateMetaData is never called.
     */
    public  MetaDataWorker          metaDataWorker      = null;
    /**
     * Starts null and is not created here. Whatever instance a screen stores is shared with every
     * other screen through this Application object.
     */
    public  ObjectListWorker        objectListWorker    = null;
    /**
     * Process-wide flag that starts false. This class neither sets nor reads it, so its effect
     * depends entirely on the screens that use it.
     */
    public  boolean                 isBlocked           = false;
    /**
     * These Fragment fields outlive any single activity because the Application object lives for
     * the whole process. Each starts null and is not set in this class. A Fragment stored here
     * stays reachable until its field is cleared or replaced.
     */
    public  Fragment                loginFragment       = null;
    public  Fragment                loginApplicationFragment = null;
    public  Fragment                eventsFragment      = null;
    public  Fragment                leadsFragment       = null;
    public  Fragment                opportunitiesFragment   = null;
    public  Fragment                optionsFragment     = null;
    public  Fragment                personsFragment     = null;
    public  Fragment                propertiesFragment  = null;
    /**
     * Starts as the empty string rather than null, so callers can call String methods such as
     * equals or isEmpty on it before anything is stored.
     */
    public  String                  lastActivity        = "";
    /**
     * Pull-to-refresh helper shared across screens. It starts null and is not created in this
     * class, so callers must set it before using it.
     */
    public  PullToRefreshAttacher   pullToRefreshAttacher   = null;

    /**
     * Runs once per process before any activity, service or broadcast receiver is created, so
     * everything prepared here is ready when the first screen starts. The steps run in this order:
     * the superclass, then library settings, then the database worker, then the ImageManager. An
     * exception from any step propagates and aborts process start. The DB worker is a local
     * variable, so it is released once this method returns.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // load the stored application settings for the library //////////////////////////////
        AppSettings.LoadSettingsForLib(this.getApplicationContext());
        //////////////////////////////////////////////////////////////////////////////////////

        // Create a DB worker ////////////////////////////////////////////////////////////////
        DBWorker dbWorker = new DBWorker(this.getApplicationContext());
        // Create database //
        dbWorker.createDataBase();
        // Create tables //
        dbWorker.createTables();
        /////////////////////////////////////////////////////////////////////////////////////

        // Create an ImageManager to be responsible for all images in the app ///////////////
        LoaderSettings mLoaderSettings = new LoaderSettings.SettingsBuilder()
                .withDisconnectOnEveryCall(true)
                .build(this);
        // The settings were built with this Application as context and with
        // disconnect-on-every-call enabled before build. This is the only assignment of
        // imageManager in the class, so any ImageManager created elsewhere would be a separate
        // instance, not this shared one.
        imageManager = new ImageManager(this, mLoaderSettings);
        //////////////////////////////////////////////////////////////////////////////////////
    }

    // start the metadataupdate process on a worker
    public void updateMetaData(Activity sender,
                               Activity listener)
    {
        // Lazy creation: the worker is built on the first call only, and it keeps the sender
        // passed then. For example, if activity A calls first and activity B calls later, the
        // worker still holds A as its sender, while the listener passed in B's call receives the
        // events.
        if(metaDataWorker == null)
        {
            // Passes this Application and the calling activity. The first sender stays referenced
            // for as long as metaDataWorker does, which is the rest of the process unless the
            // field is reset to null. After a reset, the next call builds a fresh worker with the
            // new sender.
            metaDataWorker = new MetaDataWorker(this, sender);
        }
        // sets the actual GUI listener for the events
        metaDataWorker.setListener(listener);
        // update metadata
        metaDataWorker.updateMetaData();
    }

    // helper function to send an email to mailTo
    public static void sendMail(String mailTo,
                                Activity sender)
    {
        // mailTo must not be null: isEmpty() runs outside the try block, so null throws a
        // NullPointerException to the caller. An empty string returns without doing anything.
        if(!mailTo.isEmpty())
        {
            // Any exception thrown while building or launching the intent is caught and ignored,
            // for example ActivityNotFoundException when no app handles mailto. The user sees no
            // feedback, and the caller cannot tell that nothing opened.
            try
            {
                // ACTION_SENDTO with a mailto URI limits the matching apps to those that send to
                // an address, rather than every app that can share content.
                Intent gotoMail = new Intent(Intent.ACTION_SENDTO);
                // Uri.encode percent-escapes everything except letters, digits and a few
                // unreserved marks, so '@' becomes %40 and a space becomes %20 before the text
                // follows the mailto: scheme. Locale.US keeps the format call independent of the
                // device language.
                gotoMail.setData(Uri.parse(String.format(Locale.US, "mailto:%s", Uri.encode(mailTo))));
                // createChooser shows an app picker titled with STR_AppFullTitle, whether or not a
                // default handler is set. The title is read from the sender's resources, so it
                // follows that activity's current locale.
                sender.startActivity(Intent.createChooser(gotoMail, sender.getResources().getString(R.string.STR_AppFullTitle)));
            }
            catch(Exception ex) { ;; }
        }
    }

    // helper function to open an url
    public static void openUrl(String url,
                               Activity sender)
    {
        if(!url.isEmpty())
        {
            // change url if necessary
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            // try to open the URL in a browser
            try
            {
                // ACTION_VIEW with an http or https URI goes to whichever app handles web links.
                // No chooser is forced, so a default handler, if set, opens directly.
                Intent gotoURL = new Intent(Intent.ACTION_VIEW);
                // Uri.parse does not validate its input: a malformed string still yields a Uri.
                // Any problem shows up only when no activity accepts it, and that exception is
                // caught.
                gotoURL.setData(Uri.parse(url));
                // If startActivity throws, for example when no app handles the URI, the transition
                // call below is skipped and the exception is caught and ignored.
                sender.startActivity(gotoURL);
                // Passing 0 for both the enter and exit animations turns off the transition for
                // this switch. Android applies it only when it is called right after
                // startActivity, which is why it follows that call directly.
                sender.overridePendingTransition(0, 0);
            }
            catch(Exception ex) { ;; }
        }
    }

    // helper function to perform a call to number
    public static void callNumber(String number,
                                  Activity sender)
    {
        // number must not be null, because isEmpty() is evaluated outside the try. An empty string
        // returns at once without starting anything.
        if(!number.isEmpty())
        {
            // try to open a phonecall to number
            try
            {
                // ACTION_CALL places the call straight away instead of showing the dialer, and
                // Android requires the CALL_PHONE permission for it. Without that grant
                // startActivity throws SecurityException, which the catch ignores, so nothing
                // happens.
                Intent gotoCall = new Intent(Intent.ACTION_CALL);
                // The number is inserted as is, without encoding, so everything after tel: becomes
                // the URI's scheme-specific part. Spaces, dashes or a leading plus reach the phone
                // app unchanged.
                gotoCall.setData(Uri.parse(String.format(Locale.US, "tel:%s", number)));
                // The method returns normally whether or not a call was started, so callers get no
                // signal of failure and must do any checks before calling.
                sender.startActivity(gotoCall);
            }
            catch(Exception ex) { ;; }
        }
    }

    // reads the file and returns its content Base64 encoded, or null on failure
    public static String    getImageAsBase64(String filename)
    {
        // Starts as null and is replaced only after encoding succeeds, so any failure along the
        // way leaves null as the result.
        String 	returnBase64String  	=   null;
        // Everything runs inside the try, including the first use of filename. A null filename
        // throws NullPointerException at replace, and the method returns null instead of
        // propagating it.
        try
        {
            String fileName = filename.replace("file:","");
            File file = new File(fileName);
            // Throws FileNotFoundException for a missing or unreadable path, and the catch turns
            // that into a null result.
            FileInputStream fin = new FileInputStream(file);
            // The whole file is held in memory before encoding, and the Base64 text adds about a
            // third more. For example, a 3 MB photo needs about 3 MB here plus a string of about 4
            // million characters.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Utils.CopyStream moves the bytes from the file stream into the in-memory buffer. Any
            // exception that reaches this method from the copy gives a null result.
            Utils.CopyStream(fin,baos);
            // Flag 0 is Base64.DEFAULT, which pads the output and inserts a line break every 76
            // characters. Every 3 input bytes become 4 characters, so 300 bytes give 400
            // characters spread over 6 lines.
            returnBase64String = Base64.encodeToString(baos.toByteArray(),0);
        }
        catch(Exception ex)                  {;;}
        // Returns either the Base64 text or null, so callers must check for null before sending or
        // storing the value.
        return returnBase64String;
    }

    // rotation in degrees of the latest gallery image, or from the file's EXIF data when the gallery is empty
    public static int       getLastImageOrientation(Context context,
                                                    String 	fileName)
    {
        // 0 degrees is the default result. It is returned when the EXIF branch cannot read the
        // file, finds no orientation tag, or finds an orientation other than the three rotations
        // mapped below.
        int 			rotation        =   0;
        // ORIENTATION must be in this projection for getColumnIndex below to find a valid column
        // index. _ID is included alongside it.
        final String[]  imageColumns    =   {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
        // Sorting by _ID in descending order puts the highest ID first, so moveToFirst lands on
        // the row most recently added to the media store.
        final String 	imageOrderBy    =   MediaStore.Images.Media._ID + " DESC";
        // Queries every image on external storage with no selection and no arguments. Each branch
        // below closes the cursor before the method returns.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns,
                null,
                null,
                imageOrderBy);

        // moveToFirst is false only when the query returns no rows, so fileName is used only in
        // that case. If the gallery holds any image, the result is that newest image's
        // orientation, which need not be the file named by fileName.
        boolean isOk = cursor.moveToFirst();
        if(isOk)
        {
            // The media store orientation column already holds degrees, such as 0, 90, 180 or 270,
            // so unlike the EXIF branch no mapping is needed here.
            rotation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
            // Closed right after the read, because the value has already been copied into
            // rotation.
            cursor.close();
        }
        else
        {
            // Closed before the EXIF read, so the cursor is released even if ExifInterface throws.
            cursor.close();
            // Any failure while opening or parsing the file, including a missing file, is caught
            // and leaves rotation at 0.
            try
            {
                // ExifInterface reads the tags of the file at fileName. Unlike getImageAsBase64,
                // no file: prefix is stripped here, so the path must already be a plain path.
                ExifInterface exifInterface = new ExifInterface(fileName);
                // A file with no orientation tag returns ORIENTATION_UNDEFINED, which falls to the
                // default branch and keeps 0.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                // Maps the EXIF orientation code to clockwise degrees: ROTATE_90 gives 90,
                // ROTATE_180 gives 180 and ROTATE_270 gives 270. The order of the case labels has
                // no effect.
                switch (orientation)
                {
                    case ExifInterface.ORIENTATION_ROTATE_180:      rotation = 180;    break;
                    case ExifInterface.ORIENTATION_ROTATE_90:       rotation = 90;     break;
                    case ExifInterface.ORIENTATION_ROTATE_270:      rotation = 270;    break;
                    // NORMAL, UNDEFINED and the mirrored codes such as FLIP_HORIZONTAL or
                    // TRANSPOSE all land here. Their mirroring is dropped and no rotation is
                    // reported.
                    default:                                        break;
                }
            }
            catch(Exception ex) {;;}
        }
        // From the EXIF branch the value is one of 0, 90, 180 or 270. From the media store branch,
        // whatever integer the column holds is returned unchanged.
        return rotation;
    }

    /**
     * Throws on the first string resource, in the order listed, whose value for the current
     * configuration is empty, and names the key in the message. Returning normally means every
     * listed key resolved to non-empty text, after up to 369 lookups. getString falls back to the
     * default resources when the active locale lacks a key. A key with no value for the current
     * configuration makes getString throw Resources.NotFoundException, which passes out unwrapped.
     */
    public void testStrings() throws Exception
    {
        // equalsIgnoreCase("") is true only for zero-length text, so case plays no part, and a
        // value made only of spaces passes the check.
        if(this.getApplicationContext().getString(R.string.STR_AppShortTitle).equalsIgnoreCase(""))                 throw new Exception("String not found STR_AppShortTitle");
        // This key also supplies the chooser title used by sendMail, so the check covers text that
        // a helper in this class uses directly.
        if(this.getApplicationContext().getString(R.string.STR_AppFullTitle).equalsIgnoreCase(""))                  throw new Exception("String not found STR_AppFullTitle");
        if(this.getApplicationContext().getString(R.string.STR_Agencies).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Agencies");
        if(this.getApplicationContext().getString(R.string.STR_Email).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Email");
        if(this.getApplicationContext().getString(R.string.STR_RecoverPass).equalsIgnoreCase(""))                   throw new Exception("String not found STR_RecoverPass");
        if(this.getApplicationContext().getString(R.string.STR_RecoverPassHeader).equalsIgnoreCase(""))             throw new Exception("String not found STR_RecoverPassHeader");
        if(this.getApplicationContext().getString(R.string.STR_RecoverPassFooter).equalsIgnoreCase(""))             throw new Exception("String not found STR_RecoverPassFooter");
        // Order decides the message. If both STR_Cancel here and STR_OK further down were empty,
        // the exception names STR_Cancel and STR_OK is never read.
        if(this.getApplicationContext().getString(R.string.STR_Cancel).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Cancel");
        if(this.getApplicationContext().getString(R.string.STR_RecoverNoEmailMsg).equalsIgnoreCase(""))             throw new Exception("String not found STR_RecoverNoEmailMsg");
        if(this.getApplicationContext().getString(R.string.STR_RecoverPassSuccess).equalsIgnoreCase(""))            throw new Exception("String not found STR_RecoverPassSuccess");
        if(this.getApplicationContext().getString(R.string.STR_RecoverPassError).equalsIgnoreCase(""))              throw new Exception("String not found STR_RecoverPassError");
        if(this.getApplicationContext().getString(R.string.STR_Password).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Password");
        if(this.getApplicationContext().getString(R.string.STR_DoLogin).equalsIgnoreCase(""))                       throw new Exception("String not found STR_DoLogin");
        if(this.getApplicationContext().getString(R.string.STR_ForgotPass).equalsIgnoreCase(""))                    throw new Exception("String not found STR_ForgotPass");
        if(this.getApplicationContext().getString(R.string.STR_NoUserPassMsg).equalsIgnoreCase(""))                 throw new Exception("String not found STR_NoUserPassMsg");
        if(this.getApplicationContext().getString(R.string.STR_LoginErrorMsg).equalsIgnoreCase(""))                 throw new Exception("String not found STR_LoginErrorMsg");
        // Each line calls getApplicationContext() again, which returns the same application-level
        // context each time, so every check sees one resource configuration.
        if(this.getApplicationContext().getString(R.string.STR_LoginInvalidMsg).equalsIgnoreCase(""))               throw new Exception("String not found STR_LoginInvalidMsg");
        if(this.getApplicationContext().getString(R.string.STR_NoAgencyMsg).equalsIgnoreCase(""))                   throw new Exception("String not found STR_NoAgencyMsg");
        if(this.getApplicationContext().getString(R.string.STR_Agency).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Agency");
        if(this.getApplicationContext().getString(R.string.STR_ChooseLowCaseElip).equalsIgnoreCase(""))             throw new Exception("String not found STR_ChooseLowCaseElip");
        if(this.getApplicationContext().getString(R.string.STR_PlansAndPricing).equalsIgnoreCase(""))               throw new Exception("String not found STR_PlansAndPricing");
        if(this.getApplicationContext().getString(R.string.STR_GoBack).equalsIgnoreCase(""))                        throw new Exception("String not found STR_GoBack");
        // The message literal is typed separately from the R.string reference, so renaming a key
        // in the resources means changing both for the reported name to match.
        if(this.getApplicationContext().getString(R.string.STR_PullToRefresh).equalsIgnoreCase(""))                 throw new Exception("String not found STR_PullToRefresh");
        if(this.getApplicationContext().getString(R.string.STR_ReleaseToRefresh).equalsIgnoreCase(""))              throw new Exception("String not found STR_ReleaseToRefresh");
        if(this.getApplicationContext().getString(R.string.STR_Refreshing).equalsIgnoreCase(""))                    throw new Exception("String not found STR_Refreshing");
        if(this.getApplicationContext().getString(R.string.STR_LoadMore).equalsIgnoreCase(""))                      throw new Exception("String not found STR_LoadMore");
        if(this.getApplicationContext().getString(R.string.STR_Bedrooms).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Bedrooms");
        if(this.getApplicationContext().getString(R.string.STR_AreaUsed).equalsIgnoreCase(""))                      throw new Exception("String not found STR_AreaUsed");
        if(this.getApplicationContext().getString(R.string.STR_AreaTotal).equalsIgnoreCase(""))                     throw new Exception("String not found STR_AreaTotal");
        if(this.getApplicationContext().getString(R.string.STR_AreaPlot).equalsIgnoreCase(""))                      throw new Exception("String not found STR_AreaPlot");
        if(this.getApplicationContext().getString(R.string.STR_Condition).equalsIgnoreCase(""))                     throw new Exception("String not found STR_Condition");
        if(this.getApplicationContext().getString(R.string.STR_Business).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Business");
        // A value of a single character passes, because only length zero fails. The check says
        // nothing about whether the text is correct or translated.
        if(this.getApplicationContext().getString(R.string.STR_NA).equalsIgnoreCase(""))                            throw new Exception("String not found STR_NA");
        if(this.getApplicationContext().getString(R.string.STR_Properties).equalsIgnoreCase(""))                    throw new Exception("String not found STR_Properties");
        if(this.getApplicationContext().getString(R.string.STR_Contacts).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Contacts");
        if(this.getApplicationContext().getString(R.string.STR_Opportunities).equalsIgnoreCase(""))                 throw new Exception("String not found STR_Opportunities");
        if(this.getApplicationContext().getString(R.string.STR_Leads).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Leads");
        if(this.getApplicationContext().getString(R.string.STR_Events).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Events");
        if(this.getApplicationContext().getString(R.string.STR_NoPropertiesFound).equalsIgnoreCase(""))             throw new Exception("String not found STR_NoPropertiesFound");
        if(this.getApplicationContext().getString(R.string.STR_NoContactsFound).equalsIgnoreCase(""))               throw new Exception("String not found STR_NoContactsFound");
        if(this.getApplicationContext().getString(R.string.STR_NoOpportunitiesFound).equalsIgnoreCase(""))          throw new Exception("String not found STR_NoOpportunitiesFound");
        // An XML value written as an empty pair of quotes also resolves to zero-length text and
        // fails here, the same as an empty element.
        if(this.getApplicationContext().getString(R.string.STR_NoLeadsFound).equalsIgnoreCase(""))                  throw new Exception("String not found STR_NoLeadsFound");
        if(this.getApplicationContext().getString(R.string.STR_NoEventsFound).equalsIgnoreCase(""))                 throw new Exception("String not found STR_NoEventsFound");
        if(this.getApplicationContext().getString(R.string.STR_ErrorPropertyList).equalsIgnoreCase(""))             throw new Exception("String not found STR_ErrorPropertyList");
        if(this.getApplicationContext().getString(R.string.STR_ErrorContactList).equalsIgnoreCase(""))              throw new Exception("String not found STR_ErrorContactList");
        if(this.getApplicationContext().getString(R.string.STR_ErrorOpportunityList).equalsIgnoreCase(""))          throw new Exception("String not found STR_ErrorOpportunityList");
        if(this.getApplicationContext().getString(R.string.STR_ErrorLeadList).equalsIgnoreCase(""))                 throw new Exception("String not found STR_ErrorLeadList");
        if(this.getApplicationContext().getString(R.string.STR_ErrorEventsList).equalsIgnoreCase(""))               throw new Exception("String not found STR_ErrorEventsList");
        if(this.getApplicationContext().getString(R.string.STR_NoPermissionsMsg).equalsIgnoreCase(""))              throw new Exception("String not found STR_NoPermissionsMsg");
        if(this.getApplicationContext().getString(R.string.STR_FilterByLabels).equalsIgnoreCase(""))                throw new Exception("String not found STR_FilterByLabels");
        if(this.getApplicationContext().getString(R.string.STR_AddLabel).equalsIgnoreCase(""))                      throw new Exception("String not found STR_AddLabel");
        // Keys ending in M and in F are separate resources. Each needs its own non-empty value,
        // and filling one does not satisfy the check on the other.
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeAllM).equalsIgnoreCase(""))                throw new Exception("String not found STR_SearchTypeAllM");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeUpdatedM).equalsIgnoreCase(""))            throw new Exception("String not found STR_SearchTypeUpdatedM");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeAddedM).equalsIgnoreCase(""))              throw new Exception("String not found STR_SearchTypeAddedM");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeAllF).equalsIgnoreCase(""))                throw new Exception("String not found STR_SearchTypeAllF");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeUpdatedF).equalsIgnoreCase(""))            throw new Exception("String not found STR_SearchTypeUpdatedF");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeAddedF).equalsIgnoreCase(""))              throw new Exception("String not found STR_SearchTypeAddedF");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeNoNotes).equalsIgnoreCase(""))             throw new Exception("String not found STR_SearchTypeNoNotes");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeMyRecords).equalsIgnoreCase(""))           throw new Exception("String not found STR_SearchTypeMyRecords");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeAvailable).equalsIgnoreCase(""))            throw new Exception("String not found STR_SearchTypeAvailable");
        if(this.getApplicationContext().getString(R.string.STR_SearchTypeTitle).equalsIgnoreCase(""))               throw new Exception("String not found STR_SearchTypeTitle");
        if(this.getApplicationContext().getString(R.string.STR_FilterByLabel).equalsIgnoreCase(""))                 throw new Exception("String not found STR_FilterByLabel");
        if(this.getApplicationContext().getString(R.string.STR_Labels).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Labels");
        if(this.getApplicationContext().getString(R.string.STR_AnyPar).equalsIgnoreCase(""))                        throw new Exception("String not found STR_AnyPar");
        if(this.getApplicationContext().getString(R.string.STR_Apply).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Apply");
        if(this.getApplicationContext().getString(R.string.STR_Clear).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Clear");
        if(this.getApplicationContext().getString(R.string.STR_Search).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Search");
        if(this.getApplicationContext().getString(R.string.STR_Options).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Options");
        if(this.getApplicationContext().getString(R.string.STR_SessionInfo).equalsIgnoreCase(""))                   throw new Exception("String not found STR_SessionInfo");
        if(this.getApplicationContext().getString(R.string.STR_Language).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Language");
        if(this.getApplicationContext().getString(R.string.STR_Languages).equalsIgnoreCase(""))                     throw new Exception("String not found STR_Languages");
        if(this.getApplicationContext().getString(R.string.STR_SystemLanguage).equalsIgnoreCase(""))                throw new Exception("String not found STR_SystemLanguage");
        // Keys like this are resolved for the locale active at call time. To cover a given
        // translation, the method must be called again while that locale is in effect.
        if(this.getApplicationContext().getString(R.string.STR_PtLanguage).equalsIgnoreCase(""))                    throw new Exception("String not found STR_PtLanguage");
        if(this.getApplicationContext().getString(R.string.STR_EnLanguage).equalsIgnoreCase(""))                    throw new Exception("String not found STR_EnLanguage");
        if(this.getApplicationContext().getString(R.string.STR_EsLanguage).equalsIgnoreCase(""))                    throw new Exception("String not found STR_EsLanguage");
        if(this.getApplicationContext().getString(R.string.STR_CaLanguage).equalsIgnoreCase(""))                    throw new Exception("String not found STR_CaLanguage");
        if(this.getApplicationContext().getString(R.string.STR_User).equalsIgnoreCase(""))                           throw new Exception("String not found STR_User");
        if(this.getApplicationContext().getString(R.string.STR_GenOpError).equalsIgnoreCase(""))                    throw new Exception("String not found STR_GenOpError");
        if(this.getApplicationContext().getString(R.string.STR_EndSession).equalsIgnoreCase(""))                    throw new Exception("String not found STR_EndSession");
        if(this.getApplicationContext().getString(R.string.STR_EndSessionConfirmMsg).equalsIgnoreCase(""))          throw new Exception("String not found STR_EndSessionConfirmMsg");
        if(this.getApplicationContext().getString(R.string.STR_Close).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Close");
        if(this.getApplicationContext().getString(R.string.STR_PotentialClient).equalsIgnoreCase(""))               throw new Exception("String not found STR_PotentialClient");
        if(this.getApplicationContext().getString(R.string.STR_PropertyPref).equalsIgnoreCase(""))                  throw new Exception("String not found STR_PropertyPref");
        if(this.getApplicationContext().getString(R.string.STR_AssignedTo).equalsIgnoreCase(""))                    throw new Exception("String not found STR_AssignedTo");
        if(this.getApplicationContext().getString(R.string.STR_Created).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Created");
        if(this.getApplicationContext().getString(R.string.STR_OppWon).equalsIgnoreCase(""))                        throw new Exception("String not found STR_OppWon");
        // A throw here leaves all later keys unchecked. Fixing one empty value and running again
        // may then reveal another empty value further down.
        if(this.getApplicationContext().getString(R.string.STR_OppLost).equalsIgnoreCase(""))                       throw new Exception("String not found STR_OppLost");
        if(this.getApplicationContext().getString(R.string.STR_OppInProgress).equalsIgnoreCase(""))                 throw new Exception("String not found STR_OppInProgress");
        if(this.getApplicationContext().getString(R.string.STR_OppForsaken).equalsIgnoreCase(""))                   throw new Exception("String not found STR_OppForsaken");
        if(this.getApplicationContext().getString(R.string.STR_EndsIn).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EndsIn");
        if(this.getApplicationContext().getString(R.string.STR_Days).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Days");
        if(this.getApplicationContext().getString(R.string.STR_Due).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Due");
        if(this.getApplicationContext().getString(R.string.STR_TodayAt).equalsIgnoreCase(""))                        throw new Exception("String not found STR_TodayAt");
        if(this.getApplicationContext().getString(R.string.STR_EventTypes).equalsIgnoreCase(""))                    throw new Exception("String not found STR_EventTypes");
        if(this.getApplicationContext().getString(R.string.STR_AddEventType).equalsIgnoreCase(""))                  throw new Exception("String not found STR_AddEventType");
        if(this.getApplicationContext().getString(R.string.STR_FilterByEventType).equalsIgnoreCase(""))             throw new Exception("String not found STR_FilterByEventType");
        // The only effect of each check is the lookup itself, so the method can be run any number
        // of times, and each run starts again from the top.
        if(this.getApplicationContext().getString(R.string.STR_Property).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Property");
        if(this.getApplicationContext().getString(R.string.STR_NoPermission).equalsIgnoreCase(""))                  throw new Exception("String not found STR_NoPermission");
        if(this.getApplicationContext().getString(R.string.STR_Date).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Date");
        if(this.getApplicationContext().getString(R.string.STR_PropertyDetailError).equalsIgnoreCase(""))           throw new Exception("String not found STR_PropertyDetailError");
        if(this.getApplicationContext().getString(R.string.STR_ContactDetailError).equalsIgnoreCase(""))            throw new Exception("String not found STR_ContactDetailError");
        if(this.getApplicationContext().getString(R.string.STR_OpportunityDetailError).equalsIgnoreCase(""))        throw new Exception("String not found STR_OpportunityDetailError");
        if(this.getApplicationContext().getString(R.string.STR_EventDetailError).equalsIgnoreCase(""))              throw new Exception("String not found STR_EventDetailError");
        if(this.getApplicationContext().getString(R.string.STR_LeadDetailError).equalsIgnoreCase(""))               throw new Exception("String not found STR_LeadDetailError");
        if(this.getApplicationContext().getString(R.string.STR_Location).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Location");
        if(this.getApplicationContext().getString(R.string.STR_Map).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Map");
        if(this.getApplicationContext().getString(R.string.STR_Satellite).equalsIgnoreCase(""))                     throw new Exception("String not found STR_Satellite");
        if(this.getApplicationContext().getString(R.string.STR_Hybrid).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Hybrid");
        if(this.getApplicationContext().getString(R.string.STR_Address).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Address");
        if(this.getApplicationContext().getString(R.string.STR_Images).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Images");
        if(this.getApplicationContext().getString(R.string.STR_ViewMore).equalsIgnoreCase(""))                      throw new Exception("String not found STR_ViewMore");
        if(this.getApplicationContext().getString(R.string.STR_Pictures).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Pictures");
        if(this.getApplicationContext().getString(R.string.STR_Blueprints).equalsIgnoreCase(""))                    throw new Exception("String not found STR_Blueprints");
        if(this.getApplicationContext().getString(R.string.STR_Brochures).equalsIgnoreCase(""))                     throw new Exception("String not found STR_Brochures");
        if(this.getApplicationContext().getString(R.string.STR_Logos).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Logos");
        if(this.getApplicationContext().getString(R.string.STR_Entities).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Entities");
        // Values with format placeholders are checked as raw text, because getString without
        // format arguments returns the stored string with its placeholders intact.
        if(this.getApplicationContext().getString(R.string.STR_Description).equalsIgnoreCase(""))                    throw new Exception("String not found STR_Description");
        if(this.getApplicationContext().getString(R.string.STR_Details).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Details");
        if(this.getApplicationContext().getString(R.string.STR_Floors).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Floors");
        if(this.getApplicationContext().getString(R.string.STR_Conservation).equalsIgnoreCase(""))                   throw new Exception("String not found STR_Conservation");
        if(this.getApplicationContext().getString(R.string.STR_ConstStart).equalsIgnoreCase(""))                     throw new Exception("String not found STR_ConstStart");
        if(this.getApplicationContext().getString(R.string.STR_ConstEnd).equalsIgnoreCase(""))                       throw new Exception("String not found STR_ConstEnd");
        if(this.getApplicationContext().getString(R.string.STR_Fraction).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Fraction");
        if(this.getApplicationContext().getString(R.string.STR_Features).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Features");
        if(this.getApplicationContext().getString(R.string.STR_PortalPublishing).equalsIgnoreCase(""))               throw new Exception("String not found STR_PortalPublishing");
        if(this.getApplicationContext().getString(R.string.STR_Opportunity).equalsIgnoreCase(""))                   throw new Exception("String not found STR_Opportunity");
        if(this.getApplicationContext().getString(R.string.STR_Type).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Type");
        if(this.getApplicationContext().getString(R.string.STR_Origin).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Origin");
        if(this.getApplicationContext().getString(R.string.STR_SubOrigin).equalsIgnoreCase(""))                      throw new Exception("String not found STR_SubOrigin");
        if(this.getApplicationContext().getString(R.string.STR_Probability).equalsIgnoreCase(""))                    throw new Exception("String not found STR_Probability");
        if(this.getApplicationContext().getString(R.string.STR_Stage).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Stage");
        if(this.getApplicationContext().getString(R.string.STR_ProbabilityHigh).equalsIgnoreCase(""))                throw new Exception("String not found STR_ProbabilityHigh");
        if(this.getApplicationContext().getString(R.string.STR_ProbabilityLow).equalsIgnoreCase(""))                 throw new Exception("String not found STR_ProbabilityLow");
        if(this.getApplicationContext().getString(R.string.STR_ProbabilityNormal).equalsIgnoreCase(""))              throw new Exception("String not found STR_ProbabilityNormal");
        if(this.getApplicationContext().getString(R.string.STR_Name).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Name");
        if(this.getApplicationContext().getString(R.string.STR_Phone).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Phone");
        // The thrown type is the plain checked Exception, so callers must catch or declare it.
        // Only the message tells one failing key from another or from other errors.
        if(this.getApplicationContext().getString(R.string.STR_NoInfo).equalsIgnoreCase(""))                         throw new Exception("String not found STR_NoInfo");
        if(this.getApplicationContext().getString(R.string.STR_Owner).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Owner");
        if(this.getApplicationContext().getString(R.string.STR_Reference).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Reference");
        if(this.getApplicationContext().getString(R.string.STR_Stages).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Stages");
        if(this.getApplicationContext().getString(R.string.STR_Contact).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Contact");
        if(this.getApplicationContext().getString(R.string.STR_Obs).equalsIgnoreCase(""))                            throw new Exception("String not found STR_Obs");
        if(this.getApplicationContext().getString(R.string.STR_BirthDate).equalsIgnoreCase(""))                      throw new Exception("String not found STR_BirthDate");
        if(this.getApplicationContext().getString(R.string.STR_FiscalNumber).equalsIgnoreCase(""))                  throw new Exception("String not found STR_FiscalNumber");
        if(this.getApplicationContext().getString(R.string.STR_IdNumber).equalsIgnoreCase(""))                      throw new Exception("String not found STR_IdNumber");
        if(this.getApplicationContext().getString(R.string.STR_EmittedIn).equalsIgnoreCase(""))                     throw new Exception("String not found STR_EmittedIn");
        if(this.getApplicationContext().getString(R.string.STR_ExpiresIn).equalsIgnoreCase(""))                     throw new Exception("String not found STR_ExpiresIn");
        if(this.getApplicationContext().getString(R.string.STR_Event).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Event");
        if(this.getApplicationContext().getString(R.string.STR_IsPriority).equalsIgnoreCase(""))                     throw new Exception("String not found STR_IsPriority");
        if(this.getApplicationContext().getString(R.string.STR_CreatedIn).equalsIgnoreCase(""))                      throw new Exception("String not found STR_CreatedIn");
        if(this.getApplicationContext().getString(R.string.STR_CreatedBy).equalsIgnoreCase(""))                      throw new Exception("String not found STR_CreatedBy");
        if(this.getApplicationContext().getString(R.string.STR_EndsAt).equalsIgnoreCase(""))                         throw new Exception("String not found STR_EndsAt");
        if(this.getApplicationContext().getString(R.string.STR_PropertyNoPermission).equalsIgnoreCase(""))           throw new Exception("String not found STR_PropertyNoPermission");
        if(this.getApplicationContext().getString(R.string.STR_ContactNoPermission).equalsIgnoreCase(""))            throw new Exception("String not found STR_ContactNoPermission");
        if(this.getApplicationContext().getString(R.string.STR_OpportunityNoPermission).equalsIgnoreCase(""))        throw new Exception("String not found STR_OpportunityNoPermission");
        if(this.getApplicationContext().getString(R.string.STR_EventNoPermission).equalsIgnoreCase(""))              throw new Exception("String not found STR_EventNoPermission");
        if(this.getApplicationContext().getString(R.string.STR_LeadNoPermission).equalsIgnoreCase(""))               throw new Exception("String not found STR_LeadNoPermission");
        // Two keys whose values are identical each pass on their own. The checks test length only,
        // never uniqueness or wording.
        if(this.getApplicationContext().getString(R.string.STR_OK).equalsIgnoreCase(""))                             throw new Exception("String not found STR_OK");
        if(this.getApplicationContext().getString(R.string.STR_Edit).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Edit");
        if(this.getApplicationContext().getString(R.string.STR_General).equalsIgnoreCase(""))                        throw new Exception("String not found STR_General");
        if(this.getApplicationContext().getString(R.string.STR_PropertyType).equalsIgnoreCase(""))                   throw new Exception("String not found STR_PropertyType");
        if(this.getApplicationContext().getString(R.string.STR_Availability).equalsIgnoreCase(""))                   throw new Exception("String not found STR_Availability");
        if(this.getApplicationContext().getString(R.string.STR_Country).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Country");
        if(this.getApplicationContext().getString(R.string.STR_District).equalsIgnoreCase(""))                       throw new Exception("String not found STR_District");
        if(this.getApplicationContext().getString(R.string.STR_Municipality).equalsIgnoreCase(""))                   throw new Exception("String not found STR_Municipality");
        if(this.getApplicationContext().getString(R.string.STR_CivilParish).equalsIgnoreCase(""))                    throw new Exception("String not found STR_CivilParish");
        if(this.getApplicationContext().getString(R.string.STR_Zone).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Zone");
        if(this.getApplicationContext().getString(R.string.STR_ZipCode).equalsIgnoreCase(""))                        throw new Exception("String not found STR_ZipCode");
        // Resources are taken from the application context, not from an activity, so a locale
        // applied only to one activity's resources is not what these checks see.
        if(this.getApplicationContext().getString(R.string.STR_ErrorLocationList).equalsIgnoreCase(""))              throw new Exception("String not found STR_ErrorLocationList");
        if(this.getApplicationContext().getString(R.string.STR_NotDefined).equalsIgnoreCase(""))                     throw new Exception("String not found STR_NotDefined");
        if(this.getApplicationContext().getString(R.string.STR_AddImageCamera).equalsIgnoreCase(""))                 throw new Exception("String not found STR_AddImageCamera");
        if(this.getApplicationContext().getString(R.string.STR_AddImageGallery).equalsIgnoreCase(""))                throw new Exception("String not found STR_AddImageGallery");
        if(this.getApplicationContext().getString(R.string.STR_EditImages).equalsIgnoreCase(""))                     throw new Exception("String not found STR_EditImages");
        if(this.getApplicationContext().getString(R.string.STR_NoImages).equalsIgnoreCase(""))                       throw new Exception("String not found STR_NoImages");
        if(this.getApplicationContext().getString(R.string.STR_NoGalleryAvailable).equalsIgnoreCase(""))             throw new Exception("String not found STR_NoGalleryAvailable");
        if(this.getApplicationContext().getString(R.string.STR_ErrorGalleryImage).equalsIgnoreCase(""))              throw new Exception("String not found STR_ErrorGalleryImage");
        if(this.getApplicationContext().getString(R.string.STR_NewProperty).equalsIgnoreCase(""))                    throw new Exception("String not found STR_NewProperty");
        if(this.getApplicationContext().getString(R.string.STR_ErrorCameraImage).equalsIgnoreCase(""))               throw new Exception("String not found STR_ErrorCameraImage");
        if(this.getApplicationContext().getString(R.string.STR_AddBusiness).equalsIgnoreCase(""))                    throw new Exception("String not found STR_AddBusiness");
        if(this.getApplicationContext().getString(R.string.STR_Price).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Price");
        if(this.getApplicationContext().getString(R.string.STR_Currency).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Currency");
        if(this.getApplicationContext().getString(R.string.STR_UnderAppreciation).equalsIgnoreCase(""))              throw new Exception("String not found STR_UnderAppreciation");
        if(this.getApplicationContext().getString(R.string.STR_InteriorBedrooms).equalsIgnoreCase(""))               throw new Exception("String not found STR_InteriorBedrooms");
        if(this.getApplicationContext().getString(R.string.STR_InsertPrice).equalsIgnoreCase(""))                    throw new Exception("String not found STR_InsertPrice");
        if(this.getApplicationContext().getString(R.string.STR_Delete).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Delete");
        if(this.getApplicationContext().getString(R.string.STR_BusinessCurrencyExists).equalsIgnoreCase(""))         throw new Exception("String not found STR_BusinessCurrencyExists");
        if(this.getApplicationContext().getString(R.string.STR_AddPortal).equalsIgnoreCase(""))                      throw new Exception("String not found STR_AddPortal");
        if(this.getApplicationContext().getString(R.string.STR_Portals).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Portals");
        if(this.getApplicationContext().getString(R.string.STR_FillInAllFields).equalsIgnoreCase(""))                throw new Exception("String not found STR_FillInAllFields");
        if(this.getApplicationContext().getString(R.string.STR_AddFeature).equalsIgnoreCase(""))                     throw new Exception("String not found STR_AddFeature");
        if(this.getApplicationContext().getString(R.string.STR_Feature).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Feature");
        if(this.getApplicationContext().getString(R.string.STR_Area).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Area");
        if(this.getApplicationContext().getString(R.string.STR_Value).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Value");
        if(this.getApplicationContext().getString(R.string.STR_Total).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Total");
        if(this.getApplicationContext().getString(R.string.STR_SelectCountryFirst).equalsIgnoreCase(""))             throw new Exception("String not found STR_SelectCountryFirst");
        if(this.getApplicationContext().getString(R.string.STR_SelectDistrictFirst).equalsIgnoreCase(""))            throw new Exception("String not found STR_SelectDistrictFirst");
        if(this.getApplicationContext().getString(R.string.STR_SelectMunicipalityFirst).equalsIgnoreCase(""))        throw new Exception("String not found STR_SelectMunicipalityFirst");
        if(this.getApplicationContext().getString(R.string.STR_SelectCivilParishFirst).equalsIgnoreCase(""))         throw new Exception("String not found STR_SelectCivilParishFirst");
        if(this.getApplicationContext().getString(R.string.STR_NoLocationAvailable).equalsIgnoreCase(""))            throw new Exception("String not found STR_NoLocationAvailable");
        if(this.getApplicationContext().getString(R.string.STR_SelectPropertyType).equalsIgnoreCase(""))             throw new Exception("String not found STR_SelectPropertyType");
        if(this.getApplicationContext().getString(R.string.STR_SelectCondition).equalsIgnoreCase(""))                throw new Exception("String not found STR_SelectCondition");
        if(this.getApplicationContext().getString(R.string.STR_SelectLocation).equalsIgnoreCase(""))                 throw new Exception("String not found STR_SelectLocation");
        if(this.getApplicationContext().getString(R.string.STR_SelectPropertyTypeFirst).equalsIgnoreCase(""))        throw new Exception("String not found STR_SelectPropertyTypeFirst");
        if(this.getApplicationContext().getString(R.string.STR_AudioNotes).equalsIgnoreCase(""))                     throw new Exception("String not found STR_AudioNotes");
        if(this.getApplicationContext().getString(R.string.STR_AddVoiceNote).equalsIgnoreCase(""))                   throw new Exception("String not found STR_AddVoiceNote");
        if(this.getApplicationContext().getString(R.string.STR_CannotPlayback).equalsIgnoreCase(""))                 throw new Exception("String not found STR_CannotPlayback");
        // Resource lookups do not need the main thread, so this method can run from a background
        // thread or a test without touching any view.
        if(this.getApplicationContext().getString(R.string.STR_RecordVoiceNote).equalsIgnoreCase(""))                throw new Exception("String not found STR_RecordVoiceNote");
        if(this.getApplicationContext().getString(R.string.STR_ErrorSaving).equalsIgnoreCase(""))                    throw new Exception("String not found STR_ErrorSaving");
        if(this.getApplicationContext().getString(R.string.STR_ImageDetails).equalsIgnoreCase(""))                   throw new Exception("String not found STR_ImageDetails");
        if(this.getApplicationContext().getString(R.string.STR_PublishInInternet).equalsIgnoreCase(""))              throw new Exception("String not found STR_PublishInInternet");
        if(this.getApplicationContext().getString(R.string.STR_PhoneAbrev).equalsIgnoreCase(""))                     throw new Exception("String not found STR_PhoneAbrev");
        if(this.getApplicationContext().getString(R.string.STR_DeleteProperty).equalsIgnoreCase(""))                 throw new Exception("String not found STR_DeleteProperty");
        if(this.getApplicationContext().getString(R.string.STR_DeletePropertyConfirm).equalsIgnoreCase(""))          throw new Exception("String not found STR_DeletePropertyConfirm");
        if(this.getApplicationContext().getString(R.string.STR_Interface).equalsIgnoreCase(""))                      throw new Exception("String not found STR_Interface");
        if(this.getApplicationContext().getString(R.string.STR_SaveInGallery).equalsIgnoreCase(""))                  throw new Exception("String not found STR_SaveInGallery");
        if(this.getApplicationContext().getString(R.string.STR_SaveInGalleryMsg).equalsIgnoreCase(""))               throw new Exception("String not found STR_SaveInGalleryMsg");
        if(this.getApplicationContext().getString(R.string.STR_DiscardChanges).equalsIgnoreCase(""))                throw new Exception("String not found STR_DiscardChanges");
        if(this.getApplicationContext().getString(R.string.STR_DiscardConfirm).equalsIgnoreCase(""))                throw new Exception("String not found STR_DiscardConfirm");
        if(this.getApplicationContext().getString(R.string.STR_Save).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Save");
        if(this.getApplicationContext().getString(R.string.STR_CantMakeCalls).equalsIgnoreCase(""))                  throw new Exception("String not found STR_CantMakeCalls");
        if(this.getApplicationContext().getString(R.string.STR_CantOpenPage).equalsIgnoreCase(""))                   throw new Exception("String not found STR_CantOpenPage");
        if(this.getApplicationContext().getString(R.string.STR_SelectLabel).equalsIgnoreCase(""))                    throw new Exception("String not found STR_SelectLabel");
        if(this.getApplicationContext().getString(R.string.STR_SelectEventType).equalsIgnoreCase(""))                throw new Exception("String not found STR_SelectEventType");
        if(this.getApplicationContext().getString(R.string.STR_ReadOnly).equalsIgnoreCase(""))                       throw new Exception("String not found STR_ReadOnly");
        if(this.getApplicationContext().getString(R.string.STR_DeleteVoiceNoteConfirm).equalsIgnoreCase(""))         throw new Exception("String not found STR_DeleteVoiceNoteConfirm");
        if(this.getApplicationContext().getString(R.string.STR_DeleteImageConfirm).equalsIgnoreCase(""))             throw new Exception("String not found STR_DeleteImageConfirm");
        if(this.getApplicationContext().getString(R.string.STR_MandatoryUpdate).equalsIgnoreCase(""))                throw new Exception("String not found STR_MandatoryUpdate");
        if(this.getApplicationContext().getString(R.string.STR_Sync).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Sync");
        if(this.getApplicationContext().getString(R.string.STR_SyncOnlyWifiMsg).equalsIgnoreCase(""))                throw new Exception("String not found STR_SyncOnlyWifiMsg");
        if(this.getApplicationContext().getString(R.string.STR_SyncOnlyWifi).equalsIgnoreCase(""))                   throw new Exception("String not found STR_SyncOnlyWifi");
        if(this.getApplicationContext().getString(R.string.STR_About).equalsIgnoreCase(""))                          throw new Exception("String not found STR_About");
        if(this.getApplicationContext().getString(R.string.STR_Version).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Version");
        if(this.getApplicationContext().getString(R.string.STR_CreateAccount).equalsIgnoreCase(""))                  throw new Exception("String not found STR_CreateAccount");
        if(this.getApplicationContext().getString(R.string.STR_Company).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Company");
        if(this.getApplicationContext().getString(R.string.STR_ChooseCountry).equalsIgnoreCase(""))                  throw new Exception("String not found STR_ChooseCountry");
        if(this.getApplicationContext().getString(R.string.STR_PleaseFillInName).equalsIgnoreCase(""))               throw new Exception("String not found STR_PleaseFillInName");
        if(this.getApplicationContext().getString(R.string.STR_PleaseFillInCompany).equalsIgnoreCase(""))            throw new Exception("String not found STR_PleaseFillInCompany");
        if(this.getApplicationContext().getString(R.string.STR_PleaseFillInEmail).equalsIgnoreCase(""))              throw new Exception("String not found STR_PleaseFillInEmail");
        if(this.getApplicationContext().getString(R.string.STR_PleaseChooseCountry).equalsIgnoreCase(""))            throw new Exception("String not found STR_PleaseChooseCountry");
        if(this.getApplicationContext().getString(R.string.STR_ErrorCreateAccount).equalsIgnoreCase(""))             throw new Exception("String not found STR_ErrorCreateAccount");
        if(this.getApplicationContext().getString(R.string.STR_CreateAccountSuccess).equalsIgnoreCase(""))           throw new Exception("String not found STR_CreateAccountSuccess");
        if(this.getApplicationContext().getString(R.string.STR_AccountAlreadyExists).equalsIgnoreCase(""))           throw new Exception("String not found STR_AccountAlreadyExists");
        if(this.getApplicationContext().getString(R.string.STR_HeaderSubTitle).equalsIgnoreCase(""))                 throw new Exception("String not found STR_HeaderSubTitle");
        if(this.getApplicationContext().getString(R.string.STR_Synchronizing).equalsIgnoreCase(""))                  throw new Exception("String not found STR_Synchronizing");
        if(this.getApplicationContext().getString(R.string.STR_Synchronized).equalsIgnoreCase(""))                   throw new Exception("String not found STR_Synchronized");
        if(this.getApplicationContext().getString(R.string.STR_Album).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Album");
        // The method keeps no state between calls and changes no field, so running it has no
        // effect on the fields other screens share.
        if(this.getApplicationContext().getString(R.string.STR_Loading).equalsIgnoreCase(""))                        throw new Exception("String not found STR_Loading");
        if(this.getApplicationContext().getString(R.string.STR_Choose).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Choose");
        if(this.getApplicationContext().getString(R.string.STR_AssociatedTo).equalsIgnoreCase(""))                   throw new Exception("String not found STR_AssociatedTo");
        if(this.getApplicationContext().getString(R.string.STR_Entity).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Entity");
        if(this.getApplicationContext().getString(R.string.STR_PortalLimitExceeded).equalsIgnoreCase(""))            throw new Exception("String not found STR_PortalLimitExceeded");
        if(this.getApplicationContext().getString(R.string.STR_CreateContact).equalsIgnoreCase(""))                  throw new Exception("String not found STR_CreateContact");
        if(this.getApplicationContext().getString(R.string.STR_Import).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Import");
        if(this.getApplicationContext().getString(R.string.STR_CreateNewContact).equalsIgnoreCase(""))               throw new Exception("String not found STR_CreateNewContact");
        if(this.getApplicationContext().getString(R.string.STR_CreateNewCompany).equalsIgnoreCase(""))               throw new Exception("String not found STR_CreateNewCompany");
        if(this.getApplicationContext().getString(R.string.STR_OtherContacts).equalsIgnoreCase(""))                  throw new Exception("String not found STR_OtherContacts");
        if(this.getApplicationContext().getString(R.string.STR_Internet).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Internet");
        if(this.getApplicationContext().getString(R.string.STR_ExportContact).equalsIgnoreCase(""))                  throw new Exception("String not found STR_ExportContact");
        if(this.getApplicationContext().getString(R.string.STR_NewContact).equalsIgnoreCase(""))                     throw new Exception("String not found STR_NewContact");
        if(this.getApplicationContext().getString(R.string.STR_FirstName).equalsIgnoreCase(""))                      throw new Exception("String not found STR_FirstName");
        if(this.getApplicationContext().getString(R.string.STR_LastName).equalsIgnoreCase(""))                       throw new Exception("String not found STR_LastName");
        if(this.getApplicationContext().getString(R.string.STR_Job).equalsIgnoreCase(""))                            throw new Exception("String not found STR_Job");
        if(this.getApplicationContext().getString(R.string.STR_AddMail).equalsIgnoreCase(""))                        throw new Exception("String not found STR_AddMail");
        if(this.getApplicationContext().getString(R.string.STR_AddPhone).equalsIgnoreCase(""))                       throw new Exception("String not found STR_AddPhone");
        if(this.getApplicationContext().getString(R.string.STR_AddURL).equalsIgnoreCase(""))                         throw new Exception("String not found STR_AddURL");
        if(this.getApplicationContext().getString(R.string.STR_AddAddress).equalsIgnoreCase(""))                     throw new Exception("String not found STR_AddAddress");
        if(this.getApplicationContext().getString(R.string.STR_AddOther).equalsIgnoreCase(""))                       throw new Exception("String not found STR_AddOther");
        if(this.getApplicationContext().getString(R.string.STR_AddRole).equalsIgnoreCase(""))                        throw new Exception("String not found STR_AddRole");
        if(this.getApplicationContext().getString(R.string.STR_PleaseFillInContact).equalsIgnoreCase(""))            throw new Exception("String not found STR_PleaseFillInContact");
        if(this.getApplicationContext().getString(R.string.STR_PleaseFillInValidEmail).equalsIgnoreCase(""))         throw new Exception("String not found STR_PleaseFillInValidEmail");
        if(this.getApplicationContext().getString(R.string.STR_Types).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Types");
        if(this.getApplicationContext().getString(R.string.STR_FillInName).equalsIgnoreCase(""))                     throw new Exception("String not found STR_FillInName");
        if(this.getApplicationContext().getString(R.string.STR_AMI).equalsIgnoreCase(""))                            throw new Exception("String not found STR_AMI");
        if(this.getApplicationContext().getString(R.string.STR_NewCompany).equalsIgnoreCase(""))                     throw new Exception("String not found STR_NewCompany");
        if(this.getApplicationContext().getString(R.string.STR_CompanySearchPholder).equalsIgnoreCase(""))           throw new Exception("String not found STR_CompanySearchPholder");
        if(this.getApplicationContext().getString(R.string.STR_NoCompaniesFound).equalsIgnoreCase(""))               throw new Exception("String not found STR_NoCompaniesFound");
        if(this.getApplicationContext().getString(R.string.STR_ErrorCompanyList).equalsIgnoreCase(""))               throw new Exception("String not found STR_ErrorCompanyList");
        if(this.getApplicationContext().getString(R.string.STR_Status).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Status");
        if(this.getApplicationContext().getString(R.string.STR_SyncStatus).equalsIgnoreCase(""))                     throw new Exception("String not found STR_SyncStatus");
        if(this.getApplicationContext().getString(R.string.STR_RecoverImages).equalsIgnoreCase(""))                  throw new Exception("String not found STR_RecoverImages");
        if(this.getApplicationContext().getString(R.string.STR_RecoverImagesFooter).equalsIgnoreCase(""))            throw new Exception("String not found STR_RecoverImagesFooter");
        if(this.getApplicationContext().getString(R.string.STR_NoImagesToRecover).equalsIgnoreCase(""))              throw new Exception("String not found STR_NoImagesToRecover");
        if(this.getApplicationContext().getString(R.string.STR_RecoverAll).equalsIgnoreCase(""))                     throw new Exception("String not found STR_RecoverAll");
        if(this.getApplicationContext().getString(R.string.STR_DeleteAll).equalsIgnoreCase(""))                      throw new Exception("String not found STR_DeleteAll");
        // A failure anywhere in this stretch still stops the whole method. Keys are not grouped
        // for reporting, and only one empty key is named per run.
        if(this.getApplicationContext().getString(R.string.STR_PropertiesToSync).equalsIgnoreCase(""))               throw new Exception("String not found STR_PropertiesToSync");
        if(this.getApplicationContext().getString(R.string.STR_ContactsToSync).equalsIgnoreCase(""))                 throw new Exception("String not found STR_ContactsToSync");
        if(this.getApplicationContext().getString(R.string.STR_NoPropertiesToSync).equalsIgnoreCase(""))             throw new Exception("String not found STR_NoPropertiesToSync");
        if(this.getApplicationContext().getString(R.string.STR_NoContactsToSync).equalsIgnoreCase(""))               throw new Exception("String not found STR_NoContactsToSync");
        if(this.getApplicationContext().getString(R.string.STR_ConfirmDeleteLooseChanges).equalsIgnoreCase(""))      throw new Exception("String not found STR_ConfirmDeleteLooseChanges");
        if(this.getApplicationContext().getString(R.string.STR_ConfirmSyncOnlyWiFi).equalsIgnoreCase(""))            throw new Exception("String not found STR_ConfirmSyncOnlyWiFi");
        if(this.getApplicationContext().getString(R.string.STR_SyncNow).equalsIgnoreCase(""))                        throw new Exception("String not found STR_SyncNow");
        if(this.getApplicationContext().getString(R.string.STR_CancelSync).equalsIgnoreCase(""))                     throw new Exception("String not found STR_CancelSync");
        if(this.getApplicationContext().getString(R.string.STR_Canceled).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Canceled");
        if(this.getApplicationContext().getString(R.string.STR_SyncFailed).equalsIgnoreCase(""))                     throw new Exception("String not found STR_SyncFailed");
        if(this.getApplicationContext().getString(R.string.STR_Link).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Link");
        if(this.getApplicationContext().getString(R.string.STR_DeletePerson).equalsIgnoreCase(""))                   throw new Exception("String not found STR_DeletePerson");
        if(this.getApplicationContext().getString(R.string.STR_DeletePersonConfirm).equalsIgnoreCase(""))            throw new Exception("String not found STR_DeletePersonConfirm");
        if(this.getApplicationContext().getString(R.string.STR_WhoCanSeeThisRecord).equalsIgnoreCase(""))            throw new Exception("String not found STR_WhoCanSeeThisRecord");
        if(this.getApplicationContext().getString(R.string.STR_OnlyMe).equalsIgnoreCase(""))                         throw new Exception("String not found STR_OnlyMe");
        if(this.getApplicationContext().getString(R.string.STR_Everyone).equalsIgnoreCase(""))                       throw new Exception("String not found STR_Everyone");
        if(this.getApplicationContext().getString(R.string.STR_ThisCannotBeChangedInApp).equalsIgnoreCase(""))       throw new Exception("String not found STR_ThisCannotBeChangedInApp");
        if(this.getApplicationContext().getString(R.string.STR_MeAndOthers).equalsIgnoreCase(""))                    throw new Exception("String not found STR_MeAndOthers");
        if(this.getApplicationContext().getString(R.string.STR_PleaseWait).equalsIgnoreCase(""))                     throw new Exception("String not found STR_PleaseWait");
        if(this.getApplicationContext().getString(R.string.STR_FreeTextSearch).equalsIgnoreCase(""))                 throw new Exception("String not found STR_FreeTextSearch");
        if(this.getApplicationContext().getString(R.string.STR_NoLabelsAvailable).equalsIgnoreCase(""))              throw new Exception("String not found STR_NoLabelsAvailable");
        if(this.getApplicationContext().getString(R.string.STR_NoPortalsAvailable).equalsIgnoreCase(""))             throw new Exception("String not found STR_NoPortalsAvailable");
        // Checked here for the first time. An empty value throws at this point, before the later
        // repeat of the same key is reached.
        if(this.getApplicationContext().getString(R.string.STR_PropertyEditError).equalsIgnoreCase(""))              throw new Exception("String not found STR_PropertyEditError");
        if(this.getApplicationContext().getString(R.string.STR_CancelEdit).equalsIgnoreCase(""))                     throw new Exception("String not found STR_CancelEdit");
        if(this.getApplicationContext().getString(R.string.STR_WillLooseChanges).equalsIgnoreCase(""))               throw new Exception("String not found STR_WillLooseChanges");
        if(this.getApplicationContext().getString(R.string.STR_Yes).equalsIgnoreCase(""))                            throw new Exception("String not found STR_Yes");
        if(this.getApplicationContext().getString(R.string.STR_No).equalsIgnoreCase(""))                             throw new Exception("String not found STR_No");
        if(this.getApplicationContext().getString(R.string.STR_NoLocationsAvailable).equalsIgnoreCase(""))           throw new Exception("String not found STR_NoLocationsAvailable");
        if(this.getApplicationContext().getString(R.string.STR_CantUseImage).equalsIgnoreCase(""))                   throw new Exception("String not found STR_CantUseImage");
        if(this.getApplicationContext().getString(R.string.STR_Option).equalsIgnoreCase(""))                         throw new Exception("String not found STR_Option");
        if(this.getApplicationContext().getString(R.string.STR_NoFeaturesForPropertyType).equalsIgnoreCase(""))      throw new Exception("String not found STR_NoFeaturesForPropertyType");
        if(this.getApplicationContext().getString(R.string.STR_DeletePropertyConfirmTitle).equalsIgnoreCase(""))     throw new Exception("String not found STR_DeletePropertyConfirmTitle");
        if(this.getApplicationContext().getString(R.string.STR_DeletePropertyConfirmMsg).equalsIgnoreCase(""))       throw new Exception("String not found STR_DeletePropertyConfirmMsg");
        if(this.getApplicationContext().getString(R.string.STR_CancelSyncConfirmTitle).equalsIgnoreCase(""))         throw new Exception("String not found STR_CancelSyncConfirmTitle");
        if(this.getApplicationContext().getString(R.string.STR_CancelSyncConfirmMsg).equalsIgnoreCase(""))           throw new Exception("String not found STR_CancelSyncConfirmMsg");
        if(this.getApplicationContext().getString(R.string.STR_DeletePersonConfirmTitle).equalsIgnoreCase(""))       throw new Exception("String not found STR_DeletePersonConfirmTitle");
        if(this.getApplicationContext().getString(R.string.STR_DeletePersonConfirmMsg).equalsIgnoreCase(""))         throw new Exception("String not found STR_DeletePersonConfirmMsg");
        if(this.getApplicationContext().getString(R.string.STR_PersonEditError).equalsIgnoreCase(""))                throw new Exception("String not found STR_PersonEditError");
        if(this.getApplicationContext().getString(R.string.STR_NoRolesAvailable).equalsIgnoreCase(""))               throw new Exception("String not found STR_NoRolesAvailable");
        if(this.getApplicationContext().getString(R.string.STR_CompanySearchHint).equalsIgnoreCase(""))              throw new Exception("String not found STR_CompanySearchHint");
        if(this.getApplicationContext().getString(R.string.STR_ContactExportedSuccess).equalsIgnoreCase(""))         throw new Exception("String not found STR_ContactExportedSuccess");
        if(this.getApplicationContext().getString(R.string.STR_ContactExportedError).equalsIgnoreCase(""))           throw new Exception("String not found STR_ContactExportedError");
        if(this.getApplicationContext().getString(R.string.STR_RevertChanges).equalsIgnoreCase(""))                  throw new Exception("String not found STR_RevertChanges");
        if(this.getApplicationContext().getString(R.string.STR_RevertChangesConfirmTitle).equalsIgnoreCase(""))      throw new Exception("String not found STR_RevertChangesConfirmTitle");
        if(this.getApplicationContext().getString(R.string.STR_RevertChangesConfirmMsg).equalsIgnoreCase(""))        throw new Exception("String not found STR_RevertChangesConfirmMsg");
        if(this.getApplicationContext().getString(R.string.STR_EnergyDate).equalsIgnoreCase(""))                     throw new Exception("String not found STR_EnergyDate");
        if(this.getApplicationContext().getString(R.string.STR_EnergyNum).equalsIgnoreCase(""))                      throw new Exception("String not found STR_EnergyNum");
        if(this.getApplicationContext().getString(R.string.STR_EnergyClass).equalsIgnoreCase(""))                    throw new Exception("String not found STR_EnergyClass");
        // Each lettered variant in this run is its own resource and must be non-empty on its own,
        // including the ones with Plus and Minus suffixes.
        if(this.getApplicationContext().getString(R.string.STR_EnergyA).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyA");
        if(this.getApplicationContext().getString(R.string.STR_EnergyAPlus).equalsIgnoreCase(""))                    throw new Exception("String not found STR_EnergyAPlus");
        if(this.getApplicationContext().getString(R.string.STR_EnergyB).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyB");
        if(this.getApplicationContext().getString(R.string.STR_EnergyBMinus).equalsIgnoreCase(""))                   throw new Exception("String not found STR_EnergyBMinus");
        if(this.getApplicationContext().getString(R.string.STR_EnergyC).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyC");
        if(this.getApplicationContext().getString(R.string.STR_EnergyD).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyD");
        if(this.getApplicationContext().getString(R.string.STR_EnergyE).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyE");
        if(this.getApplicationContext().getString(R.string.STR_EnergyExempt).equalsIgnoreCase(""))                   throw new Exception("String not found STR_EnergyExempt");
        if(this.getApplicationContext().getString(R.string.STR_EnergyF).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyF");
        if(this.getApplicationContext().getString(R.string.STR_EnergyG).equalsIgnoreCase(""))                        throw new Exception("String not found STR_EnergyG");
        if(this.getApplicationContext().getString(R.string.STR_EnergyNone).equalsIgnoreCase(""))                     throw new Exception("String not found STR_EnergyNone");
        if(this.getApplicationContext().getString(R.string.STR_FilterByAssignedTo).equalsIgnoreCase(""))             throw new Exception("String not found STR_FilterByAssignedTo");
        if(this.getApplicationContext().getString(R.string.STR_Notes).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Notes");
        if(this.getApplicationContext().getString(R.string.STR_AllNotes).equalsIgnoreCase(""))                       throw new Exception("String not found STR_AllNotes");
        if(this.getApplicationContext().getString(R.string.STR_UserNotes).equalsIgnoreCase(""))                      throw new Exception("String not found STR_UserNotes");
        if(this.getApplicationContext().getString(R.string.STR_SysNotes).equalsIgnoreCase(""))                       throw new Exception("String not found STR_SysNotes");
        if(this.getApplicationContext().getString(R.string.STR_LogNotes).equalsIgnoreCase(""))                       throw new Exception("String not found STR_LogNotes");
        if(this.getApplicationContext().getString(R.string.STR_By).equalsIgnoreCase(""))                             throw new Exception("String not found STR_By");
        if(this.getApplicationContext().getString(R.string.STR_Files).equalsIgnoreCase(""))                          throw new Exception("String not found STR_Files");
        if(this.getApplicationContext().getString(R.string.STR_AddNote).equalsIgnoreCase(""))                        throw new Exception("String not found STR_AddNote");
        if(this.getApplicationContext().getString(R.string.STR_NoNotesFound).equalsIgnoreCase(""))                   throw new Exception("String not found STR_NoNotesFound");
        if(this.getApplicationContext().getString(R.string.STR_ErrorNotesList).equalsIgnoreCase(""))                 throw new Exception("String not found STR_ErrorNotesList");
        if(this.getApplicationContext().getString(R.string.STR_Note).equalsIgnoreCase(""))                           throw new Exception("String not found STR_Note");
        if(this.getApplicationContext().getString(R.string.STR_DeleteNote).equalsIgnoreCase(""))                     throw new Exception("String not found STR_DeleteNote");
        if(this.getApplicationContext().getString(R.string.STR_DeleteNoteConfirm).equalsIgnoreCase(""))               throw new Exception("String not found STR_DeleteNoteConfirm");
        if(this.getApplicationContext().getString(R.string.STR_NoFiles).equalsIgnoreCase(""))                        throw new Exception("String not found STR_NoFiles");
        if(this.getApplicationContext().getString(R.string.STR_NotesToSync).equalsIgnoreCase(""))                    throw new Exception("String not found STR_NotesToSync");
        if(this.getApplicationContext().getString(R.string.STR_NoNotesToSync).equalsIgnoreCase(""))                  throw new Exception("String not found STR_NoNotesToSync");
        if(this.getApplicationContext().getString(R.string.STR_NoObs).equalsIgnoreCase(""))                          throw new Exception("String not found STR_NoObs");
        if(this.getApplicationContext().getString(R.string.STR_AddUserNote).equalsIgnoreCase(""))                    throw new Exception("String not found STR_AddUserNote");
        if(this.getApplicationContext().getString(R.string.STR_RecordingsOnlyOnThisDevice).equalsIgnoreCase(""))     throw new Exception("String not found STR_RecordingsOnlyOnThisDevice");
        if(this.getApplicationContext().getString(R.string.STR_NoteDetailError).equalsIgnoreCase(""))                throw new Exception("String not found STR_NoteDetailError");
        // Repeats the earlier check on STR_PropertyEditError. On any run that gets this far the
        // key was already non-empty, so this line cannot throw.
        if(this.getApplicationContext().getString(R.string.STR_PropertyEditError).equalsIgnoreCase(""))              throw new Exception("String not found STR_PropertyEditError");
        // Repeats the earlier check on STR_DeleteNoteConfirm, so, as with the repeat above, it
        // cannot throw on a run that gets this far.
        if(this.getApplicationContext().getString(R.string.STR_DeleteNoteConfirm).equalsIgnoreCase(""))              throw new Exception("String not found STR_DeleteNoteConfirm");
        if(this.getApplicationContext().getString(R.string.STR_DeleteNoteConfirmTitle).equalsIgnoreCase(""))         throw new Exception("String not found STR_DeleteNoteConfirmTitle");
        if(this.getApplicationContext().getString(R.string.STR_DeleteNoteConfirmMsg).equalsIgnoreCase(""))           throw new Exception("String not found STR_DeleteNoteConfirmMsg");
        // The last check. If it passes, the method returns normally with no value, and returning
        // without an exception is the only success signal it gives.
        if(this.getApplicationContext().getString(R.string.STR_EnergyInEval).equalsIgnoreCase(""))                   throw new Exception("String not found STR_EnergyInEval");
    }

}
