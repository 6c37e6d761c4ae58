/*
 * Loads images into an ImageView through Picasso, either from a URL string or from a drawable
 * resource id, in two of the three methods through a PicBlurTransformation. Each method first
 * replaces an unusable source with a fallback. It then builds one Picasso request, adding a
 * placeholder and an error image only when both ids are non-zero.
 */
package com.evnovik.publicapp.custom.utils.picasso;

import android.content.Context;
import android.widget.ImageView;

import com.evnovik.publicapp.R;
import com.squareup.picasso.Picasso;

/**
 * 图片加载工具类
 *
 */
public class PicassoUtils {

    /**
     * 网络加载图片
     * @param context
     * @param url
     * @param placeImage
     * @param errorImage
     * @param imageView
     */
    public static void loadBlurImageUrl(Context context, String url, int placeImage, int errorImage, ImageView imageView) {
        // A null or empty URL is replaced with a fixed non-empty string, so load never receives
        // null or an empty path.
        if (url == null || url.equals("")) {
            url = "1235456";
        }
        // Placeholder and error image are set only as a pair: with placeImage set but errorImage
        // 0, neither is applied.
        if (placeImage != 0 && errorImage != 0) {
            Picasso
                    .with(context)
                    .load(url)
                    .placeholder(placeImage)
                    .error(errorImage)
                    .transform(new PicBlurTransformation(context, 3, 6))
                    .into(imageView);
        } else {
            Picasso
                    .with(context)
                    .load(url)
                    .transform(new PicBlurTransformation(context, 3, 6))
                    .into(imageView);
        }
    }
    public static void loadImageUrl(Context context, String url, int placeImage, int errorImage, ImageView imageView) {
        if (url == null || url.equals("")) {
            url = "1235456";
        }
        // Same pairing rule as the blurred URL loader, but the image is loaded without the blur
        // transform.
        if (placeImage != 0 && errorImage != 0) {
            Picasso
                    .with(context)
                    .load(url)
                    .placeholder(placeImage)
                    .error(errorImage)
                    .into(imageView);
        } else {
            Picasso
                    .with(context)
                    .load(url)
                    .into(imageView);
        }
    }

    public static void loadDrawableBlurIImage(Context context, int url, int placeImage, int errorImage, ImageView imageView) {
        // A resource id of 0 names no drawable, so the launcher icon is loaded in its place.
        if (url == 0) {
            url = R.drawable.ic_launcher;
        }
        if (placeImage != 0 && errorImage != 0) {
            Picasso
                    .with(context)
                    .load(url)
                    .placeholder(placeImage)
                    .error(errorImage)
                    .transform(new PicBlurTransformation(context, 3, 6))
                    .into(imageView);
        } else {
            Picasso
                    .with(context)
                    .load(url)
                    .transform(new PicBlurTransformation(context, 3, 6))
                    .into(imageView);
        }
    }
}
