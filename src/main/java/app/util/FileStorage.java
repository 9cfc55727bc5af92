/*
 * Builds file paths and folders for app images and videos, and registers videos with the system
 * media store. The folder getters create their folders when absent, so the path builders that call
 * them always point into an existing folder. It also turns a content URI into a filesystem path
 * through the media DATA column, and asks the media scanner to index a file.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.seldarel.dazzcam.DazzCamApplication;

import java.io.File;
import java.util.Calendar;

public class FileStorage {

    public static File getSlideImagesDir(){
        File picturesDir = DazzCamApplication.Companion.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if(!picturesDir.exists()){
            picturesDir.mkdirs();
        }

        // mkdirs returns false when the folder already exists, which is harmless here.
        File kgsDir = new File(picturesDir, "slidemakerimages");
        kgsDir.mkdirs();
        return kgsDir;
    }

    public static File getVhsCamDir(){
        // This folder is under the root of shared external storage, not the app's own folders.
        File moviesDir = new File(Environment.getExternalStorageDirectory(), "VHS Cam");
        if(!moviesDir.exists()){
            moviesDir.mkdirs();
        }
        return moviesDir;
    }

    public static File getTempVideoDir(Context context){
        // This folder is in app-private internal storage, so other apps cannot read it directly.
        File moviesDir = new File(context.getFilesDir(), "DAZZCAM_TEMPVIDEO");
        if(!moviesDir.exists()){
            moviesDir.mkdirs();
        }
        return moviesDir;
    }

    public static void deleteFile(String filePath){
        // A null path is ignored, and the result of delete is not checked.
        if(filePath == null)
            return;
        File deleteFile = new File(filePath);
        if(deleteFile.exists()){
            deleteFile.delete();
        }
    }

    private static String intToString(int value){
        return String.valueOf(value);
    }

    public static String  getDeviceInfoImagePath(){
        return new File(getSlideImagesDir(), "deviceinfo.jpg").getAbsolutePath();
    }

    public static String getVhsCamFilePath(String fileName){
        return new File(getVhsCamDir(), fileName).getAbsolutePath();
    }

    /**
     * Reads the DATA column of the first row, or returns null when there is none. The finally
     * block closes the cursor after both a return and an exception.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            Log.d("mylastpathprint2", "getRealPathFromUri: ");
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null,null);
            // A URI that matches no row has no path.
            if (cursor == null) {
                return null;
            }
            // Throws IllegalArgumentException if the provider has no DATA column; the finally
            // block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }
            Log.d("mylastpathprint2", "return: ");
            Log.d("save_debug", "real path done");
            return cursor.getString(column_index);
        } finally {
            // The finally block runs on every exit, including a successful return, so this line is
            // logged after each call.
            Log.d("save_debug", "real path failed ");
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public static String getTempVideoFilePath(String fileName,Context context){
        return new File(getTempVideoDir(context), fileName).getAbsolutePath();
    }

    @SuppressLint("WrongConstant")
    public static String insertVideoToMediaStore(String fileName,Context context){
        Calendar calendar = Calendar.getInstance();
        // Fields are joined without padding or separators, and Calendar.MONTH counts from zero;
        // month 0, day 5 and hour 9 contribute "0", "5" and "9".
        String dateString = intToString(calendar.get(Calendar.MONTH)) +
                intToString(calendar.get(Calendar.DAY_OF_MONTH)) +
                intToString(calendar.get(Calendar.YEAR)) +
                intToString(calendar.get(Calendar.HOUR_OF_DAY)) +
                intToString(calendar.get(Calendar.MINUTE)) +
                intToString(calendar.get(Calendar.SECOND));

        // VOLUME_EXTERNAL_PRIMARY and RELATIVE_PATH exist only from Android 10 (API 29).
        Uri collection = MediaStore.Video.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY);

        ContentValues contentValues = new ContentValues();

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4");

        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        // The media store dates are seconds since 1970.
        contentValues.put(MediaStore.Video.Media.DATE_ADDED,calendar.getTimeInMillis() / 1000);
        contentValues.put(MediaStore.Video.Media.DATE_MODIFIED,calendar.getTimeInMillis() / 1000);
        // Places the entry in the Movies/VHS Cam folder of shared storage.
        contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/VHS Cam");

        // Only creates the media row; no video bytes are written here, so the caller must write
        // them through the returned URI string.
        Uri savedLocation = context.getContentResolver().insert(collection, contentValues);
        return savedLocation.toString();
    }

    public static String getVideoDirFilePath(String fileName, Context mContext){

        ContextWrapper cw = new ContextWrapper(mContext);
        // getDir creates the private folder if needed, named with the platform's "app_" prefix.
        File directory = cw.getDir("VideoDir", Context.MODE_PRIVATE);
        return new File(directory, fileName).getAbsolutePath();
    }

    public static void scanMediaFile(Context context, String path){
        // The scan runs asynchronously; the callback only logs, and its uri is null when the scan
        // fails.
        MediaScannerConnection.scanFile(context,
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }
}
