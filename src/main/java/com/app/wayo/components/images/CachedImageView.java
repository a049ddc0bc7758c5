package com.app.wayo.components.images;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

/**
 * Image view used to reducte the main memory footprint.
 * It uses Picasso librery to download and maintain the cache.
 */
public class CachedImageView extends AppCompatImageView {

    /**
     * Set in every constructor from the view's own context, so the null checks below only fail if
     * a subclass clears it.
     */
    private Picasso mPicasso;
    private boolean rounded;

    public CachedImageView(Context context) {
        super(context);
        mPicasso = Picasso.with(context);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPicasso = Picasso.with(context);
    }

    public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPicasso = Picasso.with(context);
    }

    /**
     * Function used to load image from Internet
     *
     * @param url url to an image
     * @param placeholder image to show until loading image
     * @param errorResource image to show when something goes wrong
     */
    public void loadImageUrl(String url, int placeholder, int errorResource) {
        if (mPicasso != null) {
            // Picasso binds the request to this view, so a newer load on the same view replaces
            // any request still pending.
            mPicasso.load(url)
                    .placeholder(placeholder)
                    .error(errorResource)
                    .into(this);
        }
    }

    /**
     * Function used to load image from resources
     *
     * @param resource drawable resource
     * @param placeholderResource image to show until loading image
     * @param errorResource image to show when something goes wrong
     */
    public void loadImageResource(int resource, int placeholderResource, int errorResource) {
        // Zero means "not given". A zero resource loads nothing: only a given placeholder is
        // shown. Both placeholder and error set: both are used. Only the placeholder set: it is
        // used alone. Neither set: the bare image. A zero placeholder with a non-zero error
        // resource also takes the last branch, so no error image is used.
        if (resource == 0) {
            if (placeholderResource != 0) setImageResource(placeholderResource);
        } else if (placeholderResource != 0 && errorResource != 0) {
            loadImage(resource, placeholderResource, errorResource);
        } else if (placeholderResource != 0) {
            loadImage(resource, placeholderResource);
        } else if (resource != 0) {
            loadImage(resource);
        }
    }

    /**
     * Function used to load image from resources
     *
     * @param resource drawable resource
     */
    private void loadImage(int resource) {
        // Reached only from loadImageResource, when neither placeholder nor error is given.
        mPicasso.load(resource)
                .into(this);
    }

    /**
     * Function used to load image from resources
     *
     * @param resource drawable resource
     * @param placeholderResource image to show until loading image
     */
    private void loadImage(int resource, int placeholderResource) {
        if (mPicasso != null) {
            mPicasso.load(resource)
                    .placeholder(placeholderResource)
                    .into(this);
        }
    }

    /**
     * Function used to load image from resources
     *
     * @param resource drawable resource
     * @param placeholderRes image to show until loading image
     * @param errorResource image to show when something goes wrong
     */
    private void loadImage(int resource, int placeholderRes, int errorResource) {
        if (mPicasso != null) {
            mPicasso.load(resource)
                    .placeholder(placeholderRes)
                    .error(errorResource)
                    .into(this);
        }
    }
}
