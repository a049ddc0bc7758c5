package com.app.wayo.components.images;

import android.content.Context;
import android.util.AttributeSet;

import com.app.wayo.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Image view used to reducte the main memory footprint.
 * It uses 2 librerys to do this: Picasso to download and maintain
 * the cache and circle-image-view to hold the image in circle shape.
 */
public class CircleCachedImageView extends CircleImageView {

    private Picasso mPicasso;
    /**
     * Holds the last non-empty URL passed to any loadImageUrl overload. It is stored before the
     * load starts, so it is kept even if that load fails.
     */
    private String mUrl;
    private Context mContext;
	private boolean fliped;

    public CircleCachedImageView(Context context) {
        super(context);
        mPicasso = Picasso.with(context);
        mContext = context;
    }

    public CircleCachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPicasso = Picasso.with(context);
        mContext = context;
    }

    public CircleCachedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPicasso = Picasso.with(context);
        mContext = context;
    }

    /**
     * Function used to load image from Internet
     *
     * @param url - the url to image
     */
    public void loadImageUrl(String url) {
        if (url != null && !url.isEmpty()) {
            mUrl = url;
            mPicasso.load(url).into(this);
        } else {
            // Only this overload falls back to the default avatar. The sized overloads leave the
            // current image as it is on a null or empty URL.
            loadImageResource(R.drawable.avatar_default);
        }
    }

    /**
     * Function used to load image from Internet
     *
     * @param url - the url to image
     */
    public void loadImageUrl(String url, int width, int height) {
        if (url != null && !url.isEmpty()) {
            mUrl = url;
            mPicasso.load(url).resize(width, height).into(this);
        }
    }

    /**
     * Function used to load image from Internet
     *
     * @param url - the url to image
     */
    public void loadImageUrl(String url, int dimensionResource) {
        if (url != null && !url.isEmpty()) {
            mUrl = url;
            // getDimension gives pixels as a float, and the casts truncate: 47.9 becomes 47. A
            // square resize followed by centerCrop fills the circle without stretching.
            float dims = mContext.getResources().getDimension(dimensionResource);
            mPicasso.load(url).resize((int) dims, (int) dims).centerCrop().into(this);
        }
    }

    /**
     * Function used to load image from resources
     *
     * @param resource - the resource id
     */
    public void loadImageResource(int resource) {
        // Set directly rather than through Picasso, so it gets no cache and no resize.
        setImageResource(resource);
    }
}
