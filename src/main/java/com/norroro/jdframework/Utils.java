package com.norroro.jdframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * UTILS for the project
 * 
 * 
 */
public class Utils {

    public static final int CONST_LANGUAGE_PT = 2070;
    public static final int CONST_LANGUAGE_EN = 2057;
    public static final int CONST_LANGUAGE_ES = 3082;

    public static final String CONST_LANGUAGE_ISO_EN = "EN-GB";
    public static final String CONST_LANGUAGE_ISO_PT = "PT-PT";
    public static final String CONST_LANGUAGE_ISO_ES = "ES-ES";

    /**
     * Tries to get Date from JSON string
     *
     * @param json String that contains Date in JSON format
     *
     * @return Date that was got from JSON string
     */
    public static java.util.Date getDateFromJSON(String json) {
        try {
            // Flag 2 is Pattern.CASE_INSENSITIVE. Group 2 holds the millisecond count, and group 3
            // holds an optional signed offset such as "+0130".
            Pattern pattern = Pattern.compile("/(Date\\((.*?)([\\+\\-].*)?\\))/", 2);
            Matcher matcher = pattern.matcher(json);
            // replaceAll keeps text outside the match, so any characters around "/Date(...)/" stay
            // in tmpDate, and the parse then falls into the catch.
            String tmpDate = matcher.replaceAll("$2");
            java.util.Date date = new java.util.Date(Long.valueOf(tmpDate).longValue());
            String tmpZone = matcher.replaceAll("$3");
            // An offset is applied only when it is exactly sign plus HHMM. For "+0130",
            // 1*3,600,000 + 30*60,000 = 5,400,000 ms is added. With no offset group, $3 expands to
            // empty and the raw milliseconds are kept.
            if (tmpZone.length() == 5) {
                Boolean add = tmpZone.startsWith("+");
                int hours = Integer.parseInt(tmpZone.substring(1, 3));
                int mins = Integer.parseInt(tmpZone.substring(3));
                Long offsetDate = Long.valueOf(tmpDate);
                if (add.booleanValue())
                        offsetDate = Long.valueOf(offsetDate.longValue() + hours * 60 * 60 * 1000)
                                .longValue() + mins * 60 * 1000;
                else {
                    offsetDate = Long.valueOf(offsetDate.longValue() - hours * 60 * 60 * 1000)
                            .longValue() - mins * 60 * 1000;
                }
                date = new java.util.Date(offsetDate.longValue());
            }
            return date;
        } catch (Exception e) {
            // Any failure, including null or non-numeric input, yields the epoch date instead of
            // null.
            return new java.util.Date(0);
        }
    }

    /**
     * Tries to get Date from String in ISO (yyyy-MM-dd'T'HH:mm:ss) format
     *
     * @param date String that contains Date in ISO format
     *
     * @return Date that was got from String
     */
    public static java.util.Date getDateFromISOString(String date) {
        // initialize formatter
        SimpleDateFormat formater = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        java.util.Date dateObject;
        try {
            // Returns null for unparseable text. Parsing starts at the beginning and may ignore
            // trailing characters. The result is read in the default time zone.
            dateObject = formater.parse(date);
        } catch (ParseException e) {
            dateObject = null;
        }

        return dateObject;
    }
    
    /**
     * Tries to get Date from String in specified by format format
     *
     * @param date String that contains Date in specified (format) format
     * @param format date format pattern
     *
     * @return Date that was got from String
     */
    public static java.util.Date getDateFromString(String date, String format) {
        // initialize formatter
        SimpleDateFormat formater = new SimpleDateFormat(
                format, Locale.US);
        java.util.Date dateObject;
        try {
            dateObject = formater.parse(date);
        } catch (ParseException e) {
            dateObject = null;
        }
        return dateObject;
    }
    
