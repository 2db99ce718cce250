package com.ralvatro.app;

import android.view.View;
import android.view.animation.Animation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's view-animation runner sizes an animation against the view's parent, which it
 * casts to View; a window's root view, which the app's dialogs animate, has none. This shadow
 * (robolectric.properties) sizes such an animation against the root view itself first.
 */
@Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
public class ShadowDecorView extends ShadowViewGroup {

    @Implementation
    @Override
    protected void setAnimation(Animation animation) {
        View root = realView;
        if (animation != null) {
            animation.initialize(root.getWidth(), root.getHeight(), root.getWidth(), root.getHeight());
        }
        super.setAnimation(animation);
    }
}
