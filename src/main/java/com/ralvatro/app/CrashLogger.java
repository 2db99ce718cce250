/*
 * Logs uncaught exceptions and handled errors as text reports, then hands each crash to the
 * handler it replaced. init must run first: it stores the application context and installs this
 * singleton as the default handler; before that, getLogDirectory returns null and reports reach
 * only Logcat. Crash and error reports both go through saveCrashLog into CRASH_<time>.txt files in
 * RalvatroCrashLogs under the app's external files folder, the folder ActivitySplash also writes
 * to. getLatestCrashLog picks the newest of those files by modification time.
 */
package com.ralvatro.app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash Logger for Ralvatro App
 * Catches all uncaught exceptions and saves detailed crash reports
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "Ralvatro";
    private static final String LOG_DIR = "RalvatroCrashLogs";
    private static final String LOG_FILE_PREFIX = "CRASH_";
    private static final String LOG_FILE_EXTENSION = ".txt";

    private static CrashLogger instance;
    /**
     * The handler that was the default when init installed this logger; each crash goes to it
     * after logging, and when it is null nothing runs after the logging.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Set by init and read by getLogDirectory and getAppVersion; storing the application context
     * keeps the singleton from holding an Activity.
     */
    private Context appContext;

    /**
     * Private, so instances come only from getInstance.
     */
    private CrashLogger() {
    }

    /**
     * Get singleton instance
     */
    public static synchronized CrashLogger getInstance() {
        // Created on first use; synchronized, so concurrent first calls still share one instance.
        if (instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }

    /**
     * Get log directory (external files dir)
     */
    private File getLogDirectory() {
        // Returns null when init hasn't run, when getExternalFilesDir returns null or when mkdirs
        // fails; an existing folder is returned as is.
        if (appContext == null) {
            return null;
        }
        File dir = appContext.getExternalFilesDir(null);
        if (dir == null) {
            return null;
        }
        File logDir = new File(dir, LOG_DIR);
        if (!logDir.exists()) {
            if (logDir.mkdirs()) {
                return logDir;
            } else {
                return null;
            }
        }
        return logDir;
    }

    /**
     * Initialize crash logger
     */
    public void init(Context context) {
        // A repeated call while this logger is installed keeps the handler it captured first, so a
        // crash is never passed back to this logger.
        appContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When no default handler was set, current is null and the crash stops here after logging.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Handle uncaught exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Exceptions while building or writing the report are caught, so the handoff below still
        // happens.
        try {
            // Save crash log to file
            saveCrashLog(buildCrashLog(thread, throwable));

            // Log to console
            Log.e(TAG, "Uncaught exception occurred", throwable);

        } catch (Exception e) {
            Log.e(TAG, "Failed to log crash", e);
        }

        // Pass to default handler if available
        if (defaultHandler != null) {
            // With ActivitySplash's handler as the earlier one, this leads to its own report, the
            // error view and System.exit(2).
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Build crash log content
     */
    private String buildCrashLog(Thread thread, Throwable throwable) {
        String appVersion = getAppVersion();
        String currentTime = getCurrentTime();
        String androidVersion = Build.VERSION.RELEASE;
        int sdkInt = Build.VERSION.SDK_INT;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String threadName = thread.getName();
        String exceptionClass = throwable.getClass().getName();
        String exceptionMessage = throwable.getMessage();

        // Get stack trace
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        String stackTrace = sw.toString();

        return "=== RALVATRO CRASH REPORT ===\n" +
               "\n" +
               "App: Ralvatro\n" +
               "Version: " + appVersion + "\n" +
               "Time: " + currentTime + "\n" +
               "Android Version: " + androidVersion + "\n" +
               "SDK: " + sdkInt + "\n" +
               "Device: " + manufacturer + " " + model + "\n" +
               "Thread: " + threadName + "\n" +
               "\n" +
               "Exception Class: " + exceptionClass + "\n" +
               "Exception Message: " + exceptionMessage + "\n" +
               "\n" +
               "Stack Trace:\n" +
               stackTrace;
    }

    /**
     * Save crash log to file
     */
    private void saveCrashLog(String logContent) {
        try {
            File logDir = getLogDirectory();
            if (logDir == null) {
                Log.e(TAG, "Failed to get log directory");
                return;
            }

            // Generate file name with timestamp
            String timestamp = getCurrentTimeForFileName();
            // A crash at 14:05:09 gives a name ending in _14-05-09.txt.
            String fileName = LOG_FILE_PREFIX + timestamp + LOG_FILE_EXTENSION;
            File logFile = new File(logDir, fileName);

            // Append, so a report written in the same second (same file name) is kept
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(logContent);
                writer.flush();
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to save crash log", e);
        }
    }

    /**
     * Get app version name
     */
    private String getAppVersion() {
        try {
            if (appContext == null) {
                return "Unknown";
            }
            return appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Get current time formatted
     */
    private String getCurrentTime() {
        // Uses the device locale and a colon time format, for the report's Time line only.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Get current time for file name (safe format)
     */
    private String getCurrentTimeForFileName() {
        // Locale.US keeps the digits the same on every device locale, and dashes replace colons,
        // which some file systems reject in names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Get the latest crash log file
     */
    public File getLatestCrashLog() {
        // Returns null when there is no folder, no matching file, or an exception.
        try {
            File logDir = getLogDirectory();
            if (logDir == null || !logDir.exists()) {
                return null;
            }

            // Also matches error logs from logError and reports from ActivitySplash, since they
            // share the prefix and extension.
            File[] files = logDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return isCrashLogFile(dir, name);
                }
            });

            if (files == null || files.length == 0) {
                return null;
            }

            // Find the most recent file
            File latestFile = files[0];
            for (File file : files) {
                // Strict > keeps the earlier file in listing order on a tie, and listFiles returns
                // files in no guaranteed order.
                if (file.lastModified() > latestFile.lastModified()) {
                    latestFile = file;
                }
            }

            return latestFile;

        } catch (Exception e) {
            Log.e(TAG, "Failed to get latest crash log", e);
            return null;
        }
    }

    /**
     * Log error to file (for non-crash errors)
     */
    public void logError(String message, Throwable throwable) {
        // Handled errors land in the same CRASH_ files, so getLatestCrashLog may return an error
        // log rather than a crash report; exceptions while logging are caught here.
        try {
            String logContent = buildErrorLog(message, throwable);
            saveCrashLog(logContent);
            Log.e(TAG, message, throwable);
        } catch (Exception e) {
            Log.e(TAG, "Failed to log error", e);
        }
    }

    /**
     * Build error log content
     */
    private String buildErrorLog(String message, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("=== RALVATRO ERROR LOG ===\n");
        sb.append("\n");
        sb.append("Time: ").append(getCurrentTime()).append("\n");
        sb.append("Message: ").append(message).append("\n");
        sb.append("\n");

        // A null throwable leaves only the header, time and message lines.
        if (throwable != null) {
            sb.append("Exception: ").append(throwable.getClass().getName()).append("\n");
            sb.append("Message: ").append(throwable.getMessage()).append("\n");
            sb.append("\n");

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            sb.append(sw.toString());
        }

        return sb.toString();
    }

    /**
     * Helper method to check if file is crash log
     */
    public static boolean isCrashLogFile(File dir, String name) {
        // Checks the name only and ignores dir: CRASH_a.txt matches, crash_a.txt and CRASH_a.log
        // don't.
        return name.startsWith(LOG_FILE_PREFIX) && name.endsWith(LOG_FILE_EXTENSION);
    }
}
