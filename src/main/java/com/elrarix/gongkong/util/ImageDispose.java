/*
 * Reads a photo's EXIF orientation as a clockwise degree count and turns a bitmap by such a count,
 * so readPictureDegree's result can be passed straight to rotateBitmap to show a picture upright.
 */
package com.elrarix.gongkong.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理：按照片的拍摄方向旋转
 */
public class ImageDispose {

    /**
     * 读取图片的旋转角度（0、90、180、270）
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached for a normal orientation, for mirrored or other tags, and when the file can't be
        // read, so callers treat all of these as no rotation.
        return 0;
    }

    /**
     * 将图片旋转 angle 度
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // With 0 or null the same object comes back; otherwise a new bitmap is built, so a 400x300
        // picture turned by 90 becomes 300x400.
        if (angle == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
