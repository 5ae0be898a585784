/*
 * Builds 500 ms TranslateAnimation objects that slide a view by its own width or height, either
 * out of its place or back into it. Every factory attaches a listener that sets isGestureEnabled
 * to true when the animation ends, so this one flag is shared by all animations made from the same
 * instance. The flag starts false and nothing here resets it, so it stays true from the first
 * finished animation on. All offsets use RELATIVE_TO_SELF, so 1.0 means one full width or height
 * of the animated view.
 */
package com.lanrenor.fit.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    /**
     * Starts false and is set to true by each animation's end callback; no code in this class sets
     * it back.
     */
    boolean isGestureEnabled = false;

    /********  移动动画 ****************/
    public TranslateAnimation moveToViewSelfToTop() {
        TranslateAnimation translation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        // Only onAnimationEnd does anything here; the start and repeat callbacks are empty.
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGestureEnabled = true;
            }
        });
        // Every factory in this class uses the same 500 ms duration.
        translation.setDuration(500);
        return translation;
    }

    /**
     * Reverses moveToViewSelfToTop: it starts one height above (Y -1) and ends in place (Y 0).
     */
    public TranslateAnimation moveToViewTopToSelf() {
        TranslateAnimation translation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGestureEnabled = true;
            }
        });
        translation.setDuration(500);
        return translation;
    }

    /**
     * Moves Y from 0 to 1.0, so the view slides down out of its place by one full height.
     */
    public TranslateAnimation moveToViewSelfToBottom() {
        TranslateAnimation translation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGestureEnabled = true;
            }
        });
        translation.setDuration(500);
        return translation;
    }

    /**
     * Starts one height below (Y 1) and moves up into place (Y 0).
     */
    public TranslateAnimation moveToViewBottomToSelf() {
        TranslateAnimation translation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGestureEnabled = true;
            }
        });
        translation.setDuration(500);
        return translation;
    }

    /**
     * Starts one width to the right of its place (fromX 1.0) and moves left to X 0, with Y fixed
     * at 0.
     */
    public TranslateAnimation moveToViewLeftToSelf() {
        TranslateAnimation translation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGestureEnabled = true;
            }
        });
        translation.setDuration(500);
        return translation;
    }

    /**
     * Goes from its place (fromX 0) to one width to the right (toX 1.0), so the view leaves toward
     * the right, with Y fixed at 0.
     */
    public TranslateAnimation moveToViewRightToSelf() {
        TranslateAnimation translation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isGestureEnabled = true;
            }
        });
        translation.setDuration(500);
        return translation;
    }


}
