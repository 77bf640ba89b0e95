package com.ralnevio.documentreader.api.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview. As the crop frame it draws the document frame and keeps its
 * rectangle in getClippingRect; as the focus overlay it draws the tap-to-focus square, which can
 * fade.
 */
public class DrawRectangleView extends View {

    private final Paint paint = new Paint();
    private Rect clippingRect;
    private Rect focusRect;
    private int fadeAfter;
    private double docFrameRatio = 1.58;
    private int shapeType;
    private int cameraFrameLineLength = 25;
    private int customDrawable = -1;
    private int frameWidth, frameHeight;
    private String cropFrame;
    private int rotation, leftMost, topMost;

    private final Runnable fade = new Runnable() {
        @Override
        public void run() {
            focusRect = null;
            invalidate();
        }
    };

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setDrawingColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFadeAfter(int ms) {
        fadeAfter = ms;
    }

    public void setStrokeWidth(int px) {
        paint.setStrokeWidth(px);
        invalidate();
    }

    public void setDocFrameRatio(double ratio) {
        docFrameRatio = ratio;
    }

    /**
     * 0 draws the whole frame, any other type only its corners.
     */
    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * Length of the corner lines; 0 hides them.
     */
    public void setCameraFrameLineLength(int length) {
        cameraFrameLineLength = length;
    }

    /**
     * The licence tells whether the maker's logo shows in the frame; there is no logo art here, so
     * nothing is drawn either way.
     */
    public void setShowLogo(boolean showLogo) {
    }

    /**
     * A drawable shown inside the frame; -1 for none.
     */
    public void setCustomDrawable(int resId) {
        customDrawable = resId;
    }

    public void setFrameSize(int previewWidth, int previewHeight) {
        frameWidth = previewWidth;
        frameHeight = previewHeight;
    }

    public Rect getClippingRect() {
        return clippingRect;
    }

    public void drawRect(int x, int y, int w, int h) {
        drawRect(x, y, w, h, false);
    }

    /**
     * The focus square centred on x, y; with fade it disappears after the fade delay.
     */
    public void drawRect(int x, int y, int w, int h, boolean fade) {
        removeCallbacks(this.fade);
        focusRect = new Rect(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        if (fade) postDelayed(this.fade, fadeAfter);
        invalidate();
    }

    /**
     * The document frame: "max" fills the preview, "id1" has the document's ratio (turned for a
     * rotation of 90 or -90), "none" draws nothing. The offsets keep it clear of the bars.
     */
    public void drawRect(String cropFrame, int rotation, int leftMost, int topMost) {
        this.cropFrame = cropFrame;
        this.rotation = rotation;
        this.leftMost = leftMost;
        this.topMost = topMost;
        clippingRect = computeFrame();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (cropFrame != null) clippingRect = computeFrame();
    }

    private Rect computeFrame() {
        int width = frameWidth > 0 ? Math.min(getWidth(), frameWidth) : getWidth();
        int height = frameHeight > 0 ? Math.min(getHeight(), frameHeight) : getHeight();
        int left = (getWidth() - width) / 2 + leftMost;
        int top = (getHeight() - height) / 2 + topMost;
        width -= 2 * leftMost;
        height -= 2 * topMost;
        if ("none".equals(cropFrame) || width <= 0 || height <= 0) return null;
        if ("max".equals(cropFrame)) return new Rect(left, top, left + width, top + height);
        double ratio = rotation == 0 ? docFrameRatio : 1 / docFrameRatio;
        int frameW = (int) (width * 0.9);
        int frameH = (int) (frameW / ratio);
        if (frameH > height * 0.9) {
            frameH = (int) (height * 0.9);
            frameW = (int) (frameH * ratio);
        }
        int l = left + (width - frameW) / 2;
        int t = top + (height - frameH) / 2;
        return new Rect(l, t, l + frameW, t + frameH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clippingRect != null) {
            if (customDrawable != -1) {
                Drawable drawable = getResources().getDrawable(customDrawable);
                drawable.setBounds(clippingRect);
                drawable.draw(canvas);
            }
            if (shapeType == 0) {
                canvas.drawRect(clippingRect, paint);
            } else if (cameraFrameLineLength > 0) {
                int l = cameraFrameLineLength;
                Rect r = clippingRect;
                canvas.drawLines(new float[]{
                        r.left, r.top, r.left + l, r.top, r.left, r.top, r.left, r.top + l,
                        r.right, r.top, r.right - l, r.top, r.right, r.top, r.right, r.top + l,
                        r.left, r.bottom, r.left + l, r.bottom, r.left, r.bottom, r.left, r.bottom - l,
                        r.right, r.bottom, r.right - l, r.bottom, r.right, r.bottom, r.right, r.bottom - l}, paint);
            }
        }
        if (focusRect != null) {
            canvas.drawRect(focusRect, paint);
        }
    }
}
