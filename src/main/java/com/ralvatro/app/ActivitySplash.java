/*
 * Shows an animated splash for 2.2 seconds, then opens MainActivity and finishes. onCreate first
 * installs a crash handler that writes a report, pauses, swaps in a plain error view and exits the
 * process. When CrashLogger.init succeeds it wraps that handler, so an uncaught crash is logged by
 * CrashLogger before reaching it. Navigation is posted on a main-looper Handler, guarded by
 * isNavigated and cleared in onDestroy. Failure paths save a CRASH_*.txt report to the
 * RalvatroCrashLogs folder that CrashLogger also uses, and most of them replace the layout with
 * the error view.
 */
package com.ralvatro.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivitySplash extends AppCompatActivity {

    private static final String TAG = "ActivitySplash";
    /**
     * Delay in milliseconds between onCreate posting the navigation task and that task running.
     */
    private static final int SPLASH_TIME_OUT = 2200;

    /**
     * Bound to the main looper, so the navigation task runs on the UI thread, where it may start
     * activities and touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set before navigateToMain is called, so the delayed task never navigates twice, even when
     * that navigation throws.
     */
    private boolean isNavigated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup global uncaught exception handler for splash screen
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Installed before super.onCreate, so a crash during activity setup is also caught;
            // this handler does not call the handler it replaces.
            saveCrashLog(throwable);
            Log.e(TAG, "Uncaught exception in splash", throwable);
            try {
                // The 1.5 s pause falls after the report and Logcat entry are written and before
                // the error view and exit.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // On the main thread, runOnUiThread runs showCrashScreen at once; from another thread
            // it only posts it, and System.exit(2) follows straight after.
            runOnUiThread(() -> showCrashScreen(throwable));
            System.exit(2);
        });

        super.onCreate(savedInstanceState);

        try {
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's decor bounds, so
            // the splash can draw under the system bars.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
            setContentView(R.layout.activity_splash);
        } catch (Exception e) {
            saveCrashLog(e);
            Log.e(TAG, "Error in splash onCreate", e);
            showCrashScreen(e);
            // Returning skips the animations and the delayed navigation, so the error view stays
            // on screen.
            return;
        }

        // 🔥 CrashLogger Splash এ init করুন (Safe mode)
        try {
            // init stores the application context and makes CrashLogger the default handler,
            // keeping the lambda above as the handler it forwards to.
            CrashLogger.getInstance().init(getApplicationContext());
        } catch (Exception e) {
            saveCrashLog(e);
            Log.e(TAG, "Failed to initialize CrashLogger", e);
            // Don't crash, continue with fallback logging
        }

        // Not wrapped in a try, so a missing view or animation resource throws out of onCreate to
        // the uncaught handler chain.
        setupAnimations();

        try {
            handler.postDelayed(() -> {
                // Skips navigation when the activity is finishing or destroyed, or has already
                // navigated.
                if (!isFinishing() && !isDestroyed() && !isNavigated) {
                    isNavigated = true;
                    try {
                        navigateToMain();
                    } catch (Exception e) {
                        saveCrashLog(e);
                        Log.e(TAG, "Navigation failed", e);
                        showCrashScreen(e);
                    }
                }
            }, SPLASH_TIME_OUT);
        } catch (Exception e) {
            saveCrashLog(e);
            Log.e(TAG, "Error in navigation handler", e);
            showCrashScreen(e);
        }
    }

    /**
     * Save crash log to file (Primary fallback)
     */
    private void saveCrashLog(Throwable e) {
        // Writes one report per call, and its own exceptions are only logged, so callers inside
        // catch blocks don't throw again.
        try {
            File logDir = getLogDir();
            if (logDir == null) {
                Log.e(TAG, "Log directory is null");
                return;
            }

            // The same underscore-and-dash pattern also formats the Time line: a crash at 14:05:09
            // gets a file name ending in _14-05-09.txt and the same time text in the report.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            String timestamp = sdf.format(new Date());
            // Uses the same folder and CRASH_*.txt pattern as CrashLogger, so
            // CrashLogger.getLatestCrashLog also finds these files. The name has one-second
            // resolution, so two logs in the same second share a file: this method replaces it, and
            // CrashLogger appends to it.
            File logFile = new File(logDir, "CRASH_" + timestamp + ".txt");

            String appVersion = getAppVersion();
            String currentTime = sdf.format(new Date());
            String androidVersion = Build.VERSION.RELEASE;
            int sdkInt = Build.VERSION.SDK_INT;
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String exceptionClass = e.getClass().getName();
            // getMessage can return null, which the concatenation below writes as the text null.
            String exceptionMessage = e.getMessage();

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();

            String logContent =
                    "=== RALVATRO CRASH REPORT ===\n" +
                    "App: Ralvatro\n" +
                    "Version: " + appVersion + "\n" +
                    "Time: " + currentTime + "\n" +
                    "Android Version: " + androidVersion + "\n" +
                    "SDK: " + sdkInt + "\n" +
                    "Device: " + manufacturer + " " + model + "\n\n" +
                    "=== EXCEPTION ===\n" +
                    "Exception Class: " + exceptionClass + "\n" +
                    "Message: " + exceptionMessage + "\n\n" +
                    "=== STACK TRACE ===\n" +
                    stackTrace;

            // try-with-resources closes the writer even when write throws; that exception then
            // reaches the catch below.
            try (FileWriter fw = new FileWriter(logFile)) {
                fw.write(logContent);
                fw.flush();
            }

            Log.d(TAG, "Crash log saved: " + logFile.getAbsolutePath());
        } catch (Exception ex) {
            Log.e(TAG, "Failed to save crash log", ex);
        }
    }

    /**
     * Setup splash animations
     */
    private void setupAnimations() {
        // Each id must exist in activity_splash; otherwise findViewById returns null and the calls
        // below throw.
        ImageView logo = findViewById(R.id.splash_logo);
        TextView appName = findViewById(R.id.splash_app_name);
        ProgressBar progressBar = findViewById(R.id.splashProgressBar);
        TextView loadingText = findViewById(R.id.loadingText);

        Animation scaleAnim = AnimationUtils.loadAnimation(this, R.anim.splash_pulse);
        logo.startAnimation(scaleAnim);

        Animation slideAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        appName.startAnimation(slideAnim);

        // Fades the loading text between 30% and full opacity, 800 ms each way, reversing until
        // the view goes away.
        AlphaAnimation pulseAnim = new AlphaAnimation(0.3f, 1f);
        pulseAnim.setDuration(800);
        pulseAnim.setRepeatMode(Animation.REVERSE);
        pulseAnim.setRepeatCount(Animation.INFINITE);
        loadingText.startAnimation(pulseAnim);

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Navigate to main activity
     */
    private void navigateToMain() {
        try {
            Intent intent = new Intent(ActivitySplash.this, MainActivity.class);
            // কিন্তু ব্যাক বাটনে যেন এই স্ক্রিনে না ফেরে সেটা ঠিক আছে
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Called right after startActivity, so the fade applies to this transition.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } catch (Exception e) {
            // Reached only if startActivity, the transition or finish throws; the activity then
            // shows the error view instead of leaving.
            saveCrashLog(e);
            Log.e(TAG, "Navigation to main failed", e);
            showCrashScreen(e);
        }
    }

    /**
     * Show minimal crash screen if splash fails
     */
    private void showCrashScreen(Throwable e) {
        try {
            // Saves the report itself, so callers that already called saveCrashLog write twice:
            // within one second the second write replaces the first file, and logError below then
            // appends to it.
            saveCrashLog(e);
            TextView errorView = new TextView(this);
            errorView.setText(
                    "Oops! Something went wrong.\n\n" +
                    "Please restart the app.\n\n"
            );
            errorView.setTextSize(18);
            // Padding values are in pixels, not dp.
            errorView.setPadding(50, 100, 50, 50);
            errorView.setTextColor(getResources().getColor(android.R.color.black));
            errorView.setBackgroundColor(getResources().getColor(android.R.color.white));
            errorView.setGravity(android.view.Gravity.CENTER);
            // Replaces the whole layout, dropping the splash views and their animations.
            setContentView(errorView);

            // 🔥 Log to CrashLogger as well
            CrashLogger.getInstance().logError("Fatal error in splash", e);
        } catch (Exception ex) {
            // Exceptions here are only logged, so the error path doesn't throw again.
            Log.e(TAG, "Error showing crash screen", ex);
        }
    }

    /**
     * Get log directory
     */
    private File getLogDir() {
        try {
            // getExternalFilesDir(null) is the app's own external folder; the folder is returned
            // whether or not mkdirs succeeds, and null only when an exception is thrown.
            File dir = new File(getExternalFilesDir(null), "RalvatroCrashLogs");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        } catch (Exception e) {
            Log.e(TAG, "Failed to get log directory", e);
            return null;
        }
    }

    /**
     * Get app version name
     */
    private String getAppVersion() {
        try {
            // Any exception, such as the package not being found, yields "Unknown".
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "Unknown";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                // Removes every pending callback, including the navigation task, so it can't run
                // after destruction.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in onDestroy", e);
        }
    }
}
