/*
 * Paints the decoder's scan-area overlay using the rectangle from the CameraManager supplied
 * through setCameraManager. Each draw renders the border, the L-shaped corners, the effect chosen
 * by scanStyle, and a hint centred below the frame. The effects share gradientMatrix: the
 * animator's update listener translates it, reapplies it to whichever gradient or drawable bounds
 * exist, and calls invalidate, which triggers the next onDraw and so keeps the effect moving.
 */
package com.aliyun.iot.ilop.page.scan;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.aliyun.iot.aep.sdk.scan.manager.camera.CameraManager;
import com.aliyun.iot.aep.sdk.scan.scansurface.AScanView;

/**
 * Draws the scan frame, corner marks, animated scan effect and hint over the preview. The frame
 * rectangle, corner path, grid, gradients and animator are each built once on first use (the
 * animator again after the view leaves the window), so style, colour and speed setters only take
 * effect before the first draw.
 */
public final class ScanOverlayView extends AScanView {

    /**
     * 1 draws a moving band, 2 the grid plus that band, 3 a moving drawable, and any other value
     * the grid alone.
     */
    private int scanStyle = 2;

    // 外界的边框
    private int borderColor;
    private float borderWidth;
    private Paint borderPaint;

    // 扫描框
    private CameraManager cameraManager;
    /**
     * Copied from cameraManager on the first draw that has one; every path, gradient and animation
     * range is computed from it, so later changes to the camera's rectangle are not picked up.
     */
    private Rect framingRect;

    /**
     * Overwritten with framing width times cornerRatio when the corner path is built, so the
     * initial value is replaced before use.
     */
    private float cornerLength;
    private float cornerRatio;
    private Path cornerPath;
    private int cornerColor;
    private float cornerWidth;
    private Paint cornerPaint;

    // 扫描动画
    private Path gridPath;
    private Paint gridPaint;
    private int gradientColor;
    /**
     * Number of cells along each side of the frame.
     */
    private int gridCount;
    /**
     * Shared by both gradients; its y translation is what moves the highlighted band.
     */
    private Matrix gradientMatrix;
    private LinearGradient gridGradient;
    private ValueAnimator scanAnimator;
    private Paint scanLinePaint;
    private float lineStrokeWidth;
    private LinearGradient scanGradient;
    /** 扫描效果动画的速度,数值越小，扫描越快，默认是 1800 */
    private int scanSpeedDuration;

    private TextPaint hintPaint;
    private String hintText;
    private float hintY;
    private float hintWidth;

    private Drawable drawable;
    /**
     * Height in pixels of the moving drawable; 0 is treated as 50 when its bounds are first set.
     */
    private int drawableHeight;
    private Rect drawableBounds;

    public ScanOverlayView(Context context) {
        this(context, null);
    }

