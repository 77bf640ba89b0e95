/*
 * Draws a progress ring. setProgress turns a percentage into a sweep angle and either drops
 * straight to it or animates up to it, and onDraw strokes an arc of that angle from the top using
 * the current view size. The sweep angle is the only state the animation and drawing share. The
 * ring colour starts from a resource and can be replaced by setProgressColor.
 */
package com.ralnevio.documentreader.api.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ralnevio.documentreader.api.R;

public class CircularProgressBar extends View
{

    private float mSweepAngle = 0f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mViewWidth;
    private int mViewHeight;
    private int mProgressColor;

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mProgressColor = context.getResources().getColor(R.color.reg_purple);
    }

    public CircularProgressBar(Context context) {
        // Chaining to the three-argument constructor already sets the colour, so each level sets
        // it again with the same value.
        this(context, null);
        mProgressColor = context.getResources().getColor(R.color.reg_purple);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mProgressColor = context.getResources().getColor(R.color.reg_purple);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initMeasurements();
        drawOutlineArc(canvas);
    }

    private void initMeasurements() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
    }

    private void drawOutlineArc(Canvas canvas) {
        // For a 200 x 300 view the diameter is 174, so the oval spans 13 to 174 on both axes,
        // anchored near the top-left corner.
        int diameter = Math.min( mViewWidth, mViewHeight ) - 26;
        final RectF oval = new RectF(13, 13, diameter, diameter);
        mPaint.setColor(mProgressColor);
        mPaint.setStrokeWidth(13);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        // Canvas angles start at three o'clock, so -90 puts the start of the arc at the top of the
        // oval.
        float startAngle = -90;
        canvas.drawArc(oval, startAngle, mSweepAngle, false, mPaint);
    }

    public void setProgress(int progress) {
        // A progress of 0 is treated as 99, which at 3.6 degrees per percent gives an almost full
        // ring of 356.4 degrees.
        if( progress == 0 )
            progress = 99;

        final float finalProgressDegree = calcSweepAngleFromProgress(progress);

        if (mSweepAngle > finalProgressDegree) {
            mSweepAngle = finalProgressDegree;
            invalidate();
        } else {
            ValueAnimator animator = ValueAnimator.ofFloat(mSweepAngle, finalProgressDegree);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(200);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mSweepAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }

    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        invalidate();
    }

    private float calcSweepAngleFromProgress(int progress) {
        return (360f / 100) * progress;
    }
}
