/*
 * Writes text into the app's external files directory, either replacing a file or appending to it,
 * and builds timestamped activity log lines. writeTextToFile checks that external media is
 * mounted, resolves and creates the target through getFileDir, then writes with a FileOutputStream
 * to replace the file or with an appending FileWriter. saveSmartParkLog formats a line from a
 * String, or from the nearest parking lot to a Location, and passes it through writeTextToFile.
 * I/O errors are printed and swallowed, so callers get no signal when a write fails.
 */
package com.pritalia.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Environment;

import com.pritalia.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FileUtils {

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the file in the app's external files directory, creating it if needed.
     */
    public static File getFileDir(Context context, String environmentDirectory, String fileName) throws IOException {
        // A null directory name selects the root of the app-specific external files directory.
        File file = new File(context.getExternalFilesDir(environmentDirectory), fileName);

        // createNewFile returns false when the file already exists; that result is ignored, so an
        // existing file is reused as it is.
        file.createNewFile();

        return file;
    }

    public File getFileDir(Context context, String fileName) throws IOException {
        return getFileDir(context, null, fileName);
    }

    public static void writeTextToFile(Context context, String text, String environmentDirectory, String fileName, boolean overlap) {
        if (isExternalStorageWritable() == true) {
            // overlap true replaces the file's contents, and false appends to the end.
            if (overlap) {
                try {
                    FileOutputStream fos = new FileOutputStream(getFileDir(context, environmentDirectory, fileName));
                    // getBytes and FileWriter both use the platform default charset.
                    fos.write(text.getBytes());
                    fos.flush();
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    FileWriter fileWriter = new FileWriter(FileUtils.getFileDir(context, environmentDirectory, fileName), true);

                    fileWriter.append(text);
                    fileWriter.flush();
                    fileWriter.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void writeTextToFile(Context context, String text, String fileName, boolean overlap) {
        writeTextToFile(context, text, null, fileName, overlap);
    }

    public static void writeTextToFile(Context context, String text, String fileName) {
        // With no flag given, text is appended.
        writeTextToFile(context, text, null, fileName, false);
    }

    public static void saveSmartParkLog(Context context, Object obj, boolean overlap) {
        // A line is written only when the string form of the DEV or RECETTE constant equals
        // "release"; otherwise the call does nothing.
        if ("release".equals(Const.BuildType.DEV.toString()) || "release".equals(Const.BuildType.RECETTE.toString())) {
            DateFormat formater = new SimpleDateFormat("[HH:mm:ss]");
            String logFileName = "smartpark_log.txt";
            // A line looks like "[14:30:05] message" followed by a newline.
            String activityString = DateUtils.getReadableTime(System.currentTimeMillis(), formater);

            if (obj instanceof String) {
                activityString = activityString + " " + obj + "\n";
            } else if (obj instanceof Location) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "smartpark", Context.MODE_MULTI_PROCESS);
                // The stored parking-lot string is passed unchanged to MapUtils to find the
                // location nearest the given Location.
                String parkingLotStr = sharedPreferences.getString("parkingLots", null);

                String[] nearestLocationInfo = MapUtils.calculateNearestLocation(context, parkingLotStr, (Location) obj);
                // With no nearest result, or for any object that is neither a String nor a
                // Location, only the bare timestamp is written, with no newline after it.
                if (nearestLocationInfo != null) {
                    activityString = activityString + " " + nearestLocationInfo[1] + "\n";
                }
            }

            FileUtils.writeTextToFile(context, activityString, logFileName, overlap);
        }
    }

    /**
     * Appends to the log by default.
     */
    public static void saveSmartParkLog(Context context, Object obj) {
        saveSmartParkLog(context, obj, false);
    }
}
