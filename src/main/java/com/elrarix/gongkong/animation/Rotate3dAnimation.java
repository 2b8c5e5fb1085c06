/*
 * Builds each frame's matrix by mapping interpolated time to an angle and a depth, applying both
 * through a Camera, then shifting the result so the turn happens about the given center. The
 * Camera exists only after initialize, which the animation framework runs before any frame is
 * drawn.
 */
package com.elrarix.gongkong.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕 Y 轴的 3D 翻转动画：角度从 fromDegrees 转到 toDegrees，旋转中心为 (centerX, centerY)。
 * 视图同时沿 Z 轴移动 depthZ：reverse 为 false 时由远及近（从 depthZ 回到 0），为 true 时由近及远。
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private Camera mCamera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, boolean reverse) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolated time: going from 0 to 90 degrees, time 0.5 gives 45.
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        // With depthZ 300 at time 0.25, reverse gives 75 and forward gives 225.
        float z = mReverse ? mDepthZ * interpolatedTime : mDepthZ * (1.0f - interpolatedTime);
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's translate and rotate from building up on the Camera.
        mCamera.save();
        mCamera.translate(0.0f, 0.0f, z);
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // 以 (centerX, centerY) 为中心旋转
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
