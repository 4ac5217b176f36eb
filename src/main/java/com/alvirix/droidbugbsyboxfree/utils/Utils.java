/*
 * Every result is a display string, and "Not Found" is the shared sentinel. bboxLocation scans
 * BIN_FOLDERS in order, and the other BusyBox checks compare its result to "Not Found" before
 * running anything. firstLine gives the same sentinel when a command fails.
 */
package com.alvirix.droidbugbsyboxfree.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of the phone's BusyBox and root access. bboxExist, bboxLocation and appletsExist only look
 * at files; the others run a command and belong off the UI thread.
 */
public class Utils {

    // The phone's binary folders. busybox.sh installs into /system/xbin/.
    private static final String[] BIN_FOLDERS = {"/system/xbin/", "/system/bin/", "/sbin/", "/su/bin/", "/vendor/bin/"};

    public static String TimeStampOn(Context context) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    public static String bboxExist(Context context) {
        return bboxLocation(context).equals("Not Found") ? "Not installed" : "Installed";
    }

    public static String bboxLocation(Context context) {
        // The first folder that holds a regular file named busybox wins, so copies in both
        // /system/xbin/ and /system/bin/ give "/system/xbin/". The trailing slash lets callers
        // append "busybox" directly.
        for (String folder : BIN_FOLDERS) {
            if (new File(folder, "busybox").isFile()) {
                return folder;
            }
        }
        return "Not Found";
    }

    public static String bboxpermissions(Context context) {
        String location = bboxLocation(context);
        return location.equals("Not Found") ? location : firstLine("ls", "-l", location + "busybox");
    }

    public static String bboxversion(Context context) {
        String location = bboxLocation(context);
        return location.equals("Not Found") ? location : firstLine(location + "busybox");
    }

    // The applets are installed when the pathBusyBox folder holds a link that resolves to busybox.
    public static String appletsExist(Context context) {
        String path = PreferenceManager.getDefaultSharedPreferences(context).getString("pathBusyBox", "/system/xbin");
        // listFiles gives null when the path is missing or is not a folder, which skips the loop
        // and gives "Not Installed".
        File[] files = new File(path).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // Example: ls linked to /system/xbin/busybox resolves to that path and counts. The
                // binary itself is skipped so that it alone is not taken for applets.
                if (!files[i].getName().equals("busybox") && files[i].getCanonicalPath().endsWith("/busybox")) {
                    return "Installed";
                }
            } catch (IOException e) {
                // an entry that can't be resolved is no applet link
            }
        }
        return "Not Installed";
    }

    public static boolean checkRooted(Context context) {
        // Output such as uid=0(root) counts as rooted. When su can't be started, firstLine gives
        // "Not Found" and this gives false.
        return firstLine("su", "-c", "id").contains("uid=0");
    }

    // The first line the command prints, or "Not Found" when it can't run or prints nothing.
    private static String firstLine(String... cmd) {
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            // Only the first line is read before the process is killed, so the process is never
            // waited on and any later output is dropped.
            process.destroy();
            return line == null ? "Not Found" : line;
        } catch (IOException e) {
            return "Not Found";
        }
    }
}
