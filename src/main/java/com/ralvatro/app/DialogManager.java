/*
 * Builds two dialogs on the activity it is given: a standard About alert, and a custom exit
 * confirmation from dialog_exit sized to 80% of the screen width. In the exit dialog, No dismisses
 * it and Yes dismisses it and closes the task's activities through finishAffinity; both buttons
 * play a press animation first.
 */
package com.ralvatro.app;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class DialogManager {

    /**
     * Serves as the context for the dialogs, resources and animations, and is the activity
     * finished on exit.
     */
    private AppCompatActivity activity;

    public DialogManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Show About dialog (AlertDialog)
     */
    public void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("About Ralvatro");
        builder.setMessage(
                "Ralvatro v1.0\n\n" +
                "A professional WebView application.\n\n" +
                "Developed with ❤️\n" +
                "For support: support@helpdesk.example\n\n" +
                "© 2026 Ralvatro. All rights reserved."
        );
        // A null listener means OK just closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.setIcon(R.drawable.ic_launcher);
        builder.show();
    }

    /**
     * Show Exit dialog with custom layout in the middle
     */
    public void showExitDialog() {
        // Translucent theme without a title; the background made transparent below leaves only the
        // layout's own shape visible.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_exit);
        // Back presses and outside touches don't close the dialog, so only the two buttons do.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(android.view.Gravity.CENTER);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.5f;
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // On a screen 1080 px wide the dialog is 864 px wide.
            layoutParams.width = (int) (screenWidth * 0.80);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        ImageView iconView = dialog.findViewById(R.id.dialog_icon);
        // Unlike the icon, the buttons aren't null-checked, so dialog_exit must contain both ids
        // or setOnClickListener throws.
        Button noButton = dialog.findViewById(R.id.btn_dialog_no);
        Button yesButton = dialog.findViewById(R.id.btn_dialog_yes);

        // Add pulse animation to icon
        if (iconView != null) {
            Animation pulseAnim = AnimationUtils.loadAnimation(activity, R.anim.icon_pulse);
            iconView.startAnimation(pulseAnim);
        }

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add button press animation
                Animation pressAnim = AnimationUtils.loadAnimation(activity, R.anim.button_press);
                view.startAnimation(pressAnim);
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add button press animation
                Animation pressAnim = AnimationUtils.loadAnimation(activity, R.anim.button_press);
                view.startAnimation(pressAnim);
                dialog.dismiss();
                // Closes this activity and those below it in the task with the same affinity.
                activity.finishAffinity();
            }
        });

        dialog.show();

        // Add scale animation to dialog window
        if (window != null) {
            // Started after show(), so the scale-in plays on the window as it appears.
            Animation dialogAnim = AnimationUtils.loadAnimation(activity, R.anim.dialog_scale_in);
            window.getDecorView().startAnimation(dialogAnim);
        }
    }
}
