/*
 * Builds and shows a centered update dialog from a remote config object, and handles its buttons.
 * A forced update makes the dialog non-cancelable and hides the "later" button. Contact buttons
 * are generated from the config's non-blank contact fields and laid out two per row. The update
 * button plays an exit animation and opens the config's Telegram link, but only when it is https
 * on t.me or telegram.me. The `dialog` field links `showUpdateDialog` to `dismissDialog`, so
 * dismissing does nothing until a dialog has been shown.
 */
package com.ralvatro.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class UpdateDialogManager {

    /**
     * Fixed text shown as the current version in the version line; it is not read from the
     * installed package.
     */
    private static final String APP_VERSION = "1.0";

    public enum ContactType {
        TELEGRAM, WHATSAPP, EMAIL, INSTAGRAM, FACEBOOK, YOUTUBE, WEBSITE
    }

    /**
     * Immutable pairing of a contact kind, its button label and its trimmed config value.
     */
    public static class ContactItem {
        final ContactType type;
        final String label;
        final String value;

        public ContactItem(ContactType type, String label, String value) {
            this.type = type;
            this.label = label;
            this.value = value;
        }
    }

    private final AppCompatActivity activity;
    /**
     * Replaced on every `showUpdateDialog` call and read by `dismissDialog`, which acts only on
     * the most recent dialog.
     */
    private Dialog dialog;

    public UpdateDialogManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void showUpdateDialog(RemoteConfig.Config config, boolean isForceUpdate) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_update_required);
        // With a forced update, back-press and outside-touch cancellation are disabled.
        dialog.setCancelable(!isForceUpdate);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.55f;
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // The width is 88% of the screen width, truncated; for example, 1080 px gives 950 px.
            params.width = (int) (screenWidth * 0.88);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        ImageView iconView = dialog.findViewById(R.id.dialog_icon);
        TextView titleView = dialog.findViewById(R.id.dialog_title);
        TextView messageView = dialog.findViewById(R.id.dialog_message);
        TextView versionView = dialog.findViewById(R.id.dialog_version);
        TextView releaseNotesTitle = dialog.findViewById(R.id.release_notes_title);
        TextView releaseNotesView = dialog.findViewById(R.id.dialog_release_notes);
        View contactDivider = dialog.findViewById(R.id.contact_divider);
        LinearLayout contactSection = dialog.findViewById(R.id.contact_section);
        LinearLayout buttonsContainer = dialog.findViewById(R.id.contact_buttons_container);
        Button btnUpdate = dialog.findViewById(R.id.btn_update);
        Button btnLater = dialog.findViewById(R.id.btn_later);

        titleView.setText(isForceUpdate ? R.string.update_required : R.string.update_available);

        // The message is hidden when it is null or empty; the value is not trimmed, so
        // whitespace-only text is still shown.
        if (config.updateMessage != null && !config.updateMessage.isEmpty()) {
            messageView.setText(config.updateMessage);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // Produces two lines: the current-version label with "v1.0", then the latest-version label
        // with "v" plus the config's `versionName`.
        String versionText = activity.getString(R.string.current_version) + ": v" + APP_VERSION + "\n"
                + activity.getString(R.string.latest_version) + ": v" + config.versionName;
        versionView.setText(versionText);

        if (config.releaseNotes != null && !config.releaseNotes.isEmpty()) {
            releaseNotesTitle.setVisibility(View.VISIBLE);
            releaseNotesView.setText(config.releaseNotes);
            releaseNotesView.setVisibility(View.VISIBLE);
        } else {
            releaseNotesTitle.setVisibility(View.GONE);
            releaseNotesView.setVisibility(View.GONE);
        }

        // Returns false when no contact field is set; the section and divider are then already
        // hidden.
        boolean hasContacts = setupContactButtons(contactSection, contactDivider, buttonsContainer, config);
        if (!hasContacts) {
            contactDivider.setVisibility(View.GONE);
        }

        // In forced mode the update button becomes the only way to close the dialog.
        btnLater.setVisibility(isForceUpdate ? View.GONE : View.VISIBLE);

        if (iconView != null) {
            Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.icon_pulse);
            iconView.startAnimation(pulse);
        }

        btnLater.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_press));
            dismissDialog();
        });

        // The exit animation starts first, but Telegram opens immediately rather than after the
        // animation ends.
        btnUpdate.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_press));
            dismissDialog();
            openTelegram(config);
        });

        dialog.show();

        // The entry animation runs on the decor view only after `show`, so it plays on the visible
        // window.
        if (window != null) {
            Animation scaleIn = AnimationUtils.loadAnimation(activity, R.anim.dialog_scale_in);
            window.getDecorView().startAnimation(scaleIn);
        }
    }

    /**
     * Returns true and makes the section visible when at least one contact exists. Buttons go into
     * new horizontal rows, one row per even index; for example, 3 contacts give rows [0,1] and
     * [2]. `currentRow` is never null at `addView`, because index 0 always creates a row.
     */
    private boolean setupContactButtons(LinearLayout contactSection, View contactDivider,
                                         LinearLayout buttonsContainer, RemoteConfig.Config config) {
        List<ContactItem> items = getConfiguredContacts(config);
        if (items.isEmpty()) {
            contactSection.setVisibility(View.GONE);
            contactDivider.setVisibility(View.GONE);
            return false;
        }

        contactSection.setVisibility(View.VISIBLE);
        contactDivider.setVisibility(View.VISIBLE);

        LinearLayout currentRow = null;
        int i = 0;
        for (ContactItem item : items) {
            if (i % 2 == 0) {
                currentRow = new LinearLayout(activity);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                currentRow.setLayoutParams(rowParams);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                currentRow.setGravity(Gravity.CENTER);
                buttonsContainer.addView(currentRow);
            }

            Button btn = createContactButton(item);
            currentRow.addView(btn);
            i++;
        }

        return true;
    }

    /**
     * The list order is fixed: Telegram, WhatsApp, Email, Instagram, Facebook, YouTube, Website.
     * Null or blank fields are skipped, and kept values are trimmed but otherwise unchecked.
     * Validation happens only when a button is tapped.
     */
    private List<ContactItem> getConfiguredContacts(RemoteConfig.Config config) {
        List<ContactItem> contacts = new ArrayList<>();
        if (config.telegramUrl != null && !config.telegramUrl.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.TELEGRAM, "Telegram", config.telegramUrl.trim()));
        }
        if (config.whatsappNumber != null && !config.whatsappNumber.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.WHATSAPP, "WhatsApp", config.whatsappNumber.trim()));
        }
        if (config.email != null && !config.email.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.EMAIL, "Email", config.email.trim()));
        }
        if (config.instagram != null && !config.instagram.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.INSTAGRAM, "Instagram", config.instagram.trim()));
        }
        if (config.facebook != null && !config.facebook.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.FACEBOOK, "Facebook", config.facebook.trim()));
        }
        if (config.youtube != null && !config.youtube.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.YOUTUBE, "YouTube", config.youtube.trim()));
        }
        if (config.websiteUrl != null && !config.websiteUrl.trim().isEmpty()) {
            contacts.add(new ContactItem(ContactType.WEBSITE, "Website", config.websiteUrl.trim()));
        }
        return contacts;
    }

    /**
     * The margins, padding and minimum height are raw pixel ints, while `setTextSize(12)` is in
     * scaled pixels.
     */
    private Button createContactButton(ContactItem item) {
        Button btn = new Button(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(4, 4, 4, 4);
        btn.setLayoutParams(params);
        btn.setText(item.label);
        btn.setTextSize(12);
        btn.setTextColor(activity.getResources().getColor(R.color.white));
        btn.setBackground(activity.getResources().getDrawable(R.drawable.bg_dialog_button_yes));
        btn.setAllCaps(false);
        btn.setPadding(16, 10, 16, 10);
        btn.setMinHeight(36);

        // Each listener captures its own item, so every button opens only its own contact.
        btn.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.button_press));
            openContact(item);
        });
        return btn;
    }

    /**
     * Any exception while building or starting an intent becomes the same "Cannot open" toast.
     * This includes the case where no app can handle the intent.
     */
    private void openContact(ContactItem item) {
        try {
            switch (item.type) {
                case TELEGRAM:
                case INSTAGRAM:
                case FACEBOOK:
                case YOUTUBE:
                case WEBSITE:
                    // Link-type contacts open only with an https scheme. Here the host is not
                    // checked, unlike in `openTelegram`.
                    Uri uri = Uri.parse(item.value);
                    String scheme = uri.getScheme();
                    if (scheme != null && scheme.equals("https")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "Cannot open " + item.label, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WHATSAPP:
                    String number = item.value.replaceAll("[\\s+\\-()]", "");
                    // Rejects any remaining non-digit, and also rejects a value that becomes
                    // empty, such as "()", because '+' needs at least one digit.
                    if (!number.matches("^[0-9]+$")) {
                        Toast.makeText(activity, "Invalid WhatsApp number", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String waUrl = "https://wa.me/" + number;
                    Intent waIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(waUrl));
                    activity.startActivity(waIntent);
                    break;
                case EMAIL:
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // The trimmed address is appended after "mailto:" without any encoding.
                    emailIntent.setData(Uri.parse("mailto:" + item.value));
                    activity.startActivity(emailIntent);
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(activity, "Cannot open " + item.label, Toast.LENGTH_SHORT).show();
        }
    }

    private void openTelegram(RemoteConfig.Config config) {
        if (config.telegramUrl == null || config.telegramUrl.trim().isEmpty()) {
            Toast.makeText(activity, "Update channel is currently unavailable.", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = config.telegramUrl.trim();

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();

            if (scheme == null || !scheme.equals("https")) {
                Toast.makeText(activity, "Update channel is currently unavailable.", Toast.LENGTH_SHORT).show();
                return;
            }

            if (host == null || (!host.equals("t.me") && !host.equals("telegram.me"))) {
                Toast.makeText(activity, "Update channel is currently unavailable.", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "Update channel is currently unavailable.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing if no dialog was shown or it is already hidden. When a window exists, `dismiss`
     * is deferred until the scale-out animation ends; otherwise the dialog closes at once.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            Window window = dialog.getWindow();
            if (window != null) {
                Animation scaleOut = AnimationUtils.loadAnimation(activity, R.anim.dialog_scale_out);
                window.getDecorView().startAnimation(scaleOut);
                scaleOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.dismiss();
            }
        }
    }
}