    /**
     * check if Date is today
     *
     * @param date Date
     *
     * @return TRUE if input date is today (compare in current time zone), or false
     */
    @Deprecated
    public static boolean isDateToday(java.util.Date date){
    	
    	boolean isToday = false;
    	
    	if(date != null){
    		
    		// get today
    		java.util.Date today = new java.util.Date();
    		
    		// Compares calendar fields in the default time zone. getYear counts from 1900, but
    		// both sides use it.
    		if(	date.getYear() == today.getYear()
    			&& date.getMonth() == today.getMonth()
    			&& date.getDate() == today.getDate() )
    			isToday = true;    		
    	}
    	
    	return isToday;
    	
    }
    
    /**
     * Convert date to ISO String yyyy-MM-dd'T'HH:mm:ss format
     * 
     * 
     * @param date date to be converted.
     * @return date formatted to ISO String.
     */
    @SuppressLint("SimpleDateFormat")
	public static String getDateAsISOString(java.util.Date date) {
	
		// Uses the default locale and time zone. The output has no zone or offset.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		
		return dateFormater.format(date);
			
	}

    /**
     * Convert date to String in specified (format) format
     * 
     * 
     * @param date date to be converted.
     * @return date formatted to String
     */
    @SuppressLint("SimpleDateFormat")
	public static String getDateAsString(java.util.Date date, String format) {

    	SimpleDateFormat dateFormater = new SimpleDateFormat(format);
    	
		return dateFormater.format(date);
			
	}   

    /**
     * Return date/time as string
     *
     * @param	date		date to be converted
     * @param	withHour	include time of day
     * @param	onlyHour	return only time of day
     * @return	date/time string
     */
    @SuppressLint("SimpleDateFormat")
	public static String getDateAsString(java.util.Date date, boolean withHour, boolean onlyHour) {
    	if(date == null)
    		return "";
    	// getYear is years since 1900, so dates in 1901 or earlier give an empty string, the same
    	// as null.
    	if (date.getYear()<=1)
    		return "";
    	
    	if(onlyHour){
    		// These formats use the device's default locale, style and time zone.
    		return DateFormat.getTimeInstance().format(date);
    	}else{
    		if(withHour)
        		return DateFormat.getDateTimeInstance().format(date);
        	else
        		return DateFormat.getDateInstance().format(date);
    	}
    	
    	
    }    
    
	public static String getPriceAsString(double price, String currency) {
		    NumberFormat nf = NumberFormat.getCurrencyInstance();
		    nf.setCurrency(Currency.getInstance("EUR"));
		    // Rounds to whole units using the formatter's default half-even rounding.
		    nf.setMaximumFractionDigits(0);
		
		    // The currency argument is only appended as a suffix; the number is always formatted
		    // as EUR in the default locale. Commas and spaces become dots and the currency signs
		    // are stripped, so "€1,234" becomes "1.234" plus " " and the currency.
		    String ret = nf.format(price).replace(",",".").replace(" ",".").replace("€","").replace("¤","");
		    
		    return ret.replace(Currency.getInstance("EUR").getSymbol(), "").trim().concat(" ").concat(currency);
		
		  }   

	/**
	 * Copies input stream to output
	 * 
	 * @param is
	 * @param os
	 */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {     
          final int buffer_size=1024;     
          byte[] bytes=new byte[buffer_size];     
          for(;;)     
          {     
            // Copies in 1 KB chunks until end of stream. Neither stream is closed or flushed
            // here, and a read or write error ends the copy and reaches the caller.
            int count=is.read(bytes, 0, buffer_size);     
            if(count==-1)     
                    break;     
            os.write(bytes, 0, count);  
          } 
    }    
    
    /**
     * Clear input string from html tags
     * 
     * @param	input	string to be cleared.
     * @return	string.	cleared from html markup.
     */
    public static String clearHtmlFromString(String input) {

    	String ret = input;
    	try {
			// fromHtml drops tags and decodes entities. The regex then removes tags produced by
			// decoding, so "&lt;b&gt;" becomes "<b>" and is removed. On an exception the input is
			// returned unchanged.
			ret = Html.fromHtml(input).toString();
			ret = ret.replaceAll("\\<.*?\\>", "");
    	} catch (Exception e) {
		}
    	return ret;
		
	}

