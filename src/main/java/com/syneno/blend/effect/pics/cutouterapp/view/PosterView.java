/*
 * Composes a poster preview from a subject bitmap and template images (background, mask, frame,
 * foreground), and lets the user drag, pinch-scale and rotate the subject. setLabels parses a JSON
 * object of image names and loads the bitmaps from dirPath. setBodyContent and setMaskBitmap
 * supply the subject and may call applySplash, which first recycles the mask and frame and moves
 * phase to 1, and on later calls toggles inversion. drawContent builds the matrices through
 * updateMatrices when none exist, then hands the canvas to BwRenderer or ColorRenderer according
 * to styleMode, and getLayerBitmap reuses the renderers' drawPreview for export. Both renderers
 * share the inherited paint and clear its color filter and transfer mode after the layers that set
 * them, while touch handling edits bodyMatrix and records touchPath.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import effects.MosaicEffect;
import effects.PolkaDotEffect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;

import app.cutout.listeners.BodyCanvasController;

import app.filter.FilterApplier;

import org.obvivex.sysutillib.view.redraw.ReDrawView;
import org.json.JSONObject;

import loader.BitmapLoader;

import effect.EffectCallback;

/**
 * 创意抠图预览画布。
 *
 * <p>负责把抠出来的主体、背景、蒙版、前景等素材按当前绘制模式渲染出来，
 * 同时处理双指缩放、旋转、拖动，以及“形状裁切 / 手绘遮罩”两种蒙版方式。
 *
 */
public class PosterView extends ReDrawView implements BodyCanvasController {
    public static final int BASE_INDEX = 0;
    // 当前处理阶段：0 为初始，1 表示已释放蒙版与相框图。
    public int phase = 0;
    // 当前背景图资源名。素材来自模板 JSON，加载时通过它定位具体文件。
    public String bgName;
    // 当前遮罩图资源名。
    public String maskName;
    // 当前前景图资源名。
    public String fgName;
    // 当前相框图资源名。
    public String frameName;
    // 素材所在目录，资源路径都基于它拼接。
    public String dirPath;
    // 主体图。
    public Bitmap bodyBitmap;
    // 背景图。
    public Bitmap bgBitmap;
    // 蒙版图。
    public Bitmap maskBitmap;
    // 前景图，形状模式下画在最上层。
    public Bitmap fgBitmap;
    // 相框图。
    public Bitmap frameBitmap;
    // 马赛克、波点效果处理后的图。
    public Bitmap effectBitmap;
    // 主体图在当前画布上的缩放与平移矩阵。
    public Matrix bodyMatrix;
    // 背景图在当前画布上的缩放与平移矩阵。
    public Matrix bgMatrix;
    // 当前效果样式。
    public StyleMode styleMode = StyleMode.B_W;

    public SplashType splashType = SplashType.shape; // 蒙版方式类型：形状还是手绘

    public boolean splashInverted = false; // 是否反转蒙版，决定哪一部分变灰或显示效果。

    public RectF bodyRect; // 主体裁剪范围
    // 黑白模式的渲染器。
    public BwRenderer bwRenderer = new BwRenderer();
    // 马赛克、波点模式的渲染器。
    public ColorRenderer colorRenderer = new ColorRenderer();

    public int touchMode = 0; // 手势模式：0 无，1 拖动，2 抬起一指后待恢复拖动，3 缩放并旋转。

    /**
     * Drag anchor: each drag move translates bodyMatrix by the offset from this point, then moves
     * the anchor to the current point.
     */
    public PointF lastTouch = new PointF();

    /**
     * Centre between the first two pointers, recomputed on every pinch move and used as the pivot
     * for both scaling and rotation.
     */
    public PointF midPoint = new PointF();

    /**
     * Pointer distance at the previous pinch step; the scale factor is the new distance divided by
     * this one, e.g. 150 / 100 = 1.5.
     */
    public float lastSpacing;

    /**
     * Last point added to touchPath; addTouchPoint only advances it on moves of 4 px or more on an
     * axis.
     */
    public float lastX;

    public float lastY;

    /**
     * Freehand stroke drawn in touch splash mode; it is reset on each ACTION_DOWN and again on
     * ACTION_UP.
     */
    public Path touchPath = new Path();

