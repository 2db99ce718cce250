/*
 * Swaps a WebView and a content view for an error panel, animates the panel's icon, texts and two
 * buttons in, and turns each button tap into a short exit animation followed by a callback. Both
 * buttons run animateErrorExit, whose end listener hides the panel and then calls onRetry after a
 * 500 ms delay on the main looper, or onGoBack at once. isErrorShowing keeps show from running
 * again while the panel is up, and isRetrying ignores extra retry taps until the delayed retry has
 * fired. cleanup removes any pending delayed retry.
 */
package com.ralvatro.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorHandler {
    private AppCompatActivity activity;
    private WebView webView;
    private View errorView;
    private View contentView;
    private ErrorCallback callback;
    private boolean isErrorShowing = false;
    private boolean isRetrying = false;
    /**
     * Bound to the main looper, so the delayed retry runs on the UI thread.
     */
    private Handler handler;
    
    public interface ErrorCallback {
        void onRetry();
        void onGoBack();
    }
    
    public ErrorHandler(AppCompatActivity activity, WebView webView, View errorView, View contentView) {
        this.activity = activity;
        this.webView = webView;
        this.errorView = errorView;
        this.contentView = contentView;
        this.handler = new Handler(Looper.getMainLooper());
    }
    
    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Returns at once while the panel is already showing, so a second error neither restarts the
     * animations nor rewires the buttons; only the main message varies, while the sub-message is
     * always the check_connection string.
     */
    public void show(int messageResId) {
        if (isErrorShowing) return;
        
        isErrorShowing = true;
        
        webView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        
        ImageView icon = errorView.findViewById(R.id.errorIcon);
        TextView message = errorView.findViewById(R.id.errorMessage);
        TextView subMessage = errorView.findViewById(R.id.errorSubMessage);
        Button retryButton = errorView.findViewById(R.id.retryButton);
        Button closeButton = errorView.findViewById(R.id.closeButton);
        
        message.setText(messageResId);
        subMessage.setText(R.string.check_connection);
        
        AnimationSet iconAnim = new AnimationSet(true);
        // Grows from half size to full size about the icon's centre while fading in, both over 500
        // ms.
        ScaleAnimation scaleAnim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
        alphaAnim.setDuration(500);
        iconAnim.addAnimation(scaleAnim);
        iconAnim.addAnimation(alphaAnim);
        icon.startAnimation(iconAnim);
        
        AnimationSet msgAnim = new AnimationSet(true);
        // Starts 30% of the message's own height below its final place and slides up over 600 ms
        // as it fades in.
        TranslateAnimation slideUp = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.3f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideUp.setDuration(600);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(600);
        msgAnim.addAnimation(slideUp);
        msgAnim.addAnimation(fadeIn);
        message.startAnimation(msgAnim);
        
        AlphaAnimation subAlpha = new AlphaAnimation(0f, 1f);
        subAlpha.setDuration(600);
        // The sub-message fades in 200 ms after the main message starts.
        subAlpha.setStartOffset(200);
        subMessage.startAnimation(subAlpha);
        
        AnimationSet buttonAnim = new AnimationSet(true);
        ScaleAnimation buttonScale = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        buttonScale.setDuration(400);
        AlphaAnimation buttonAlpha = new AlphaAnimation(0f, 1f);
        buttonAlpha.setDuration(400);
        buttonAnim.addAnimation(buttonScale);
        buttonAnim.addAnimation(buttonAlpha);
        // The 300 ms offset applies to the whole set, and the same set instance drives both
        // buttons, so they appear together after the texts.
        buttonAnim.setStartOffset(300);
        
        retryButton.startAnimation(buttonAnim);
        closeButton.startAnimation(buttonAnim);
        
        // Listeners are assigned on every show that gets past the guard, replacing the earlier
        // ones.
        retryButton.setOnClickListener(v -> startRetry(v));
        
        closeButton.setOnClickListener(v -> startClose(v));
    }
    
    private void startRetry(View v) {
        
        // isRetrying is set here and cleared only in performRetry, so taps during the 200 ms exit
        // and the 500 ms delay are ignored; the close path has no such guard.
        if (isRetrying) return;
        
        Animation pressAnim = AnimationUtils.loadAnimation(activity, R.anim.button_press);
        v.startAnimation(pressAnim);
        
        isRetrying = true;
        
        animateErrorExit(() -> hideAndRetryLater());
    }
    
    private void startClose(View v) {
        Animation pressAnim = AnimationUtils.loadAnimation(activity, R.anim.button_press);
        v.startAnimation(pressAnim);
        
        animateErrorExit(() -> hideAndGoBack());
    }
    
    /**
     * Shrinks the panel to 90% and fades it out over 200 ms; onComplete runs from onAnimationEnd,
     * so the panel is hidden only after the fade ends.
     */
    private void animateErrorExit(Runnable onComplete) {
        AnimationSet exitAnim = new AnimationSet(true);
        ScaleAnimation scaleOut = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut.setDuration(200);
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(200);
        exitAnim.addAnimation(scaleOut);
        exitAnim.addAnimation(fadeOut);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        errorView.startAnimation(exitAnim);
    }
    
    private void performRetry() {
        // The flag is cleared before the callback, so a retry that fails and calls show again can
        // accept a new retry tap.
        isRetrying = false;
        if (callback != null) {
            callback.onRetry();
        }
    }
    
    private void hideAndRetryLater() {
        hide();
        
        // The panel is hidden first, and the retry callback follows 500 ms later.
        handler.postDelayed(() -> performRetry(), 500);
    }
    
    private void hideAndGoBack() {
        hide();
        if (callback != null) {
            callback.onGoBack();
        }
    }
    
    /**
     * Clears isErrorShowing so the next show runs in full; isRetrying is left as it is.
     */
    public void hide() {
        isErrorShowing = false;
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
    }
    
    public void cleanup() {
        
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including a
            // queued performRetry.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    
    public boolean isErrorShowing() {
        return isErrorShowing;
    }
}