    /**
     * Returns bitmap scaled to fit in given width and height
     * 
     * @param f
     * @param requestedW
     * @param requestedH
     * @return bitmap scaled or null (if there was error)
     */
    public static Bitmap decodeFile(File f,int requestedW,int requestedH){
    
    	Bitmap b = null;
    	
    	// A zero width or height returns null before the file is opened.
    	if(requestedW == 0 || requestedH == 0)
    		return b;
    	
    	try {
    		
    		// max photo allocation size
	        int IMAGE_MAX_SIZE = requestedW*requestedH;
	        
    		//Decode image size
    		InputStream in = new FileInputStream(f);
	        BitmapFactory.Options o = new BitmapFactory.Options();
    		// This bounds-only pass reads dimensions without allocating pixels. It consumes the
    		// stream, so the file is opened a second time below.
    		o.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream(in, null, o);
    		in.close();

    		// Picks the smallest whole scale where area / scale² fits the budget. For example, a
    		// 4000x3000 source (12,000,000 px) with a 480,000 budget stops at scale 5, because
    		// 12,000,000 / 25 = 480,000.
    		int scale = 1;
    		while ((o.outWidth * o.outHeight)
    	               * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
    	           scale++;
    	       }

    		   // create stream again
    		   in = new FileInputStream(f);
    		   try {
    	       if (scale > 1) {
    	       	// Stepping back one keeps the sampled image at or above the budget, so the resize
    	       	// below always shrinks rather than enlarges. In the example, scale 4 decodes to
    	       	// 1000x750.
    	       	scale--;
    	        	
    	     	BitmapFactory.Options o2 = new BitmapFactory.Options();
    	        o2.inSampleSize = scale;
    	        
    	        Bitmap b2 = BitmapFactory.decodeStream(in, null, o2);
    	        if (b2 == null)
    	            return null;

    	            
    	        // resize to desired dimensions
    	        int height = b2.getHeight();
    	        int width = b2.getWidth();
    	            
    	        // Solves x * y = budget at the source aspect ratio. For 1000x750 and 480,000: y =
    	        // sqrt(480,000 / 1.333) = 600 and x = 800. The output matches the budget's area,
    	        // not the requested width and height.
    	        double y = Math.sqrt(IMAGE_MAX_SIZE / (((double) width) / height));
    	        double x = (y / height) * width;

    	        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b2, (int) x, (int) y, true);
    	        b2.recycle();
    	        b = scaledBitmap;
    	        
    	        System.gc();
    	        
    	       } else 
    	           b = BitmapFactory.decodeStream(in);
    		   } finally {
    	       in.close();
    		   }
	    	

    	}
    	catch (IOException e) {   
    	    b = null;  
    	}    	
    	
