/*
 * Drives the splash screen, the crash handler it installs, the crash-log files and the error
 * activity under Robolectric, advancing the main looper by hand so that timed steps can be checked
 * to the millisecond. The crash test blocks process exit with a SecurityManager so that the
 * handler's exit becomes a catchable exception. The After method removes the installed handler so
 * that it cannot end the test JVM during a later test.
 */
package com.ralvatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/** The splash, crash reports and the error activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void dropCrashHandlers() {
        // The splash's handler exits the process: it must not outlive its test.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void splashAnimatesThenOpensMainWithFade() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).create().get();
        assertEquals("Ralvatro", ((TextView) splash.findViewById(R.id.splash_app_name)).getText().toString());
        assertNotNull(splash.findViewById(R.id.splash_logo).getAnimation());
        Animation pulse = splash.findViewById(R.id.loadingText).getAnimation();
        assertEquals(Animation.INFINITE, pulse.getRepeatCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashProgressBar).getVisibility());

        // Idling 2199 ms and then 1 ms more pins the hand-off to MainActivity at exactly 2200 ms
        // after create.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2199));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void crashOnMainScreenWritesReportAndReachesSplashHandler() throws Exception {
        Host.serve(500, "down");
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        Host.launchMain();
        // checkPermission allows everything, including removing this manager in the finally block,
        // while checkExit throws, so a System.exit call surfaces as a SecurityException carrying
        // its status.
        SecurityManager exitBlocker = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(exitBlocker);
        try {
            // Calls the default handler directly instead of throwing, since a real uncaught throw
            // would end the test; the handler is expected to exit with status 2.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom on main"));
            fail("the splash handler exits");
        } catch (SecurityException expected) {
            assertEquals("exit 2", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // After the crash, the splash's content is expected to be replaced by a single text view
        // whose text starts with Oops!.
        View content = ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) content).getText().toString().startsWith("Oops!"));
        File report = CrashLogger.getInstance().getLatestCrashLog();
        assertTrue(Files.readString(report.toPath()).contains("boom on main"));
    }

    @Test
    public void crashLogsAreFoundNewestFirst() throws Exception {
        CrashLogger logger = CrashLogger.getInstance();
        logger.init(RuntimeEnvironment.getApplication());
        logger.logError("first failure", new RuntimeException("cause one"));
        File first = logger.getLatestCrashLog();
        assertTrue(first.getParentFile().getPath().endsWith("RalvatroCrashLogs"));
        // Report names are CRASH_ plus a yyyy-MM-dd_HH-mm-ss stamp and a .txt suffix, kept in a
        // RalvatroCrashLogs folder.
        assertTrue(first.getName().matches("CRASH_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String text = Files.readString(first.toPath());
        assertTrue(text.contains("first failure") && text.contains("cause one"));

        File newer = new File(first.getParentFile(), "CRASH_newer.txt");
        Files.writeString(newer.toPath(), "newer");
        File other = new File(first.getParentFile(), "notes.txt");
        Files.writeString(other.toPath(), "not a report");
        // With times 1000, 5000 and 9000, notes.txt is the newest file but lacks the CRASH_
        // prefix, so CRASH_newer.txt must win; the search is expected to filter by name and then
        // order by modification time, not by the stamp in the name.
        first.setLastModified(1000);
        newer.setLastModified(5000);
        other.setLastModified(9000);
        assertEquals(newer, logger.getLatestCrashLog());
        // The prefix check is case-sensitive, so lowercase crash_ is rejected, and a null
        // directory is accepted as the first argument.
        assertFalse(CrashLogger.isCrashLogFile(null, "crash_x.txt"));
    }

    @Test
    public void errorActivityRetriesSplashOrCloses() {
        ErrorActivity activity = Robolectric.setupActivity(ErrorActivity.class);
        assertEquals(activity.getString(R.string.app_error_message),
                ((TextView) activity.findViewById(R.id.errorMessage)).getText().toString());
        Button retry = activity.findViewById(R.id.retryButton);
        Button close = activity.findViewById(R.id.closeButton);
        assertEquals("Try again", retry.getText().toString());
        assertEquals("Close", close.getText().toString());

        // Retry is expected to restart from the splash and finish the error screen.
        retry.performClick();
        assertEquals(ActivitySplash.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh instance is used because the first one is already finishing; Close must finish
        // it without starting any activity.
        ErrorActivity second = Robolectric.setupActivity(ErrorActivity.class);
        ((Button) second.findViewById(R.id.closeButton)).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
