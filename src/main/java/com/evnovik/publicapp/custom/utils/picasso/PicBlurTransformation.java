package com.evnovik.publicapp.custom.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 模糊变换：先按 sampling 缩小，再按 radius 做盒式模糊
 */
public class PicBlurTransformation implements Transformation {

    private Context mContext;
    private int mRadius;
    private int mSampling;

    public PicBlurTransformation(Context context, int radius, int sampling) {
        mContext = context.getApplicationContext();
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = Math.max(1, source.getWidth() / mSampling);
        int height = Math.max(1, source.getHeight() / mSampling);

        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        if (scaled != source) {
            scaled.recycle();
        }

        blur(pixels, width, height, mRadius);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "PicBlurTransformation(radius=" + mRadius + ", sampling=" + mSampling + ")";
    }

    /**
     * 横向、纵向各做一次盒式模糊
     */
    private static void blur(int[] pixels, int width, int height, int radius) {
        if (radius < 1) {
            return;
        }
        int[] temp = new int[pixels.length];
        // 横向
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int i = x - radius; i <= x + radius; i++) {
                    if (i < 0 || i >= width) {
                        continue;
                    }
                    int p = pixels[y * width + i];
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                temp[y * width + x] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
        // 纵向
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int j = y - radius; j <= y + radius; j++) {
                    if (j < 0 || j >= height) {
                        continue;
                    }
                    int p = temp[j * width + x];
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                pixels[y * width + x] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
