/*
 * Shows an error message with two buttons: Try again relaunches ActivitySplash and closes this
 * screen, Close ends the app's activities. The message and button texts come from string resources
 * set in code.
 */
package com.ralvatro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Error Screen Activity
 * Shows friendly error message for various app errors
 */
public class ErrorActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        // Set product error message
        TextView errorMessage = findViewById(R.id.errorMessage);
        errorMessage.setText(R.string.app_error_message);

        // Set product retry button to restart splash
        Button retryButton = findViewById(R.id.retryButton);
        retryButton.setText(R.string.try_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryStartup();
            }
        });

        Button closeButton = findViewById(R.id.closeButton);
        closeButton.setText(R.string.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeApp();
            }
        });
    }

    /**
     * Retry app startup
     */
    private void retryStartup() {
        try {
            Intent intent = new Intent(this, ActivitySplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK with CLEAR_TOP opens the splash; finish then removes this screen.
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // If starting fails, the error goes to CrashLogger and this screen stays open for
            // another try.
            CrashLogger.getInstance().logError("Failed to retry startup", e);
        }
    }

    /**
     * Close the app
     */
    private void closeApp() {
        // Closes this activity and those below it in the task with the same affinity.
        finishAffinity();
    }
}