    /**
     * Reused holder for the primary pointer's coordinates, refreshed at the start of every
     * onTouchEvent so no PointF is allocated per event.
     */
    public PointF currentTouch = new PointF();

    /**
     * Angle in degrees between the two pointers at the previous pinch step; only the difference to
     * the new angle is applied.
     */
    public float lastRotation;

    /**
     * Zero-saturation filter, built once, that the renderers set on the paint for whichever
     * subject copy must appear gray.
     */
    public ColorMatrixColorFilter grayFilter;

    public PosterView(Context context) {
        this(context, null);
    }

    public PosterView(Context context, AttributeSet attrs) {
        this (context, attrs, 0);
    }

    /**
     * Builds the gray filter with setSaturation(0), which reduces every pixel to grayscale, so
     * drawing reuses one filter instead of allocating one per frame.
     */
    public PosterView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);

    }

    // 记录素材标签然后立刻解析路径并加载对应图片。
    //     后续所有绘制动作都直接使用这些 Bitmap。
    //     可以把它看成“素材装配入口”。
    @Override
    public final void setLabels(String dirPath, String labels) {
        try {
            this.dirPath = dirPath;
            // A malformed labels string throws here before any name is assigned, so the previous
            // names stay in place and the loading block below still runs with them.
            JSONObject obj = new JSONObject(labels);
            frameName = getJsonString(obj, "s_frame");
            maskName = getJsonString(obj, "s_mask");
            bgName = getJsonString(obj, "s_bg");
            fgName = getJsonString(obj, "s_fg");

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {
            // Each path is dirPath joined to a name by the platform separator; all four loads
            // share one try, so if one throws, the loads after it are skipped.
            frameBitmap = BitmapLoader.loadBitmap(getContext(), this.dirPath + File.separator + frameName);
            maskBitmap = BitmapLoader.loadBitmap(getContext(), this.dirPath + File.separator + maskName);
            bgBitmap = BitmapLoader.loadBitmap(getContext(), this.dirPath + File.separator + bgName);
            fgBitmap = BitmapLoader.loadBitmap(getContext(), this.dirPath + File.separator + fgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the composition into a new ARGB_8888 bitmap that is size pixels wide and keeps the
     * view's aspect ratio. Returns null when the view has no size yet or rendering throws.
     */
    @Override
    public final Bitmap getLayerBitmap(int size) {
        try {
            int viewW = this.getWidth();
            int viewH = this.getHeight();
            Bitmap bitmap = null;// 画布内的位图
            if (viewW > 0 && viewH > 0) {
                float scale = ((float) size) / viewW;
                // Height is size divided by the view's width-to-height ratio, e.g. a 1080x1920
                // view with size 540 gives 540 / 0.5625 = 960.
                int h = (int) ((float) size / ((float) viewW / (float) viewH));

                // 创建内存中的画布,可以在内存中绘图
                bitmap = Bitmap.createBitmap(size, h, Bitmap.Config.ARGB_8888);

                Canvas layerCanvas = new Canvas(bitmap);

                Matrix matrix = new Matrix();
                if (bgMatrix != null) {
                    matrix.set(bgMatrix);
                    matrix.postScale(scale, scale);
                }

                // drawPreview scales copies of bgMatrix and bodyMatrix by canvas width over
                // viewWidth, so the export reproduces the on-screen layout at the requested size.
                if (styleMode == StyleMode.B_W) {
                    bwRenderer.drawPreview(layerCanvas);
                } else {
                    colorRenderer.drawPreview(layerCanvas);
                }

            }
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces both matrices with plain uniform scales and no translation. Because bgMatrix is
     * then non-null, updateMatrices will not recompute this layout.
     */
    public void setImageBitmap(Bitmap bitmap, float initialBackgroundScale, float initialSubjectScale) {
        bodyBitmap = bitmap; // 设置主体图像
        // 初始化背景与主体的变换矩阵
        bgMatrix = new Matrix();
        bgMatrix.postScale(initialBackgroundScale, initialBackgroundScale);
        bodyMatrix = new Matrix();
        bodyMatrix.postScale(initialSubjectScale, initialSubjectScale);
    }

    @Override
    public void setBodyContent(Bitmap bitmap, RectF rect) {
        bodyBitmap = bitmap;// 主体图像
        bodyRect = rect;// 裁剪范围
        applySplash();
        invalidate();
    }

    @Override
    public final void setMaskBitmap(Bitmap bitmap) {
        // The incoming bitmap replaces the subject bitmap; maskBitmap itself is not assigned here.
        bodyBitmap = bitmap;// 主体图像
        // Only the first call frees the mask and frame; a redo must not flip the inversion.
        if (phase == 0) {
            applySplash();
        }
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public final void drawContent(Canvas canvas) {
        try {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            // Runs on every frame but only builds a layout while bgMatrix is null, so gesture
            // changes to bodyMatrix persist across redraws.
            updateMatrices(w, h);
            if (styleMode == StyleMode.B_W) {
                bwRenderer.drawFull(canvas);
            } else {
                colorRenderer.drawFull(canvas);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed so a drawing failure does not propagate out of
            // the draw pass.
            e.printStackTrace();
        }
    }

    @Override
    public final void destroy() {
        // 释放素材位图
        if (null != maskBitmap && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        if (null != frameBitmap && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
        }
        if (null != effectBitmap && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
        }
        if (null != bgBitmap && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (null != fgBitmap && !fgBitmap.isRecycled()) {
            fgBitmap.recycle();
            fgBitmap = null;
        }
        effectBitmap = null;
    }

    /**
     * Returns the named string, or an empty string when getString throws (for example for a
     * missing key), so callers get no null from a missing label.
     */
    public final String getJsonString(JSONObject obj, String name) {
        try {
            return obj.getString(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    // 背景矩阵为空时，基于素材原始尺寸计算缩放矩阵。
//     这里让主体图和背景图按各自最合适的比例适配当前画布。
    public final void updateMatrices(int viewWidth, int viewHeight) {
        // The background is reloaded whenever it is absent or recycled, even if bgMatrix already
        // exists, so a background recycled by destroy returns on the next draw.
        try {
            if (null == bgBitmap || bgBitmap.isRecycled()) {
                bgBitmap = BitmapLoader.loadBitmap(getContext(),
                        dirPath + File.separator + bgName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A layout is computed only when subject and background are both usable and bgMatrix is
        // still null; otherwise the existing matrices are kept.
        if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
            if (null != bgBitmap && !bgBitmap.isRecycled()) {
                if (null == bgMatrix) {
                    int bgW = bgBitmap.getWidth();
                    int bgH = bgBitmap.getHeight();

                    // bgScale is source pixels per view pixel. It fits by width when the view is
                    // relatively taller than the image, else by height. E.g. a 1000x1000
                    // background in a 500x1000 view: 2.0 > 1.0, so bgScale = 1000 / 500 = 2 and
                    // the background is drawn at 500x500.
                    float bgScale = ((float) viewHeight / (float) viewWidth) > (float) bgH / (float) bgW
                            ? (float) bgW / (float) viewWidth : (float) bgH / (float) viewHeight;

                    boolean hasRect = false;
                    int w = 0;
                    int h = 0;
                    // A crop rectangle with positive width and height sizes the subject layout;
                    // otherwise the whole subject bitmap does. The int casts drop fractional
                    // pixels.
                    if (null != bodyRect && bodyRect.width() > 0 && bodyRect.height() > 0) {
                        hasRect = true;
                        w = (int) bodyRect.width();
                        h = (int) bodyRect.height();
                    } else {
                        w = bodyBitmap.getWidth();
                        h = bodyBitmap.getHeight();
                    }
                    // Same fit rule as the background, applied to the chosen subject size.
                    float bodyScale = ((float) viewHeight / (float) viewWidth) > (float) h / (float) w
                            ? (float) w / (float) viewWidth : (float) h / (float) viewHeight;

                    bgMatrix = new Matrix();
                    bodyMatrix = new Matrix();

                    bodyMatrix.postScale(1 / bodyScale, 1 / bodyScale);
                    // 主体水平居中、贴底
                    float tranY = viewHeight - h / bodyScale;
                    bodyMatrix.postTranslate((viewWidth - w / bodyScale) / 2, tranY);
                    bgMatrix.postScale(1 / bgScale, 1 / bgScale);
                    // With a crop rectangle, the rectangle is mapped through the matrix and the
                    // subject is shifted so the rectangle's centre lands on the view centre, which
                    // replaces the bottom alignment.
                    if (hasRect) {
                        float cx = viewWidth / 2f;
                        float cy = viewHeight / 2f;

                        RectF imageRect = new RectF(bodyRect);
                        bodyMatrix.mapRect(imageRect);
                        float tcx = imageRect.centerX();
                        float tcy = imageRect.centerY();
                        bodyMatrix.postTranslate(-(tcx - cx), -(tcy - cy));// 居中
                    }

                }
            }
        }
    }

    // 首次调用时释放蒙版图与相框图并进入阶段 1；
    //     之后再调用则切换蒙版反转。
    public final void applySplash() {
        if (1 == phase) {
            setSplashInverse();
        } else {
            // After this recycling, BwRenderer.drawFull reloads mask and frame from their names on
            // the next frame if the names are non-empty, while ColorRenderer simply skips them.
            if (null != maskBitmap && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            maskBitmap = null;
            if (null != frameBitmap && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
            phase = 1;// 现在是蒙版阶段
            invalidate();
        }
    }

    // 手指放下时记录起始点位；结束时把动作从“正在交互”拉回普通模式。
//     这里还会记录是拖动还是准备进入缩放/旋转。
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only the primary pointer is cached here; the two-finger helpers read pointers 0 and 1
        // directly from the event.
        currentTouch.set(event.getX(), event.getY());
        try {
            // ACTION_MASK strips the pointer index bits, so secondary pointer down and up events
            // match their cases.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts a fresh stroke at the touch point and enters drag mode.
                    touchPath.reset();
                    touchPath.moveTo(currentTouch.x, currentTouch.y);
                    lastX = currentTouch.x;
                    lastY = currentTouch.y;
                    touchMode = 1;
                    lastTouch.set(currentTouch.x, currentTouch.y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // When the pointer at index 0 is the one going down, the drag anchor moves to
                    // the current point.
                    if (event.getActionIndex() < 1) {
                        lastTouch.set(currentTouch.x, currentTouch.y);
                    }
                    // Spacing and angle are captured now so the first pinch move measures change
                    // from this moment.
                    lastSpacing = (float) computeSpacing(event);
                    lastRotation = computeRotation(event);
                    touchMode = 3;
                    computeMidpoint(midPoint, event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode = 2; // 下次移动时恢复拖动
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The stroke is extended on every move, whatever touchMode is, so pinch moves
                    // also add points to touchPath.
                    addTouchPoint(currentTouch);
                    float dx = currentTouch.x - lastTouch.x;
                    float dy = currentTouch.y - lastTouch.y;
                    // Drag applies the whole offset since the last move as a translation, then
                    // advances the anchor so offsets are not counted twice.
                    if (touchMode == 1) {
                        bodyMatrix.postTranslate(dx, dy);
                        invalidate();
                        lastTouch.set(currentTouch.x, currentTouch.y);
                    }
                    // After one finger lifts, the primary pointer can be a different finger, so
                    // the first move only re-anchors without translating, then drag resumes.
                    if (touchMode == 2) {
                        touchMode = 1;
                        lastTouch.set(currentTouch.x, currentTouch.y);
                    }
                    if (touchMode == 3) {
                        float spacing = (float) computeSpacing(event);
                        computeMidpoint(midPoint, event);
                        // The scale factor is the ratio of consecutive spacings, e.g. fingers
                        // moving from 100 to 120 px apart scale the subject by 1.2 around the
                        // midpoint.
                        float scale = spacing / lastSpacing;
                        bodyMatrix.postScale(scale,
                                scale, midPoint.x, midPoint.y);
                        invalidate();
                        lastSpacing = spacing;

                        float rotation = computeRotation(event);
                        // Rotation is incremental, e.g. angles of 30 then 45 degrees rotate by 15
                        // degrees around the same midpoint.
                        float deltaRotation = rotation - lastRotation;
                        bodyMatrix.postRotate(deltaRotation, midPoint.x, midPoint.y);
                        invalidate();
                        lastRotation = rotation;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift the stroke is ended at the last recorded point and then cleared, and
                    // gesture mode returns to none.
                    touchPath.lineTo(lastX, lastY);
                    touchPath.reset();
                    touchMode = 0;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Averages pointers 0 and 1 into point; it needs a second pointer, so it is only called from
     * the two-finger cases.
     */
    public final void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle from pointer 1 to pointer 0 in degrees, between -180 and 180 from atan2. A delta
     * crossing that boundary comes out near ±360, which rotates to the same place as the small
     * turn.
     */
    public final float computeRotation(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        double radians = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Euclidean distance between pointers 0 and 1, e.g. offsets of 30 and 40 give 50.
     */
    public final double computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Adds a segment only after a move of at least 4 px on some axis: a quadratic curve with the
     * last point as control and the midpoint toward the new point as end. E.g. last (0,0) and new
     * (10,4) end the curve at (5,2).
     */
    public final void addTouchPoint(PointF currentPoint) {
        float dx = Math.abs(currentPoint.x - lastX);
        float dy = Math.abs(currentPoint.y - lastY);
        if (dx >= 4 || dy >= 4) {
            touchPath.quadTo(lastX, lastY,
                    (currentPoint.x + lastX) / 2,
                    (currentPoint.y + lastY) / 2);
            lastX = currentPoint.x;
            lastY = currentPoint.y;
        }
    }

    /**
     * Black and white takes effect at once and drops the effect bitmap. Mosaic and polka dot first
     * render an effect from the subject through FilterApplier and switch styleMode only in the
     * callback, so the old style keeps drawing until then.
     */
    public void setStyleMode(StyleMode mode) {
        if (styleMode == mode) { // 没有意义
            return;
        }
        if (mode == StyleMode.B_W) { // 黑白
            styleMode = mode;
            if (null != effectBitmap && !effectBitmap.isRecycled()) {
                effectBitmap.recycle();
                effectBitmap = null;
            }
            invalidate();
        } else if (mode == StyleMode.MOSAIC) { // 马赛克
            if (null == bodyBitmap || bodyBitmap.isRecycled()) { // 没有主体图，不用处理
                return;
            }
            // Releasing the old effect before the new one is ready leaves effectBitmap null in
            // between, and ColorRenderer skips a null effect layer.
            if (null != effectBitmap && !effectBitmap.isRecycled()) {
                effectBitmap.recycle();
                effectBitmap = null;
            }
            MosaicEffect mosaic = new MosaicEffect();
            mosaic.enabled = true;
            mosaic.setSize(0.04f);
            FilterApplier.applyFilter(bodyBitmap, mosaic, new EffectCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    // The result becomes the effect layer, and styleMode changes only here, after
                    // the filter reports completion.
                    effectBitmap = bitmap;
                    styleMode = StyleMode.MOSAIC;
                    invalidate();
                }
            });
        } else if (mode == StyleMode.POLKA_DOT) { // 波点
            if (null == bodyBitmap || bodyBitmap.isRecycled()) { // 没有主体图，不用处理
                return;
            }
            if (null != effectBitmap && !effectBitmap.isRecycled()) {
                effectBitmap.recycle();
                effectBitmap = null;
            }
            PolkaDotEffect dot = new PolkaDotEffect();
            dot.enabled = true;
            dot.setSize(0.04f);
            dot.dotRatio = 0.8f;
            dot.setFloatUniform(dot.dotScalingLocation, 0.8f);
            FilterApplier.applyFilter(bodyBitmap, dot, new EffectCallback() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    effectBitmap = bitmap;
                    styleMode = StyleMode.POLKA_DOT;
                    invalidate();
                }
            });
        }
    }

    public void setSplashInverse() {
        // Flips which part is grayed or shows the effect, then redraws.
        splashInverted = !splashInverted;
        invalidate();
    }

    /**
     * 切换“形状抠图”或“手绘遮罩”两种蒙版方式。
     *
     * @param type 当前蒙版方式
     */
    public void setSplashType(SplashType type) {
        // Switching to touch sets a round 12 px stroke on the shared paint so touchPath draws as a
        // soft line. Switching back to shape leaves those stroke settings on the paint.
        splashType = type;
        if (type == SplashType.touch) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(12.0f);
        }
    }


    /**
     * Black-and-white compositing, in an export variant and a screen variant. Each draws the
     * background, then the subject grayed unless inverted. In shape mode it adds a second,
     * oppositely colored subject copy inside an offscreen layer with the mask over it, then frame
     * and foreground on top.
     */
    private class BwRenderer {

        /**
         * 按画布宽度缩放后绘制，用于导出。
         *
         * @param canvas 目标画布
         */
        public final void drawPreview(Canvas canvas) {
            // Export variant: scale is canvas width over viewWidth, e.g. a 1080 px export of a 540
            // px view doubles copies of both matrices, leaving the view's own matrices untouched.
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            float scale = (float) w / viewWidth;

            Matrix bgM = new Matrix();
            bgM.set(bgMatrix);

            Matrix bodyM = new Matrix();
            bodyM.set(bodyMatrix);

            bgM.postScale(scale, scale);
            bodyM.postScale(scale, scale);

            if (null != bgBitmap && !bgBitmap.isRecycled()) {
                canvas.drawBitmap(bgBitmap, bgM, paint);
                // Clearing the color filter after each such draw keeps the gray filter from
                // leaking into the next layer.
                paint.setColorFilter(null);
            }
            if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                // Normally the bottom subject copy is gray and the masked copy keeps its color;
                // inversion swaps them.
                if (!splashInverted) {
                    paint.setColorFilter(grayFilter);
                }
                canvas.drawBitmap(bodyBitmap, bodyM, paint);
                paint.setColorFilter(null);
            }
            if (splashType == SplashType.shape) { // 形状
                // The offscreen layer confines the mask's dstInXfermode to the subject copy drawn
                // inside it, not the background and bottom copy already on the canvas.
                int sc = canvas.saveLayer(0, 0, w, h, null,
                        Canvas.ALL_SAVE_FLAG);
                if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                    if (splashInverted) {
                        paint.setColorFilter(grayFilter);
                    }
                    canvas.drawBitmap(bodyBitmap, bodyM, paint);
                    paint.setColorFilter(null);

                }
                if (null != maskBitmap && !maskBitmap.isRecycled()) {
                    paint.setXfermode(dstInXfermode);
                    canvas.drawBitmap(maskBitmap, bgM, paint);
                    paint.setXfermode(null);
                }

                canvas.restoreToCount(sc);

                // Frame and foreground are drawn after the layer is merged, so the mask does not
                // affect them.
                if (null != frameBitmap && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, bgM, paint);
                }
                if (null != fgBitmap && !fgBitmap.isRecycled()) {
                    canvas.drawBitmap(fgBitmap, bgM, paint);
                    paint.setColorFilter(null);
                }
            }
            if (splashType == SplashType.touch) { // 手绘
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(),
                        canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                // The stroke has to be in the layer before the subject is drawn, because
                // srcInXfermode combines the subject with what the layer already holds.
                canvas.drawPath(touchPath, paint);
                paint.setXfermode(srcInXfermode);
                if (splashInverted) {
                    paint.setColorFilter(grayFilter);
                }
                canvas.drawBitmap(bodyBitmap, bgMatrix, paint);
                paint.setColorFilter(null);
                paint.setXfermode(null);
                canvas.restoreToCount(sc);
            }

        }

        // 按视图坐标绘制，缺失的素材在这里按需加载。
        public final void drawFull(Canvas canvas) {
            // The background is reloaded by name if it is absent or recycled and the name is
            // non-empty, so a destroy followed by a redraw restores it.
            if ((null == bgBitmap || bgBitmap.isRecycled() == true) && !TextUtils.isEmpty(bgName)) {
                bgBitmap = BitmapLoader.loadBitmap(getContext(),
                        dirPath + File.separator + bgName);
            }
            if (null != bgBitmap && !bgBitmap.isRecycled()) {
                canvas.drawBitmap(bgBitmap, bgMatrix, paint);
                paint.setColorFilter(null);
            }
            if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                if (!splashInverted) {
                    paint.setColorFilter(grayFilter);// 变灰
                }
                canvas.drawBitmap(bodyBitmap, bodyMatrix, paint);
                paint.setColorFilter(null);
            }
            if (splashType == SplashType.shape) { // 形状

                int sc = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
                        Canvas.ALL_SAVE_FLAG);
                if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                    if (splashInverted) { // 变灰
                        paint.setColorFilter(grayFilter);
                    }
                    canvas.drawBitmap(bodyBitmap, bodyMatrix, paint);
                    paint.setColorFilter(null);

                }
                // The mask is reloaded the same way, which also brings it back after applySplash
                // has recycled it.
                if ((null == maskBitmap || maskBitmap.isRecycled() == true)
                        && !TextUtils.isEmpty(maskName)) {
                    maskBitmap = BitmapLoader.loadBitmap(
                            getContext(),
                            dirPath + File.separator + maskName);

                }
                if (null != maskBitmap && !maskBitmap.isRecycled()) {
                    paint.setXfermode(dstInXfermode);
                    canvas.drawBitmap(maskBitmap, bgMatrix, paint);
                    paint.setXfermode(null);

                }

                canvas.restoreToCount(sc);
                // The frame follows the same lazy reload rule before it is drawn above the merged
                // layer.
                if ((null == frameBitmap || frameBitmap.isRecycled() == true)
                        && !TextUtils.isEmpty(frameName)) {
                    frameBitmap = BitmapLoader.loadBitmap(getContext(),
                            dirPath + File.separator + frameName);

                }
                if (null != frameBitmap && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, bgMatrix, paint);
                }
                // The foreground reloads the same way and is drawn last, so it covers everything
                // else in shape mode.
                if ((null == fgBitmap || fgBitmap.isRecycled() == true)
                        && !TextUtils.isEmpty(fgName)) {
                    fgBitmap = BitmapLoader.loadBitmap(getContext(),
                            dirPath + File.separator + fgName);

                }
                if (null != fgBitmap && !fgBitmap.isRecycled()) { // 在最上层
                    canvas.drawBitmap(fgBitmap, bgMatrix, paint);
                    paint.setColorFilter(null);
                }
            }
            if (splashType == SplashType.touch) { // 手绘
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(),
                        canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(touchPath, paint);// 下层
                paint.setXfermode(srcInXfermode);
                if (splashInverted) {
                    paint.setColorFilter(grayFilter);
                }
                canvas.drawBitmap(bodyBitmap, bgMatrix, paint);
                paint.setColorFilter(null);
                paint.setXfermode(null);
                canvas.restoreToCount(sc); // 还原
            }

        }
    }

    /**
     * Mosaic and polka-dot compositing. The base layer is the effect image normally, or the plain
     * subject when inverted. In shape mode an offscreen layer holds the mask with the opposite
     * image drawn over it through srcInXfermode, followed by the frame.
     */
    private class ColorRenderer {
        // 按画布宽度缩放后绘制，用于导出。
        public final void drawPreview(Canvas canvas) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            // Same export scaling as BwRenderer: copies of both matrices are scaled by canvas
            // width over viewWidth.
            float scale = (float) w / viewWidth;

            Matrix bgM = new Matrix();
            bgM.set(bgMatrix);

            Matrix bodyM = new Matrix();
            bodyM.set(bodyMatrix);

            bgM.postScale(scale, scale);
            bodyM.postScale(scale, scale);

            // Normally the effect image is the bottom layer; when inverted, the unaltered subject
            // is.
            if (!splashInverted) {
                if (null != effectBitmap && !effectBitmap.isRecycled()) {
                    canvas.drawBitmap(effectBitmap, bgM, paint);
                    paint.setColorFilter(null);
                }
            } else {
                if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                    canvas.drawBitmap(bodyBitmap, bgM, paint);
                    paint.setColorFilter(null);
                }
            }

            if (splashType == SplashType.shape) { // 形状
                int sc = canvas.saveLayer(0, 0, w, h, null,
                        Canvas.ALL_SAVE_FLAG);
                // The mask goes into the layer first, so the image drawn next with srcInXfermode
                // is combined with the mask's pixels.
                if (null != maskBitmap && !maskBitmap.isRecycled()) {
                    canvas.drawBitmap(maskBitmap, bodyM, paint);
                }
                if (splashInverted) { // 显示效果
                    if (null != effectBitmap && !effectBitmap.isRecycled()) {
                        paint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(effectBitmap, bgM, paint);
                        paint.setColorFilter(null);
                        paint.setXfermode(null);
                    }
                } else { // 显示主体
                    if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                        paint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(bodyBitmap, bgM, paint);
                        paint.setColorFilter(null);
                        paint.setXfermode(null);
                    }
                }

                // The layer is merged before the frame, so the frame is drawn outside the masked
                // composition.
                canvas.restoreToCount(sc);

                if (null != frameBitmap && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, bodyM, paint);
                }

            }
            // Touch mode repeats BwRenderer's stroke-then-subject order inside its own layer, with
            // the subject grayed when inverted.
            if (splashType == SplashType.touch) { // 手绘
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(),
                        canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(touchPath, paint);
                paint.setXfermode(srcInXfermode);
                if (splashInverted) {
                    paint.setColorFilter(grayFilter);
                }

                canvas.drawBitmap(bodyBitmap, bgMatrix, paint);
                paint.setColorFilter(null);
                paint.setXfermode(null);
                canvas.restoreToCount(sc);
            }
        }

        // 按视图坐标绘制。
        public final void drawFull(Canvas canvas) {
            // Unlike BwRenderer.drawFull, this draws no background and reloads nothing, so layers
            // recycled by applySplash or destroy stay absent here.
            if (!splashInverted) {
                if (null != effectBitmap && !effectBitmap.isRecycled()) {
                    canvas.drawBitmap(effectBitmap, bgMatrix, paint);
                    paint.setColorFilter(null);
                }
            } else {
                if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                    canvas.drawBitmap(bodyBitmap, bgMatrix, paint);
                    paint.setColorFilter(null);
                }
            }

            if (splashType == SplashType.shape) { // 形状
                int sc = canvas.saveLayer(0, 0, viewWidth, viewHeight, null,
                        Canvas.ALL_SAVE_FLAG);
                if (null != maskBitmap && !maskBitmap.isRecycled()) {
                    canvas.drawBitmap(maskBitmap, bodyMatrix, paint);
                }
                if (splashInverted) { // 显示效果
                    if (null != effectBitmap && !effectBitmap.isRecycled()) {
                        paint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(effectBitmap, bgMatrix, paint);
                        paint.setColorFilter(null);
                        paint.setXfermode(null);
                    }
                } else { // 显示主体
                    if (null != bodyBitmap && !bodyBitmap.isRecycled()) {
                        paint.setXfermode(srcInXfermode);
                        canvas.drawBitmap(bodyBitmap, bgMatrix, paint);
                        paint.setColorFilter(null);
                        paint.setXfermode(null);
                    }
                }

                canvas.restoreToCount(sc);

                if (null != frameBitmap && !frameBitmap.isRecycled()) {
                    canvas.drawBitmap(frameBitmap, bodyMatrix, paint);
                }

            }
            if (splashType == SplashType.touch) { // 手绘
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(),
                        canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.drawPath(touchPath, paint);
                paint.setXfermode(srcInXfermode);
                if (splashInverted) {
                    paint.setColorFilter(grayFilter); // 变灰
                }
                canvas.drawBitmap(bodyBitmap, bgMatrix, paint);
                paint.setColorFilter(null);// 去除
                paint.setXfermode(null);// 去除
                canvas.restoreToCount(sc); // 还原
            }
        }
    }

    /**
     * 效果样式
     */
    public enum StyleMode {
        /**
         * B_W selects BwRenderer in drawContent and getLayerBitmap; any other value selects
         * ColorRenderer, which reads effectBitmap.
         */
        B_W, // 黑白色
        MOSAIC, // 马赛克
        POLKA_DOT; // 波点
    }

    /**
     * 蒙版类型
     */
    public enum SplashType {
        /**
         * shape clips with the template mask bitmap; touch clips with the freehand touchPath.
         */
        shape, touch
    }

}
