/*
 * Static helpers for reading and writing whole files and for comparing or copying bundled assets
 * into the app's files directory. I/O failures come back as return values (null, partial text or
 * false) and are not thrown to the caller.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

class FileUtils {
    /**
     * Returns null when the file is absent; if reading fails part way, the text read so far is
     * returned. Bytes are decoded with the platform default charset one 1024-byte chunk at a time.
     */
    public static String readFile(File file) {
        if(!file.exists())
            return null;

        StringBuffer sb = new StringBuffer();
        byte[] b = new byte[1024];
        int readLength;

        try {
            FileInputStream is = new FileInputStream(file);

            while ((readLength = is.read(b)) >= 0) {
                sb.append(new String(b, 0, readLength));
            }

            is.close();
        } catch (Exception e) {}

        return sb.toString();
    }

    public static boolean writeJson(File file, JSONObject json) {
        return writeString(file, json.toString());
    }

    public static boolean writeJsonArray(File file, JSONArray jsonArray) {
        return writeString(file, jsonArray.toString());
    }

    /**
     * Replaces any existing contents, encoding them as UTF-8; flushing the writer before closing
     * the stream pushes its buffered characters into the file.
     */
    public static boolean writeString(File file, String contents) {
        try {
            FileOutputStream fs = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fs, "UTF-8");
            osw.write(contents);
            osw.flush();
            fs.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * False covers a null file, a missing file and a delete that did not succeed.
     */
    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * Any exception, such as a missing asset, yields false; a missing target file is read as no
     * content.
     */
    public static boolean assetMatchesFile(Context context, String assetName, String fileName) {
        byte[] b = new byte[1024];
        int readLength;

        try {
            InputStream is = context.getAssets().open(assetName);

            StringBuffer assetSB = new StringBuffer();
            while ((readLength = is.read(b)) >= 0) {
                assetSB.append(new String(b, 0, readLength));
            }
            is.close();

            File file = new File(context.getFilesDir(), fileName);
            StringBuffer fileSB = new StringBuffer();
            if (file.exists()) {
                FileInputStream fs = new FileInputStream(file);

                while ((readLength = fs.read(b)) >= 0) {
                    fileSB.append(new String(b, 0, readLength));
                }
                fs.close();
            }

            // The comparison ignores case, so contents differing only in letter case count as a
            // match.
            return assetSB.toString().equalsIgnoreCase(fileSB.toString());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Overwrites the target in the files directory, creating its parent folders first when the
     * target does not yet exist; returns false on any failure, possibly after writing part of the
     * file.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String fileName) {
        byte[] b = new byte[1024];
        int readLength;

        try {
            InputStream is = context.getAssets().open(assetName);

            File file = new File(context.getFilesDir(), fileName);
            if (!file.exists()) {
                // Make folders if they do not exist
                File file_parent = file.getParentFile();
                file_parent.mkdirs();
            }

            FileOutputStream fs = new FileOutputStream(file);
            while ((readLength = is.read(b)) >= 0) {
                fs.write(b, 0, readLength);
            }

            fs.close();
            is.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Same byte-for-byte copy as copyAssetToFile but from a file source; dst is overwritten.
     */
    public static boolean copyFile(File src, File dst) {
        byte[] b = new byte[1024];
        int readLength;

        try {
            InputStream is = new FileInputStream(src);

            if (!dst.exists()) {
                // Make folders if they do not exist
                File file_parent = dst.getParentFile();
                file_parent.mkdirs();
            }

            FileOutputStream fs = new FileOutputStream(dst);
            while ((readLength = is.read(b)) >= 0) {
                fs.write(b, 0, readLength);
            }

            fs.close();
            is.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
