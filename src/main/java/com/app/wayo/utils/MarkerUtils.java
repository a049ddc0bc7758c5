package com.app.wayo.utils;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.wayo.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Renders the marker layouts into bitmaps for map icons and moves markers smoothly. The marker
 * layouts hold the avatar in the image view map_custom_marker_profile_photo.
 */
public class MarkerUtils {

    /**
     * Shows avatar in the marker view and draws the view at its natural size.
     */
    public static Bitmap getMarkerBitmapFromView(View markerView, Bitmap avatar) {
        ImageView avatarView = (ImageView) markerView.findViewById(R.id.map_custom_marker_profile_photo);
        if (avatarView != null) {
            avatarView.setImageBitmap(avatar);
        }
        markerView.measure(0, 0);
        return drawView(markerView);
    }

    public static Bitmap getMarkerBitmapFromView(View markerView, @DrawableRes int resId) {
        ImageView avatarView = (ImageView) markerView.findViewById(R.id.map_custom_marker_profile_photo);
        if (avatarView != null) {
            avatarView.setImageResource(resId);
        }
        markerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return drawView(markerView);
    }

    private static Bitmap drawView(View view) {
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Moves the marker from its current position to target in a straight line over durationMs.
     * A null interpolator moves it at constant speed. Runs on the UI thread.
     */
    public static void animateMarker(final LatLng target, final Marker marker, TimeInterpolator interpolator, int durationMs) {
        final LatLng start = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(interpolator != null ? interpolator : new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                marker.setPosition(new LatLng(start.latitude + (target.latitude - start.latitude) * t,
                        start.longitude + (target.longitude - start.longitude) * t));
            }
        });
        animator.start();
    }
}