    public ScanOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initDefaults();
    }

    private void initDefaults() {
        // 外界边框
        borderColor = 0x00000000;
        borderWidth = 2f;

        // 四个角
        cornerColor = Color.WHITE;
        cornerWidth = 8f;
        scanSpeedDuration = 1800;
        cornerLength = 50;
        cornerRatio = 0.06f;

        // 栅格
        gridCount = 40;
        lineStrokeWidth = 2;

        // 提示文件
        if (hintPaint == null) {
            hintPaint = new TextPaint();
            hintPaint.setColor(Color.WHITE);
            hintPaint.setTextSize(20);
        }

        // 初始化画笔
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineStrokeWidth);

        scanLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scanLinePaint.setStyle(Paint.Style.FILL);

        gradientColor = Color.parseColor("#3f99ee00"); // 渐变色
        gradientMatrix = new Matrix();
        // Starting offset, used until the animator's first update replaces it.
        gradientMatrix.setTranslate(0, 30);
    }

    /**
     * 设置相机
     *
     * @param cameraManager
     */
    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        //指定的放码区域
        if (cameraManager == null || cameraManager.getFramingRect() == null) {
            return;
        }

        if (framingRect == null) {
            framingRect = cameraManager.getFramingRect();
        }

        // 初始化（四个角） -> 放在 framingRect 之后，进行两者的一些数据关联
        prepareCorners();

        // 边框
        ensureBorderPaint();

        // 1. 绘制方框中的四个边
        canvas.drawRect(framingRect, borderPaint);
        // 2. 绘制外围加粗的四个角；
        canvas.drawPath(cornerPath, cornerPaint);

        // 3. 绘制扫描效果
        switch (scanStyle) {
            // Worked example with the frame at top 100 and height 400: scanGradient spans y 100 to
            // 504 with its colour between stops 0.85 and 0.99, about y 443 to 500. The animator
            // shifts it from -400 to 0, so the band starts near y 43 to 100, above the frame and
            // clipped by the frame-sized rect, and slides down to the bottom edge.
            case 1: //直线扫描
                // 初始化渐变
                ensureScanGradient();
                // 开始扫描效果动画
                startScanAnimation(-framingRect.height(), 0);
                canvas.drawRect(framingRect, scanLinePaint);
                break;
            // Grid lines are stroked with gridGradient, which fades in from its 0.5 stop, so the
            // grid glows over a taller band than the line effect while the same matrix moves both.
            case 2: //网格扫码
                // 初始化网格
                ensureGrid();
                ensureScanGradient();
                // 开始扫描效果动画
                startScanAnimation(-framingRect.height(), 0);
                // 绘制网格
                canvas.drawPath(gridPath, gridPaint);
                // 绘制线
                canvas.drawRect(framingRect, scanLinePaint);
                break;
            // Here the range is absolute: the animated value becomes the drawable's top. For a
            // frame from 100 to 500 with height 50 it runs 100 to 450, keeping the image inside.
            // updateDrawableBounds runs first because it may change drawableHeight from 0 to 50;
            // with no drawable, nothing is drawn but the animator still starts.
            case 3: // 自定义图片扫码
                // 设置绘制区域
                updateDrawableBounds();
                // 开始扫描效果动画， 只在顶部和底部才进行扫描
                startScanAnimation(framingRect.top, framingRect.bottom - drawableHeight);
                // 绘制
                if (drawable != null) {
                    drawable.draw(canvas);
                }
                Log.d("draw", "onDraw: ");
                break;
            // Grid only: gridGradient still moves, but scanLinePaint gets no shader and is not
            // drawn.
            default: // 默认网格
                // 初始化网格
                ensureGrid();
                // 开始扫描效果动画
                startScanAnimation(-framingRect.height(), 0);
                // 绘制网格
                canvas.drawPath(gridPath, gridPaint);
                break;
        }

        // 绘制下面的一些提示文案
        if (!TextUtils.isEmpty(hintText) && hintPaint != null) {
            // x centres the measured hint width across the view; y is the text baseline, placed
            // hintY pixels below the frame's bottom.
            canvas.drawText(hintText, (getMeasuredWidth() - hintWidth) / 2, (framingRect.bottom) + hintY, hintPaint);
        }
    }

    /**
     * 扫描框边框画笔初始化
     */
    private void ensureBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    /**
     * 扫描框四个角的初始化
     */
    private void prepareCorners() {
        if (cornerPath == null) {
            // Arm length follows the frame, e.g. width 400 with ratio 0.15 gives 60.
            cornerLength = framingRect.width() * cornerRatio;

            // Shifting the path outward by half the stroke width puts the stroke's inner edge on
            // the frame edge, e.g. an 8px stroke moves each side out by 4.
            int offset = (int) (cornerWidth / 2);
            Rect currentFrame = new Rect(framingRect.left - offset,
                    framingRect.top - offset,
                    framingRect.right + offset,
                    framingRect.bottom + offset);

            cornerPath = new Path();

            // Each group of three points draws one L-shaped corner, in the order top-left,
            // top-right, bottom-right, bottom-left.
            cornerPath.moveTo(currentFrame.left, currentFrame.top + cornerLength);
            cornerPath.lineTo(currentFrame.left, currentFrame.top);
            cornerPath.lineTo(currentFrame.left + cornerLength, currentFrame.top);

            cornerPath.moveTo(currentFrame.right - cornerLength, currentFrame.top);
            cornerPath.lineTo(currentFrame.right, currentFrame.top);
            cornerPath.lineTo(currentFrame.right, currentFrame.top + cornerLength);

            cornerPath.moveTo(currentFrame.right, currentFrame.bottom - cornerLength);
            cornerPath.lineTo(currentFrame.right, currentFrame.bottom);
            cornerPath.lineTo(currentFrame.right - cornerLength, currentFrame.bottom);

            cornerPath.moveTo(currentFrame.left + cornerLength, currentFrame.bottom);
            cornerPath.lineTo(currentFrame.left, currentFrame.bottom);
            cornerPath.lineTo(currentFrame.left, currentFrame.bottom - cornerLength);
        }

        if (cornerPaint == null) {
            cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cornerPaint.setColor(cornerColor);
            cornerPaint.setStrokeWidth(cornerWidth);
            cornerPaint.setStyle(Paint.Style.STROKE);
            cornerPaint.setColor(cornerColor);
            cornerPaint.setStrokeWidth(cornerWidth);
        }
    }

    /**
     * 初始化扫描效果
     */
    private void ensureScanGradient() {
        if (scanGradient == null) {
            //这个渐变化的效果目前写死了，不支持修改的，唯一可修改的就是背景的颜色而已
            scanGradient = new LinearGradient(0,
                    framingRect.top,
                    0,
                    framingRect.bottom + framingRect.height() * 0.01f,
                    new int[]{0x00000000, 0x00000000, gradientColor, 0x00000000},
                    new float[]{0f, 0.85f, 0.99f, 1f},
                    Shader.TileMode.CLAMP);

            // With gradientMatrix attached, the animator moves the band without recreating the
            // shader.
            scanGradient.setLocalMatrix(gradientMatrix);
            scanLinePaint.setShader(scanGradient);
        }
    }

    /**
     * 初始化扫描图片的绘制区域
     */
    public void updateDrawableBounds() {
        // Runs once and only when a drawable exists; framingRect must already be set, which onDraw
        // ensures before calling it.
        if (drawable != null && drawableBounds == null) {
            drawableHeight = drawableHeight == 0 ? 50 : drawableHeight;
            drawableBounds = new Rect(framingRect.left, framingRect.top,
                    framingRect.right, framingRect.top + drawableHeight);
            drawable.setBounds(drawableBounds);
        }
    }

    /**
     * 栅格初始化
     */
    private void ensureGrid() {
        if (gridPath == null) {
            gridPath = new Path();
            // 绘制网格
            float scanDw = framingRect.width() / (gridCount + 0f);
            float scanDh = framingRect.height() / (gridCount + 0f);
            for (int i = 0; i <= gridCount; i++) {
                gridPath.moveTo(framingRect.left + i * scanDw, framingRect.top);
                gridPath.lineTo(framingRect.left + i * scanDw, framingRect.bottom);
            }
            for (int i = 0; i <= gridCount; i++) {
                gridPath.moveTo(framingRect.left, framingRect.top + i * scanDh);
                gridPath.lineTo(framingRect.right, framingRect.top + i * scanDh);
            }
        }
        if (gridGradient == null) {
            gridGradient = new LinearGradient(0, framingRect.top, 0, framingRect.bottom + framingRect.height() * 0.01f,
                    new int[]{0x00000000, 0x00000000, gradientColor, 0x00000000},
                    new float[]{0f, 0.5f, 0.99f, 1f}, Shader.TileMode.CLAMP);
            gridGradient.setLocalMatrix(gradientMatrix);
            gridPaint.setShader(gridGradient);
        }
    }

    /**
     * 移动效果
     *
     * @param start
     * @param end
     */
    public void startScanAnimation(int start, int end) {
        // Only the first call, or the first after the view leaves the window, creates and starts
        // the animator. Start, end and duration are fixed until then, and other calls do nothing.
        if (scanAnimator == null) {
            scanAnimator = new ValueAnimator();
            scanAnimator.setDuration(scanSpeedDuration);
            scanAnimator.setFloatValues(start, end);     // 设置渐变范围
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            // Decelerates within each pass, so the sweep slows near its end value and then
            // restarts from the start value.
            scanAnimator.setInterpolator(new DecelerateInterpolator());
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);  // 设置重复次数 -1 为不限次数
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (gradientMatrix != null) {
                        float value = (float) animation.getAnimatedValue();
                        gradientMatrix.setTranslate(0, value);
                        if (gridGradient != null) {
                            gridGradient.setLocalMatrix(gradientMatrix);
                        }
                        if (scanGradient != null) {
                            scanGradient.setLocalMatrix(gradientMatrix);
                        }
                        if (drawableBounds != null) {
                            drawableBounds.set(drawableBounds.left, (int) value, drawableBounds.right,
                                    (int) (value + drawableHeight));
                            drawable.setBounds(drawableBounds);
                        }
                        invalidate();
                    }
                }
            });
            scanAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 及时取消，释放资源
        if (scanAnimator != null && scanAnimator.isRunning()) {
            // The animator repeats forever, so it is cancelled when the view leaves the window,
            // and the next draw after it comes back starts a new one.
            scanAnimator.cancel();
            scanAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 移动效果的颜色
     *
     * @param color
     */
    public void setScancolor(int color) {
        this.gradientColor = color;
    }

    /**
     * 移动效果的速度，数值越小，移动速度越快
     * @param duration
     */
    public void setScanAnimatorDuration(int duration) {
        this.scanSpeedDuration = duration;
    }

    /**
     * 设置四个角的样式，颜色，粗细，大小
     *
     * @param color  四个角的颜色
     * @param width  四个角的粗细
     * @param ratio  四个角的大小与框的比率
     */
    public void setCornerStyle(int color, float width, float ratio) {
        // ratio is a fraction of the frame width, not a pixel length; width is also used to push
        // the corner path outward.
        this.cornerColor = color;
        this.cornerWidth = width;
        this.cornerRatio = ratio;
    }

    /**
     * 设置扫描动画的样式
     *
     * @param style 1表示直线，2表示网格加直线，3表示图片扫描，其它值都表示网格
     */
    public void setScanStyle(int style) {
        this.scanStyle = style;
    }

    /**
     * @param color 扫描边框的颜色
     * @param width 扫描边框的粗细
     */
    public void setBorderStyle(int color, float width) {
        this.borderColor = color;
        this.borderWidth = width;
    }

    /**
     * hintTop is the gap from the frame bottom to the text baseline. Colour and size are applied
     * before measuring, so hintWidth, which centres the text, matches what is drawn; the width is
     * measured only here, so changing the paint later would not re-centre it.
     */
    public void setHintText(String hintText, float hintTop, int color, int textSize) {
        this.hintText = hintText;
        this.hintY = hintTop;

        if(hintPaint == null) {
            hintPaint = new TextPaint();
        }

        hintPaint.setColor(color);
        hintPaint.setTextSize(textSize);

        this.hintWidth = hintPaint.measureText(hintText);
    }
}