        return b;
    }  

    /**
     * Returns bitmap scaled to fit in given width and height
     * 
     * @param in - byte array
     * @param requestedW
     * @param requestedH
     * @return bitmap scaled or null (if there was error)
     */
    public static Bitmap decodeFromByteArray(byte[] in,int requestedW,int requestedH){
    
    	Bitmap b = null;
    	
    	if(requestedW == 0 || requestedH == 0 || in == null)
    		return b;
    	
    	try {
    		
    		// max photo allocation size
	        int IMAGE_MAX_SIZE = requestedW*requestedH;
	        
    	     	BitmapFactory.Options o2 = new BitmapFactory.Options();
    	     	
    	     	o2.inJustDecodeBounds = true;
    	        // Same sizing steps as decodeFile. Here any exception, not only I/O, returns null.
    	        BitmapFactory.decodeByteArray(in, 0, in.length, o2);	        

    	        int scale = 1;
    	        
	    		while ((o2.outWidth * o2.outHeight)
	    	               * (1 / Math.pow(scale, 2)) > IMAGE_MAX_SIZE) {
	    	           scale++;
	    	       }
    	        
    	        if (scale > 1) {
        	       	scale--;
        	        	
        	     	BitmapFactory.Options o3 = new BitmapFactory.Options();
        	        o3.inSampleSize = scale;
        	        
        	        Bitmap b2 = BitmapFactory.decodeByteArray(in, 0, in.length, o3);

        	            
        	        // resize to desired dimensions
        	        int height = b2.getHeight();
        	        int width = b2.getWidth();
        	            
        	        double y = Math.sqrt(IMAGE_MAX_SIZE / (((double) width) / height));
        	        double x = (y / height) * width;

        	        Bitmap scaledBitmap = Bitmap.createScaledBitmap(b2, (int) x, (int) y, true);
        	        b2.recycle();
        	        b2 = scaledBitmap;
        	        
        	        System.gc();
        	        
        	       b = b2;
        	     
        	        
        	       } else 
        	       b = BitmapFactory.decodeByteArray(in, 0, in.length);
        	       
    	}catch (Exception e) {   
    	    b = null;  
    	} 
    	
        return b;
    }  

    /**
     * Safe convert from query string to database (change ' to '')
     * 
     * 
     * @param value string to convert
     * @return string converted
     */
    public static String s2db(String value){
    	// Doubles single quotes for SQL string literals, so "it's" becomes "it''s". A null value
    	// throws.
    	return value.replace("'", "''");
    }

    /*
     * Finds Directory size
     */
    public static long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        // A plain file returns its own length.
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long result = 0;
        // An explicit stack walks nested directories without recursion.
        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();
        dirlist.push(dir);
        while (!dirlist.isEmpty()) {
            File dirCurrent = dirlist.pop();
            File[] fileList = dirCurrent.listFiles();
            if (fileList == null)
                continue;
            for (File f : fileList) {
                if (f.isDirectory()) {
                    dirlist.push(f);
                } else {
                    result += f.length();
                }
            }
        }
        return result;
    }

    /*
     * Finds all files in input directory
     */
    public static ArrayList<File> getAllFilesInDir(File dir) {
        if (dir == null) {
            return null;
        }
        // Only files are collected, not directories. A null dir returns null instead of an empty
        // list.
        ArrayList<File> result = new ArrayList<File>();
        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();
        dirlist.push(dir);
        while (!dirlist.isEmpty()) {
            File dirCurrent = dirlist.pop();
            File[] fileList = dirCurrent.listFiles();
            if (fileList == null)
                continue;
            for (File f : fileList) {
                if (f.isDirectory()) {
                    dirlist.push(f);
                } else {
                    result.add(f);
                }
            }
        }
        return result;
    }

    /*
     * Returns zoom level for input radius (m)
     */
    public static int getZoomForRadius(int radius) {
        int zoom = 13;

        // Radius is in metres. Only 1000, 2000 and 3000 change the zoom; 4000 and every other
        // value give 13.
        switch (radius) {

            case 1000:

                zoom = 15;
                break;
            case 2000:
            case 3000:
                zoom = 14;
                break;
            case 4000:
            default:
                zoom = 13;
                break;
        }

        return zoom;

    }

    /**
     * Get WebServices Language code for current language in the application
     * @return LanguageCode - WebServices UILanguage
     *
     */

    public static int getWSLanguageCode(Context ctx) {

        // A null context gives Portuguese. Any language other than pt or es maps to English.
        int languageCode = CONST_LANGUAGE_PT;

        if (ctx == null)
            return languageCode;

        Configuration config = ctx.getResources().getConfiguration();

        String curLanguage = config.locale.getLanguage();

        if (curLanguage.equalsIgnoreCase("pt")) {
            languageCode = Utils.CONST_LANGUAGE_PT;
        } else if (curLanguage.equalsIgnoreCase("es")) {
            languageCode = Utils.CONST_LANGUAGE_ES;
        } else {
            languageCode = Utils.CONST_LANGUAGE_EN;
        }

        return languageCode;
    }
    
    /**
     * Get WebServices Language name for current language in the application
     * @return LanguageCode - WebServices UILanguage
     *
     */

    public static String getWSLanguageISOName(Context ctx) {

        String languageCode = CONST_LANGUAGE_ISO_PT;

        if (ctx == null)
            return languageCode;

        Configuration config = ctx.getResources().getConfiguration();

        String curLanguage = config.locale.getLanguage();

        if (curLanguage.equalsIgnoreCase("pt")) {
            languageCode = Utils.CONST_LANGUAGE_ISO_PT;
        } else if (curLanguage.equalsIgnoreCase("es")) {
            languageCode = Utils.CONST_LANGUAGE_ISO_ES;
        } else {
            languageCode = Utils.CONST_LANGUAGE_ISO_EN;
        }

        return languageCode;
    }    

    public static boolean isLanguagePt(Context ctx) {  
        // A null context counts as Portuguese, matching the defaults above.
        if (ctx == null)
            return true;
        Configuration config = ctx.getResources().getConfiguration();
        String curLanguage = config.locale.getLanguage();
        if (curLanguage.equalsIgnoreCase("pt")) {
        	return true;
        }else{
        	return false;
        }
    }    

    /**
     * Detect if 2 views are in same position in the screen
     *
     * @param v1	View 1	
     * @param v2	View 2
     * 
     * @return		true if views overlaps, false otherwise
     */    
    @SuppressWarnings("unused")
	public static boolean checkViewsIntersect(View v1, View v2){
    	
    	boolean ret = false;
    	
    	if( (v1 != null) && (v2 != null)){
    		int[] loc1 = new int[2];
        	int[] loc2 = new int[2];
        	v1.getLocationOnScreen(loc1);  
        	v2.getLocationOnScreen(loc2);
        	
        	int x1,y1,w1,h1;
        	x1 = loc1[0];
        	y1 = loc1[1];
        	w1 = v1.getWidth();
        	h1 = v1.getHeight();
        	
        	int x2,y2,w2,h2;
        	x2 = loc2[0];
        	y2 = loc2[1];
        	w2 = v2.getWidth();
        	h2 = v2.getHeight();
        	
        	// prevent 0*0 object
        	if((w1 == 0) && (h1 == 0))
        			return false;
        	if((w2 == 0) && (h2 == 0))
    			return false;
        	
        	// rectangles overlap on both axes
        	if((x2 <= (x1 + w1)) && (x2+w2>=x1) 
        			&& (y2 <= (y1 + h1)) && (y2+h2>=y1) ){
        		
        		return true;
        	}
        	
    		
    	}
    	
    	return ret;
    }

	public static boolean is2x(Context activityContext)
    {
        // Any density above the 1.0 baseline counts, for example 1.5.
        if(activityContext.getResources().getDisplayMetrics().density > 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Log input message of INFO type
     * 
     * @param message	message to be logged  
     */
    public static void doLog(String message){
    	Log.i("DEBUG_LOG", message);
    }

    public static boolean hasCamera(Context ctx){
    	return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }   
    
    public static int getTempId() {
		// The cast keeps only the low 32 bits of the clock. Positive values are negated, so ids
		// are never positive. Calls within the same millisecond return the same id.
		int id = (int) System.currentTimeMillis();
		if(id > 0)
			id = id * (-1);		
		return id;
	}
   
	public static Boolean isWifiAvailable(Context ctx){
		NetworkInfo mWifi = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi != null && mWifi.isConnected();
	}
	
	/**
	* Check if Internet is available //with data or with wifi
	*
	* @param ctx    Context
	* @return  true if Internet is available//with data or with wifi
	*/
	public static Boolean isInternet(Context ctx) {

	    ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo info = cm.getActiveNetworkInfo();

	    // Any active network counts, whether or not isConnected() reports it connected.
	    return (info != null);

	}    
   
}
