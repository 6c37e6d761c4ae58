/*
 * Picasso transformation that shrinks the source by an integer sampling factor, box-blurs the
 * pixel array with a row pass then a column pass, and returns a new ARGB_8888 bitmap at the
 * reduced size. The source is recycled, as Picasso expects when a new bitmap is returned, and the
 * Context argument is not kept.
 */
package com.evnovik.publicapp.custom.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 模糊变换：先按 sampling 缩小，再按 radius 做盒式模糊
 */
public class PicBlurTransformation implements Transformation {

    private int mRadius;
    private int mSampling;

    public PicBlurTransformation(Context context, int radius, int sampling) {
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division clamped to 1: a 1080x50 source with sampling 4 becomes 270x12.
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
        // Both settings are in the key, so cached results made with different settings stay apart.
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
        // The row pass writes into temp and the column pass writes back into pixels, so the result
        // ends in the caller's array.
        boxPass(pixels, temp, width, height, 1, width, radius);
        boxPass(temp, pixels, height, width, width, 1, radius);
    }

    /**
     * 沿一个方向取平均：lines 条线，每条 length 个像素，像素间隔 step，线间隔 lineStep
     */
    private static void boxPass(int[] src, int[] dst, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int x = 0; x < length; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and count follows its real size: radius 2 at
                // x = 0 averages pixels 0 to 2, count 3.
                for (int i = Math.max(0, x - radius); i <= Math.min(length - 1, x + radius); i++) {
                    int p = src[base + i * step];
                    a += (p >>> 24) & 0xff;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    count++;
                }
                // Channels are averaged separately, alpha included, and each mean stays within
                // 0..255, so the shifted parts don't overlap.
                dst[base + x * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
            }
        }
    }
}
