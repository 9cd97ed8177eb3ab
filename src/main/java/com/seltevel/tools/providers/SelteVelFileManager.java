/*
 * Exchanges file contents between apps through a content provider that each app exposes at
 * "<package>.SelteVelProvider/sharedFiles", with rows keyed by file_key and the bytes held in
 * file_data. saveFile reads a local file and either inserts or updates its row in the calling
 * app's own provider. getFileData queries every installed app's provider for a key and writes the
 * first matching blob into the app's external files directory. Both methods acquire a provider
 * client for each lookup, then close the cursor and release the client in a finally block, so
 * nothing stays open between calls.
 */
package com.seltevel.tools.providers;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.seltevel.tools.utils.DataStructures.AppData;
import com.seltevel.tools.utils.InstalledAppsUtils;
import com.seltevel.tools.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.ReentrantLock;

public class SelteVelFileManager {

    public static final String EVENT_ON_RECEIVED_VALUE_ASYNC = "receivedAsyncValue";

    private static final ReentrantLock lock = new ReentrantLock();

    public static void deleteFile(final Context context, final String fileName) {

    }

    public static void deleteFileAsync(final Context context, final String fileName) {
    }

    // Looks the key up in the shared-files provider of every installed app and stores the first hit as a zip
    public static String getFileData(final Context context, final String fileKey) {
        // Apps are tried in the order getAppList returns them. The first app whose provider
        // returns a row and whose local write succeeds ends the search, so later apps are never
        // queried.
        for (AppData itemAppData : InstalledAppsUtils.getAppList(context)) {

            // These are declared outside the try so the finally block can close or release
            // whatever was acquired, even when the query throws.
            Cursor cursor = null;
            ContentProviderClient providerClient = null;
            try {
                String bundleID = itemAppData.getBundleID();

                Uri uri = Uri.parse("content://" + bundleID + ".SelteVelProvider/sharedFiles");
                // For an app without this provider the client is null, and the query line then
                // throws. The catch logs that failure and the loop moves on to the next app.
                providerClient = context.getContentResolver().acquireContentProviderClient(uri);
                cursor = providerClient.query(uri,
                        new String[]{"file_data"},
                        "file_key=?", new String[]{fileKey},
                        null);

                if (cursor == null) {
                    Logger.d("TutoTools", "Error: SelteVelFileManager::getFileData: Query Failed at bundle ID: " + bundleID);
                }else if(!cursor.moveToFirst()) {
                    Logger.d("TutoTools", "Error: SelteVelFileManager::getFileData: key: " + fileKey +" not found  at bundle ID: " + bundleID);
                }else{
                    // After moveToFirst the position is 0. getBlob(initialPosition) therefore
                    // reads column 0, which is file_data, the only column in the projection.
                    int initialPosition = cursor.getPosition();
                    // For example, key "level3" produces "<external files dir>/level3.zip". Each
                    // found key always lands at the same path, overwriting any earlier copy.
                    String filePath = context.getExternalFilesDir(null) + "/" + fileKey + ".zip";
                    Logger.d("TutoTools", "Info: SelteVelFileManager::getFileData: Bytes length: "+ cursor.getBlob(initialPosition).length);
                    boolean done = writeFileContents(filePath, cursor.getBlob(initialPosition));
                    // A failed write does not end the search, so the loop still tries the
                    // remaining apps.
                    if(done){
                        return filePath;
                    }
                }
            } catch (Exception ex) {
                Logger.d("TutoTools", "Exception: SelteVelFileManager::getFileData: at bundle ID: " + itemAppData.getBundleID() + " with error: " + ex.getMessage());
            }finally {
                if(cursor!=null)
                    cursor.close();

                if(providerClient!=null)
                    providerClient.release();
            }

        }

        // An empty string means no app had the key or every write failed. Callers must test for it
        // rather than for null.
        return "";
    }

    public static void getFileDataAsync(final Context context, final String fileKey) {
    }

    private static byte[] readFileContents(String path) {
        File file = new File(path);
        // The buffer is sized from the file length at call time. A missing file ends in the
        // FileNotFoundException branch, which returns an empty array.
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            Logger.d("TutoTools","SelteVelFileManager::readFileContents. FileNotFoundException");
            bytes = new byte[0];
        } catch (IOException e) {
            Logger.d("TutoTools","SelteVelFileManager::readFileContents. IOException");
            bytes = new byte[0];
        }
        return bytes;
    }

    public static void saveFile(final Context context, final String fileKey, final String filePath) {

        byte[] data = readFileContents(filePath);
        Logger.d("TutoTools", "File: name: " + fileKey + ", length: " + data.length);

        // An empty or unreadable file writes nothing to the provider.
        if (data.length < 1) {
            return;
        }

        ContentValues cv = new ContentValues();
        ContentResolver cr = context.getContentResolver();

        cv.put("file_key", fileKey);
        cv.put("file_data", data);

        Logger.d("TutoTools", "INFO: SelteVelFileManager::saveFile: CREATE TABLE IF NOT EXISTS sharedFiles (file_key BLOB NOT NULL, file_data TEXT (1024) NOT NULL);");

        // Saving targets only the calling app's own provider, never another app's.
        String bundleID = context.getPackageName();
        Cursor cursor = null;
        ContentProviderClient providerClient = null;
        try {
            Uri uri = Uri.parse("content://" + bundleID + ".SelteVelProvider/sharedFiles");
            providerClient = context.getContentResolver().acquireContentProviderClient(uri);
            // This query only decides between insert and update. With no matching row the values
            // are inserted; otherwise the rows with this key are updated, so saving the same key
            // again replaces its data instead of adding a row.
            cursor = providerClient.query(uri,
                    new String[]{"file_data"},
                    "file_key=?", new String[]{fileKey},
                    null);

            if (cursor == null) {
                Logger.d("TutoTools", "Error: SelteVelFileManager::saveFile: Query Failed at bundle ID: " + bundleID);
            }else{
                // The insert and update go through the ContentResolver, not through the acquired
                // client.
                if(cursor.getCount() == 0)
                    cr.insert(uri, cv);
                else
                    cr.update(uri, cv, "file_key=?", new String[]{fileKey});
            }
        } catch (Exception ex) {
            Logger.d("TutoTools", "Exception: SelteVelFileManager::saveFile: at bundle ID: " + bundleID + " with error: " + ex.getMessage());
        }finally {
            if(cursor!=null)
                cursor.close();

            if(providerClient!=null)
                providerClient.release();
        }

    }

    public static void saveFileAsync(final Context context, final String fileKey, final byte[] bytes) {

    }

    private static boolean writeFileContents(String filePath, String data) {
        // The string is encoded as UTF-8 before the byte overload writes it.
        return writeFileContents(filePath, data.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean writeFileContents(String filePath, byte[] data) {
        try {
            File file = new File(filePath);
            if(!file.exists())
                file.createNewFile();

            // The stream opens without the append flag, so an existing file is truncated and fully
            // replaced. Try-with-resources closes the stream even if write throws, and the catches
            // below then return false.
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(data);
            }
            return true;

        } catch (FileNotFoundException e) {
            Logger.d("TutoTools","SelteVelFileManager::readFileContents. FileNotFoundException. "+e.getMessage());
            return false;
        } catch (IOException e) {
            Logger.d("TutoTools","SelteVelFileManager::readFileContents. IOException. "+e.getMessage());
            return false;
        }catch (Exception e) {
            Logger.d("TutoTools","SelteVelFileManager::readFileContents. Exception. "+e.getMessage());
            return false;
        }
    }
}
