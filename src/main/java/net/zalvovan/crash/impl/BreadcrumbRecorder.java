/*
 * Records app breadcrumbs as one small JSON file each under the app's files directory, and reads
 * them back as a JSON array for crash reports. initialize must run first: it sets the context,
 * session id and counter that the other methods use, moves the previous run's .bc files from
 * bc_current to bc_last, and writes a session_start entry. Each entry file is named
 * sessionId.NNN.bc from a shared counter. Handled exceptions and network events keep only their
 * newest six files. Both read methods sort the names so entries come back in write order, and keep
 * only names that contain the current session id.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BreadcrumbRecorder {
    private static final String CONTENT_KEY = "content";
    private static final String NOW_KEY = "now";
    private static final String TYPE_KEY = "type";
    private static final String CURRENT_DIR = "/nmscrash//bc_current";
    private static final String LAST_DIR = "/nmscrash//bc_last";
    private Context context;
    private String sessionId;
    private AtomicInteger sequence;
    /**
     * Set to false when a breadcrumb whose content is exactly CRASH is written.
     */
    private AtomicBoolean sessionOpen = new AtomicBoolean(true);
    /**
     * File names of the latest network event breadcrumbs, oldest first; the JSONArray writer trims
     * this list to six.
     */
    private CopyOnWriteArrayList<String> networkEvents = new CopyOnWriteArrayList<String>();
    /**
     * File names of the latest handled exception breadcrumbs, oldest first; the String writer
     * trims this list to six.
     */
    private CopyOnWriteArrayList<String> handledExceptions = new CopyOnWriteArrayList<String>();

    public static BreadcrumbRecorder getInstance() {
        return BreadcrumbsHolder.INSTANCE;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    /**
     * Counts every sequence number handed out since initialize, including session_start and
     * entries later deleted by the six-file caps, so it is not the number of files on disk.
     */
    public int getBreadcrumbCount() {
        return this.sequence.get();
    }

    /**
     * Order matters: the old session's files must move to bc_last before session_start is written,
     * or the new file would be moved with them. context, sessionId and sequence stay null until
     * this runs.
     */
    public void initialize(Context context) {
        this.context = context;
        this.sessionId = this.createSessionId();
        this.sequence = new AtomicInteger();
        this.moveCurrentToLast();
        this.collectPreviousSessions();
        Logger.debug("initialize Breadcrumb, sessionId = " + this.sessionId, new Object[0]);
        this.writeSessionStart();
    }

    private String createSessionId() {
        // getTimeInMillis counts from the epoch whatever the time zone, so the id is whole
        // seconds, e.g. 12345678 ms gives "12345"; two initializations in the same second get the
        // same id.
        long millis = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
        return Long.toString(millis /1000L);
    }

    private synchronized void writeSessionStart() {
        long currentUnixTime = CrashConfig.getInstance().getUnixTime();
        // The session start time is also stored in CrashConfig as its report time.
        CrashConfig.getInstance().setReportTime(currentUnixTime);
        JSONObject json = new JSONObject();
        try {
            json.put("content", "session_start");
            json.put("now", currentUnixTime);
            json.put("type", 1);
            Logger.debug("leaveBreadcrumb = " + json.toString(), new Object[0]);
        } catch (JSONException e) {
            // On a JSON error nothing is written and no sequence number is used, since the counter
            // only advances below.
            return;
        }

        // Sequence 7 gives "12345.007.bc"; %03d pads to at least three digits, so sorted names
        // follow write order for values 0 to 999.
        String filename = this.sessionId + "." + String.format("%03d", new Object[]{Integer.valueOf(this.sequence.getAndIncrement())}) + ".bc";
        FileUtils.writeJson(new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + filename), json);
    }

    /**
     * Null or empty text is ignored and uses no sequence number.
     */
    public synchronized void leaveBreadcrumb(String breadcrumb, BreadcrumbType type) {
        if(!TextUtils.isEmpty(breadcrumb)) {
            // Text over 500 chars is cut to its first 490, so 600 chars become 490, while exactly
            // 500 is kept whole.
            if(breadcrumb.length() > 500) {
                breadcrumb = breadcrumb.substring(0, 490);
            }

            // Only the exact text CRASH clears the session flag; it is still written as a normal
            // entry.
            if(breadcrumb.equals("CRASH")) {
                this.sessionOpen.set(false);
            }

            JSONObject json = new JSONObject();

            try {
                json.put("content", breadcrumb);
                json.put("now", CrashConfig.getInstance().getUnixTime());
                json.put("type", type.getValue());
                Logger.debug("leaveBreadcrumb = " + json.toString(), new Object[0]);
            } catch (JSONException e) {
                return;
            }

            String filename = this.sessionId + "." + String.format("%03d", new Object[]{Integer.valueOf(this.sequence.getAndIncrement())}) + ".bc";
            FileUtils.writeJson(new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + filename), json);
            // With six handled exceptions already tracked, the seventh deletes the oldest file
            // from bc_current and drops its name before adding its own. synchronized keeps the
            // check, delete and add from interleaving with another writer.
            if(type == BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION) {
                if(this.handledExceptions.size() >= 6) {
                    this.deleteCurrentBreadcrumb((String)this.handledExceptions.get(0));
                    this.handledExceptions.remove(0);
                }

                this.handledExceptions.add(filename);
            }
        }

    }

    /**
     * Unlike the String version, this has no empty check or length cap; the whole array is stored
     * as content.
     */
    public synchronized void leaveBreadcrumb(JSONArray breadcrumb, BreadcrumbType type) {
        JSONObject json = new JSONObject();

        try {
            json.put("content", breadcrumb);
            json.put("now", CrashConfig.getInstance().getUnixTime());
            json.put("type", type.getValue());
            Logger.debug("leaveBreadcrumb = " + json.toString(), new Object[0]);
        } catch (JSONException e) {
            return;
        }

        String filename = this.sessionId + "." + String.format("%03d", new Object[]{Integer.valueOf(this.sequence.getAndIncrement())}) + ".bc";
        FileUtils.writeJson(new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + filename), json);
        // Network events use the same six-file cap, counting only files written through this
        // method.
        if(type == BreadcrumbType.BREADCRUMB_NETWORK_EVENT) {
            if(this.networkEvents.size() >= 6) {
                this.deleteCurrentBreadcrumb((String)this.networkEvents.get(0));
                this.networkEvents.remove(0);
            }

            this.networkEvents.add(filename);
        }

    }

    /**
     * Moves every .bc file from bc_current to bc_last under the same name, whatever session it
     * came from.
     */
    private void moveCurrentToLast() {
    	
        File currentDir = new File(this.context.getFilesDir(), "/nmscrash//bc_current");
        if(!currentDir.exists()) {
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        }

        Logger.debug("Looking for files in " + currentDir.getAbsolutePath(), new Object[0]);
        String[] files = currentDir.list(new CurrentDirBreadcrumbFilter(this));
        String[] crashFiles = files;
        int crashFileCount = files.length;

        for(int i = 0; i < crashFileCount; ++i) {
            String crashFilename = crashFiles[i];
            File fileToMove = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + crashFilename);
            File movedFile = new File(this.context.getFilesDir(), "/nmscrash//bc_last/" + crashFilename);
            fileToMove.renameTo(movedFile);
        }

    }

    /**
     * Builds, in sorted name order, the distinct session ids of the files in bc_last; for example,
     * 12345.000.bc and 12345.001.bc yield the single id 12345.
     */
    private void collectPreviousSessions() {
        File lastDir = new File(this.context.getFilesDir(), "/nmscrash//bc_last");
        if(!lastDir.exists()) {
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        }

        Logger.debug("Looking for files in " + lastDir.getAbsolutePath(), new Object[0]);
        String[] files = lastDir.list(new LastDirBreadcrumbFilter(this));
        Arrays.sort(files);
        ArrayList sessions = new ArrayList();
        String[] crashFiles = files;
        int crashFileCount = files.length;

        for(int i = 0; i < crashFileCount; ++i) {
            String crashFilename = crashFiles[i];
            String sessionId = this.sessionIdOf(crashFilename);
            if(!sessions.contains(sessionId)) {
                sessions.add(sessionId);
            }
        }

    }

    /**
     * Returns this session's entries from bc_current as a JSON array string in name order: "[]"
     * when none match, and null when the directory is missing or any matching file is not valid
     * JSON. Empty files are skipped.
     */
    public String getCurrentBreadcrumbs() {
        File currentDir = new File(this.context.getFilesDir(), "/nmscrash//bc_current");
        if(!currentDir.exists()) {
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        } else {
            Logger.debug("Looking for files in " + currentDir.getAbsolutePath(), new Object[0]);
            String[] files = currentDir.list(new CurrentDirSessionFilter(this));
            Arrays.sort(files);

            try {
                JSONArray breadcrumbs = new JSONArray();
                String[] crashFiles = files;
                int crashFileCount = files.length;

                for(int i = 0; i < crashFileCount; ++i) {
                    String crashFilename = crashFiles[i];
                    // contains is a substring test, so a name holding the id text anywhere
                    // matches.
                    if(crashFilename.contains(this.sessionId)) {
                        String val = FileUtils.readFile(new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + crashFilename));
                        if(!TextUtils.isEmpty(val)) {
                            breadcrumbs.put(new JSONObject(val));
                        }
                    }
                }

                return breadcrumbs.toString();
            } catch (JSONException e) {
                ;
            }
        }

        return null;
    }

    /**
     * Moves bc_current into bc_last first, so this session's entries, including ones just written,
     * are read from bc_last. Afterwards getCurrentBreadcrumbs finds none of them until new ones
     * are written. The return values match getCurrentBreadcrumbs.
     */
    public String getLastBreadcrumbs() {
        this.moveCurrentToLast();
        File lastDir = new File(this.context.getFilesDir(), "/nmscrash//bc_last");
        if(!lastDir.exists()) {
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        } else {
            Logger.debug("Looking for files in " + lastDir.getAbsolutePath(), new Object[0]);
            String[] files = lastDir.list(new LastDirSessionFilter(this));
            Arrays.sort(files);

            try {
                JSONArray breadcrumbs = new JSONArray();
                String[] crashFiles = files;
                int crashFileCount = files.length;

                for(int i = 0; i < crashFileCount; ++i) {
                    String crashFilename = crashFiles[i];
                    if(crashFilename.contains(this.sessionId)) {
                        String val = FileUtils.readFile(new File(this.context.getFilesDir(), "/nmscrash//bc_last/" + crashFilename));
                        if(!TextUtils.isEmpty(val)) {
                            breadcrumbs.put(new JSONObject(val));
                        }
                    }
                }

                return breadcrumbs.toString();
            } catch (JSONException e) {
                ;
            }
        }

        return null;
    }

    /**
     * Deletes every .bc file in bc_last, from any session.
     */
    public void clearLastBreadcrumbs() {
        File lastDir = new File(this.context.getFilesDir(), "/nmscrash//bc_last");
        if(!lastDir.exists()) {
            Logger.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        }

        Logger.debug("Looking for files in " + lastDir.getAbsolutePath(), new Object[0]);
        String[] files = lastDir.list(new LastDirDeleteFilter(this));
        String[] crashFiles = files;
        int crashFileCount = files.length;

        for(int i = 0; i < crashFileCount; ++i) {
            String crashFilename = crashFiles[i];
            File filename = new File(this.context.getFilesDir(), "/nmscrash//bc_last/" + crashFilename);
            if(filename.exists()) {
                filename.delete();
            }
        }

    }

    /**
     * Drops the last two dot-separated parts, so "12345.007.bc" gives "12345"; a name with fewer
     * than two dots gives null. 46 is the char code of '.'.
     */
    private String sessionIdOf(String filename) {
        int lastDot = filename.lastIndexOf(46);
        String trimmed = null;
        if(lastDot != -1) {
            String withoutSuffix = filename.substring(0, lastDot);
            int sequenceDot = withoutSuffix.lastIndexOf(46);
            if(sequenceDot != -1) {
                trimmed = withoutSuffix.substring(0, sequenceDot);
            }
        }

        return trimmed;
    }

    /**
     * Used by the six-file caps; a file that was already moved to bc_last, or is gone, is left
     * alone.
     */
    private void deleteCurrentBreadcrumb(String filename) {
        File file = new File(this.context.getFilesDir(), "/nmscrash//bc_current/" + filename);
        if(file != null && file.exists()) {
            file.delete();
        }

    }
}
