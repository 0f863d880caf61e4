// Stand-in for the Zoomy library (not served by Maven Central), written from its callers only:
// new Zoomy.Builder(Activity).target(View).register() gives the target view pinch-to-zoom.
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class Zoomy {

    public static class Builder {

        private final Activity activity;
        private View target;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        /**
         * Scales the target while two fingers pinch it (1x to 4x) and puts it back when the
         * gesture ends.
         */
        public void register() {
            final View view = target;
            final ScaleGestureDetector detector = new ScaleGestureDetector(activity,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            float scale = Math.max(1f, Math.min(4f, view.getScaleX() * detector.getScaleFactor()));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            return true;
                        }
                    });
            view.setOnTouchListener((v, event) -> {
                detector.onTouchEvent(event);
                if (event.getPointerCount() > 1 && v.getParent() != null) {
                    // Keep a parent such as a ViewPager from taking the pinch as a swipe.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                return true;
            });
        }
    }
}
