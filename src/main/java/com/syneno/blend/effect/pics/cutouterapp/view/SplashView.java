/*
 * Shows a photo with an editable cutout mask and lets the user paint that mask with a finger, pan
 * and pinch-zoom the photo, and see a magnified preview under the finger. onTouch maps each screen
 * point back through the bounds that updateMatrix computes into bitmap coordinates. It appends
 * smoothed segments both to a per-frame path and to a per-stroke MaskPath, then invalidates.
 * onDraw paints the pending segments into resultBitmap, which is the mask, and composites it with
 * sourceBitmap. imageMatrix, bounds, scale, scaleDelta and translate are shared between the two,
 * and nothing is drawn until sourceBitmap is set, which setImageBitmap does while also seeding the
 * mask.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;

import java.util.ArrayList;
import java.util.Iterator;

import com.syneno.blend.effect.pics.cutout.R;

import app.cutout.listeners.SplashCallbackAdapter;

import com.syneno.blend.effect.pics.cutouterapp.utils.IgnoreRecycleImageView;

import app.cutout.ui.ScreenUtil;

import splash.HideAnimationListener;
import cache.MaskPath;
import splash.ShowAnimationListener;

/**
 * Keeps the mask in resultBitmap, a bitmap the size of sourceBitmap whose opaque pixels mark what
 * is kept, and keeps each stroke as a MaskPath so the mask can be rebuilt from them.
 */
public class SplashView extends IgnoreRecycleImageView implements View.OnTouchListener
{
    /**
     * Maps sourceBitmap and resultBitmap pixels to view pixels; it is only a scale about the view
     * centre plus translate, rebuilt by updateMatrix.
     */
    public Matrix imageMatrix;
    /**
     * Used both for mask strokes and for the DST_IN composites, so its xfermode, width and mask
     * filter change between draws and each user sets what it needs first.
     */
    public Paint brushPaint;
    /**
     * Draws the disc bitmap with DST_IN so the magnifier keeps only the pixels inside the disc.
     */
    public Paint circlePaint;
    public Paint cursorPaint;
    public Paint borderPaint;
    /**
     * Tints the mask for display over the photo; see the colour matrix set in initPaints.
     */
    public Paint maskPaint;
    public Bitmap sourceBitmap;
    /**
     * The mask, at sourceBitmap's size; resultCanvas draws into it.
     */
    public Bitmap resultBitmap;
    public Canvas resultCanvas;
    /**
     * Starting mask, drawn into resultBitmap whenever it is created or reset.
     */
    public Bitmap backgroundBitmap;
    /**
     * Magnifier target from setPreviewCanvas; its width sets the magnifier size, and no preview is
     * drawn while it is null.
     */
    public Canvas previewCanvas = null;
    public Bitmap previewCircleBitmap = null;
    /**
     * Strokes in the order they were started; onTouch appends each new one, a full redraw replays
     * them all, and the last one feeds the magnifier when no stroke is live.
     */
    public ArrayList<MaskPath> strokes = new ArrayList<MaskPath>();
    /**
     * Holds at most the latest stroke: onTouch removes the oldest entry once the list reaches
     * maxHistory.
     */
    public ArrayList<MaskPath> strokeHistory = new ArrayList<MaskPath>();
    /**
     * Emptied whenever a new stroke starts.
     */
    public ArrayList<MaskPath> discardedStrokes = new ArrayList<MaskPath>();
    public boolean redrawAll = false;

    public int maxHistory = 2;
    /**
     * The stroke being drawn, or null between strokes; ACTION_UP clears it so the next qualifying
     * move starts a new one.
     */
    public MaskPath currentStroke = null;
    /**
     * Holds only the segments added since the last onDraw; onDraw paints it onto the mask, resets
     * it and moves it to lastPoint so the next segment joins on.
     */
    public MaskPath currentPath = new MaskPath();
    /**
     * Brush width in screen pixels; it is divided by baseScale when a stroke starts.
     */
    public int strokeWidth = 30;
    /**
     * 1 for a hard edge and 2 for a blurred edge; it also tracks which mask filter brushPaint
     * carries, see setPaintEdgeStyle.
     */
    public int edgeStyle = 1;
    public Bitmap cursorBitmap;
    /**
     * 1 after a finger goes down, 2 while a stroke is drawn, 3 once fingers lift, and 0 after the
     * first magnifier frame that follows a down; the magnifier is drawn only in states 1 and 2.
     */
    public int touchState = 3;
    /**
     * 1 makes onDraw replay strokeHistory and 2 ends a redrawAll replay; each mask pass in onDraw
     * sets it back to 0.
     */
    public int pendingAction = 0;
    /**
     * 1 adds to the mask and 2 erases; copied into each new stroke.
     */
    public int brushMode = 1;
    public float downX, downY;
    /**
     * Pinch zoom gathered since it was last folded into scale; the effective zoom is scale plus
     * scaleDelta.
     */
    public float scaleDelta;
    public float lastSpacing;
    public boolean scaling;
    public PointF lastTouch = new PointF();
    public PointF midPoint = new PointF();
    public PointF lastPoint = new PointF();
    public float scale = 1;
    /**
     * Offset last given to setDefaultTranslate; translate starts from it and then moves with
     * panning.
     */
    public float[] defaultTranslate =
            {0, 0};
    public float[] translate =
            {0, 0};
    /**
     * The view's corners after imageMatrix, as left, top, right and bottom on screen; they stay
     * all zero until updateMatrix first runs.
     */
    public float[] bounds = new float[4];
    /**
     * The effective zoom that updateMatrix last applied.
     */
    public float baseScale = 1;
    /**
     * Starts true so the first onDraw computes the matrix; onDraw clears it.
     */
    public boolean needsMatrixUpdate = true;
    /**
     * Pointer count seen on the last handled event, so a move with a different count can be
     * detected.
     */
    public int pointerCountPrev = 0;
    /**
     * While true, one finger pans the photo instead of painting, and onDraw leaves the mask as it
     * is.
     */
    public boolean moveMode = false;
    /**
     * Shows the bare mask on black instead of tinting it over the photo.
     */
    public boolean blackAndWhiteMode = false;
    public boolean addMode = true;
    /**
     * While true, onDraw shows only the cut-out photo and touches do not paint.
     */
    public boolean showingResult = false;
    public boolean drawEnabled = true;
    /**
     * Makes the undo control get selected only on the first stroke.
     */
    public boolean listenerNotified = false;
    /**
     * When set, the next stroke start clears it and deselects the redo control.
     */
    public boolean strokeCommitted = false;
    /**
     * Set once the user draws, pans or zooms; nothing in this view clears it.
     */
    public boolean modified = false;
    public boolean matrixChanged = false;
    /**
     * Replaced in initPaints by the platform's scaled touch slop; a move must pass it, measured in
     * screen pixels from the down point, before a stroke starts.
     */
    public float touchSlop = 3;
    /**
     * Set when a second finger touches and cleared only on ACTION_UP, so no painting happens until
     * all fingers have lifted.
     */
    public boolean multiTouched = false;
    public ColorSplashImageViewOnTouchListener touchListener;
    public ControlStateListener controlStateListener;
    public Context mContext;

    public SplashView(Context context) {
        super(context);
        // The context is stored before initPaints, which reads resources and view configuration
        // from it.
        mContext=context;
        initPaints();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        initPaints();
    }

    /**
     * Replaces the canvas contents with backgroundBitmap at the origin; without a usable
     * background it neither clears nor draws.
     */
    public final void drawBackground(Canvas canvas) {
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            canvas.drawColor(0, Mode.CLEAR);
            canvas.drawBitmap(this.backgroundBitmap, 0, 0, null);
        }
    }

    /**
     * Builds every paint and the cursor image, and sets the view up for matrix scaling and for
     * handling its own touches; it runs once from each constructor.
     */
    public final void initPaints() {
        // Brush Paint（画笔）
        brushPaint = new Paint();
        // White at full alpha: mask pixels painted with it show white in black-and-white mode and
        // keep the photo's pixels in the DST_IN composites.
        brushPaint.setColor(Color.WHITE);
        brushPaint.setStrokeWidth(strokeWidth);
        brushPaint.setAlpha(255);
        brushPaint.setAntiAlias(true);
        brushPaint.setDither(true);
        brushPaint.setStyle(Style.STROKE);
        // Round joins and caps give each stroke rounded ends and bends.
        brushPaint.setStrokeJoin(Join.ROUND);
        brushPaint.setStrokeCap(Cap.ROUND);

        // Circle paint（预览圆画笔）
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setStyle(Style.FILL);
        circlePaint.setStrokeWidth(1);
        circlePaint.setColor(Color.WHITE);
        // DST_IN keeps what is already on the preview canvas only where this paint's source is
        // opaque.
        circlePaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));

        // Cursor Paint（预览光标）
        cursorPaint = new Paint();
        cursorPaint.setDither(true);
        cursorPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // Draws the white ring around the magnifier.
        borderPaint.setStrokeWidth(5);

        maskPaint = new Paint();
        // Each output channel depends only on the source alpha, so the mask shows as one flat
        // translucent tint at half the mask's opacity, and cleared mask pixels stay fully
        // transparent.
        ColorMatrix maskColorMatrix = new ColorMatrix(new float[]
                {
                0.000f, 0.000f, 0.000f, 0.957f, 0.000f,
                0.000f, 0.000f, 0.000f, 0.000f, 0.000f,
                0.000f, 0.000f, 0.000f, 0.690f, 0.000f,
                0.000f, 0.000f, 0.000f, 0.500f, 0.000f});
        ColorMatrixColorFilter maskColorFilter = new ColorMatrixColorFilter(maskColorMatrix);
        maskPaint.setColorFilter(maskColorFilter);
        maskPaint.setAntiAlias(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Touches go to this view's own onTouch.
        this.setOnTouchListener(this);
        // The matrix scale type lets the image be placed by a matrix; the drawing here also passes
        // imageMatrix explicitly.
        this.setScaleType(ScaleType.MATRIX);

        Resources res = this.mContext.getResources();
        cursorBitmap = BitmapFactory.decodeResource(res, R.mipmap.circle_cut);

        // Kept in this field and rewritten in place by updateMatrix.
        imageMatrix = getImageMatrix();
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    /**
     * Skips null or already recycled bitmaps, so it can be called on any bitmap field.
     */
    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Applies the zoom scale plus scaleDelta, clamped to 0.5 through 10, about the view centre,
     * then adds translate, and records the mapped view corners in bounds for onTouch.
     */
    public final void updateMatrix() {
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = getWidth();
        bounds[3] = getHeight();

        float effectiveScale = scale + scaleDelta;

        // With scale 1 and scaleDelta -0.7 the sum 0.3 is clamped: scale becomes 0.5 and
        // scaleDelta 0, so later folds start from the limit and not from below it.
        if (effectiveScale < 0.5f) {
            scale = 0.5f;
            effectiveScale = 0.5f;
            scaleDelta = 0;
        }

        // With scale 9 and scaleDelta 2 the sum 11 is clamped the same way, to 10.
        if (effectiveScale > 10) {
            scale = 10;
            effectiveScale = 10;
            scaleDelta = 0;
        }

        // Scaling about the centre keeps the middle of the view fixed; translate is added
        // afterwards in screen pixels, so panning is not scaled.
        imageMatrix.setScale(effectiveScale, effectiveScale, bounds[2] / 2, bounds[3] / 2);
        imageMatrix.postTranslate(translate[0], translate[1]);
        // bounds held the unmapped view rectangle and now holds where it lands on screen: with
        // width 1000, zoom 2 and no translate, x runs from -500 to 1500.
        imageMatrix.mapPoints(bounds);
        baseScale = effectiveScale;
    }

    /**
     * Distance between the first two pointers; it needs at least two, and the pinch code checks
     * the count before calling it.
     */
    public final float spacing(MotionEvent event) {
        float x = (event.getX(0) - event.getX(1));
        float y = (event.getY(0) - event.getY(1));
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * In edit mode it paints pending strokes into resultBitmap, composites the mask with the
     * photo, then renders the magnifier. Any exception or error is printed and ends the frame.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // super.onDraw is guarded on its own, so a failure there still lets the mask layers draw.
        try {
            super.onDraw(canvas);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            if (!this.drawEnabled) {
                return;
            } else if (this.showingResult) {
                if (this.needsMatrixUpdate) {
                    this.needsMatrixUpdate = false;
                    this.updateMatrix();
                }

                int saved;
                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                    // Recreated if it is missing and seeded with backgroundBitmap, so the
                    // composite always has a mask to read.
                    if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
                        this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Config.ARGB_8888);
                        this.resultCanvas = new Canvas(this.resultBitmap);
                        this.drawBackground(this.resultCanvas);
                    }

                    if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
                        return;
                    }

                    // 用结果位图作为蒙版裁剪原图
                    saved = canvas.saveLayer(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                    // The offscreen layer makes DST_IN cut only the photo just drawn into it and
                    // not what the view already holds beneath; restoreToCount then blends the
                    // layer back.
                    canvas.drawBitmap(this.sourceBitmap, this.imageMatrix, this.brushPaint);
                    // DST_IN keeps the photo where the mask is opaque, scaled by the mask alpha;
                    // the xfermode is cleared afterwards because brushPaint is also the stroke
                    // paint.
                    this.brushPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
                    canvas.drawBitmap(this.resultBitmap, this.imageMatrix, this.brushPaint);
                    this.brushPaint.setXfermode(null);

                    canvas.restoreToCount(saved);

                    return;
                } else {
                    return;
                }
            } else {
                // Black shows behind the white mask in black-and-white mode.
                if (this.blackAndWhiteMode) {
                    // 黑白模式：黑色背景
                    canvas.drawColor(Color.BLACK);
                } else {
                    // 透明背景
                    canvas.drawColor(Color.TRANSPARENT);
                }

                if (this.needsMatrixUpdate) {
                    this.needsMatrixUpdate = false;
                    this.updateMatrix();
                }

                if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                    if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
                        this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Config.ARGB_8888);
                        this.resultCanvas = new Canvas(this.resultBitmap);
                        this.drawBackground(this.resultCanvas);
                    }

                    if (this.resultBitmap == null || this.resultBitmap.isRecycled()) {
                        return;
                    }

                    /*-------------将添加/擦除的路径绘制到结果位图上-------------*/
                    if (!this.scaling && !this.moveMode) {
                        // Each stroke drawn below switches the edge style through
                        // setPaintEdgeStyle, which also changes edgeStyle; the saved value is put
                        // back at the end so new strokes keep the user's choice.
                        int originalStrokeStyle = this.edgeStyle;

                        // 重绘全部路径
                        if (this.redrawAll) {
                            // 恢复初始蒙版
                            this.drawBackground(this.resultCanvas);

                            // Rebuilds the whole mask: it resets to the background, then draws
                            // every non-empty stroke in order, so a later erase clears an earlier
                            // add.
                            Iterator<MaskPath> strokeIterator = this.strokes.iterator();

                            while (strokeIterator.hasNext()) {
                                MaskPath stroke = strokeIterator.next();
                                if (stroke == null || stroke.isEmpty()) {
                                    continue;
                                }

                                int edge = stroke.getEdgeStyle();
                                this.setPaintEdgeStyle(edge);

                                // Blurred strokes are drawn 5 narrower, never under 1: width 30
                                // becomes 25 and width 4 becomes 1.
                                if (edge == 2) {
                                    float width = stroke.getStrokeWidth() - 5.0F;
                                    if (width < 1.0F) {
                                        width = 1.0F;
                                    }

                                    this.brushPaint.setStrokeWidth(width);
                                } else {
                                    this.brushPaint.setStrokeWidth(stroke.getStrokeWidth());
                                }

                                // Mode 1 paints opaque white; any other mode clears mask pixels
                                // along the path.
                                if (stroke.getBrushMode() == 1) {
                                    // 添加模式
                                    this.brushPaint.setXfermode(null);
                                } else {
                                    // 擦除模式
                                    this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                }

                                this.resultCanvas.drawPath(stroke, this.brushPaint);
                            }

                            // Puts back the xfermode for the current add or erase setting, since
                            // the replay left the last stroke's on the paint.
                            if (this.addMode) {
                                this.brushPaint.setXfermode(null);
                            } else {
                                this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }

                            // redrawAll stays set, and the full replay repeats on each frame,
                            // until a frame sees pendingAction 2.
                            if (this.pendingAction == 2) {
                                this.redrawAll = false;
                            }
                        } else if (this.pendingAction == 1) {
                            // 绘制最近的路径
                            Iterator<MaskPath> historyIterator = this.strokeHistory.iterator();
                            // Draws the strokes in strokeHistory onto the mask without resetting
                            // it first; with maxHistory at 2 that is only the latest stroke.
                            while (historyIterator.hasNext()) {
                                MaskPath stroke = historyIterator.next();
                                if (stroke != null) {
                                    if (stroke.isEmpty()) {
                                        continue;
                                    }

                                    int edge = stroke.getEdgeStyle();
                                    this.setPaintEdgeStyle(edge);
                                    if (edge == 2) {
                                        float width = stroke.getStrokeWidth() - 5.0F;
                                        if (width < 1.0F) {
                                            width = 1.0F;
                                        }

                                        this.brushPaint.setStrokeWidth(width);
                                    } else {
                                        this.brushPaint.setStrokeWidth(stroke.getStrokeWidth());
                                    }

                                    if (stroke.getBrushMode() == 1) {
                                        this.brushPaint.setXfermode(null);
                                    } else {
                                        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    }

                                    this.resultCanvas.drawPath(stroke, this.brushPaint);
                                }
                            }

                            if (this.addMode) {
                                this.brushPaint.setXfermode(null);
                            } else {
                                this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                        } else if (this.currentPath != null && !this.currentPath.isEmpty()) {
                            // The live stroke's edge style and width are applied but not its brush
                            // mode; the xfermode already on brushPaint from setAddMode decides
                            // whether it adds or erases.
                            if (this.currentStroke != null && !this.currentStroke.isEmpty()) {
                                int edge = this.currentStroke.getEdgeStyle();
                                this.setPaintEdgeStyle(edge);
                                if (edge == 2) {
                                    float width = this.currentStroke.getStrokeWidth() - 5.0F;
                                    if (width < 1.0F) {
                                        width = 1.0F;
                                    }

                                    this.brushPaint.setStrokeWidth(width);
                                } else {
                                    this.brushPaint.setStrokeWidth(this.currentStroke.getStrokeWidth());
                                }

                                // Only the segments since the last frame are drawn; currentPath
                                // then restarts at lastPoint, so each frame adds one short piece
                                // and no piece is drawn twice.
                                this.resultCanvas.drawPath(this.currentPath, this.brushPaint);
                                this.currentPath.reset();
                                this.currentPath.moveTo(this.lastPoint.x, this.lastPoint.y);

                            }
                        }

                        // Cleared after every mask pass, whichever branch ran.
                        this.pendingAction = 0;
                        // 画笔恢复原状
                        this.setPaintEdgeStyle(originalStrokeStyle);
                    }

                    // In black-and-white mode the mask alone shows, white on black; otherwise the
                    // photo is drawn and the mask is laid over it in maskPaint's tint.
                    if (this.blackAndWhiteMode) {
                        canvas.drawBitmap(this.resultBitmap, this.imageMatrix, null);
                    } else {
                        // 原图
                        canvas.drawBitmap(this.sourceBitmap, this.imageMatrix, null);
                        /*滤镜部分会影响最终效果 maskPaint*/
                        canvas.drawBitmap(this.resultBitmap, this.imageMatrix, this.maskPaint);
                    }

                    // The magnifier is drawn only while a finger is down or painting, and only
                    // once setPreviewCanvas has supplied a canvas.
                    if (this.touchListener != null && (this.touchState == 1 || this.touchState == 2) && this.previewCanvas != null) {
                        // 没有当前路径时使用最后一条路径
                        MaskPath previewStroke = this.currentStroke;
                        // With no live stroke the last stroke's width sets the zoom; with no
                        // strokes at all the frame ends here.
                        if (previewStroke == null || previewStroke.isEmpty()) {
                            if (this.strokes.size() <= 0) {
                                return;
                            }
                            previewStroke = this.strokes.get(this.strokes.size() - 1);
                        }

                        // ------------------------------------------------ 放大镜预览 ------------------------------------------------ //
                        float previewSize = this.previewCanvas.getWidth();
                        // The zoom follows the stroke width: with a 300 px preview and width 15
                        // the source square is 45 px, magnified to 300.
                        float zoomRatio = previewStroke.getStrokeWidth() / 100.0F;
                        int zoomSize = (int) (previewSize * zoomRatio);
                        int cursorSize = 100;
                        // A square wider than the photo is clamped to its width and the cursor
                        // grows by the same ratio, so zoomSize 600 on a photo 400 wide gives
                        // zoomSize 400 and cursorSize 150. The height is checked only when the
                        // width did not clamp.
                        if (zoomSize > this.sourceBitmap.getWidth()) {
                            cursorSize = zoomSize * 100 / this.sourceBitmap.getWidth();
                            zoomSize = this.sourceBitmap.getWidth();
                        } else if (zoomSize > this.sourceBitmap.getHeight()) {
                            cursorSize = zoomSize * 100 / this.sourceBitmap.getHeight();
                            zoomSize = this.sourceBitmap.getHeight();
                        }

                        // Black wipes the previous preview frame.
                        this.previewCanvas.drawColor(Color.BLACK);
                        /*这个矩形，就是图片中矩形框选中的内容*/
                        Rect srcRect = new Rect((int) (this.lastPoint.x - (float) zoomSize / 2.0F), (int) (this.lastPoint.y - (float) zoomSize / 2.0F), (int) (this.lastPoint.x + (float) zoomSize / 2.0F), (int) (this.lastPoint.y + (float) zoomSize / 2.0F));
                        /*这个矩形，就是绘制显示bitmap资源的矩形块*/
                        Rect dstRect = new Rect(0, 0, this.previewCanvas.getWidth(), this.previewCanvas.getHeight());
                        // The square centred on lastPoint, in bitmap coordinates, is stretched
                        // over the whole preview, photo first and tinted mask on top, as in the
                        // main view.
                        this.previewCanvas.drawBitmap(this.sourceBitmap, srcRect, dstRect, null);
                        this.previewCanvas.drawBitmap(this.resultBitmap, srcRect, dstRect, this.maskPaint);
                        // The cursor image is drawn centred, cursorSize pixels across.
                        if (this.cursorBitmap != null && !this.cursorBitmap.isRecycled()) {
                            this.previewCanvas.drawBitmap(this.cursorBitmap, new Rect(0, 0, this.cursorBitmap.getWidth(), this.cursorBitmap.getHeight())
                                    , new Rect((int) ((previewSize - cursorSize) / 2.0F), (int) ((previewSize - cursorSize) / 2.0F), (int) ((float) cursorSize + (previewSize - cursorSize) / 2.0F)
                                    , (int) ((float) cursorSize + (previewSize - cursorSize) / 2.0F)), this.cursorPaint);
                        }

                        // 需要时重新创建圆形蒙版
                        if (this.previewCircleBitmap == null || this.previewCircleBitmap.isRecycled() || this.cursorBitmap.getWidth() != (int) previewSize) {
                            // Rebuilt when missing or recycled, or when cursorBitmap's width
                            // differs from the preview size, as an opaque white disc of radius
                            // half the preview less 1 on a clear square.
                            this.recycleBitmap(this.previewCircleBitmap);
                            this.previewCircleBitmap = Bitmap.createBitmap((int) previewSize, (int) previewSize, Config.ARGB_4444);
                            Canvas circleCanvas = new Canvas(this.previewCircleBitmap);
                            circleCanvas.drawColor(0, Mode.CLEAR);
                            Paint fillPaint = new Paint();
                            fillPaint.setStyle(Style.FILL);
                            fillPaint.setColor(Color.WHITE);
                            circleCanvas.drawCircle(previewSize / 2.0F, previewSize / 2.0F, previewSize / 2.0F - 1.0F, fillPaint);
                        }

                        //使用 canvas 在预览界面画出一个圆形
                        this.previewCanvas.drawBitmap(this.previewCircleBitmap, 0.0F, 0.0F, this.circlePaint);
                        // DST_IN with the disc has already cut the preview to a circle; the ring
                        // is then drawn 3 px inside its edge.
                        this.previewCanvas.drawCircle(previewSize / 2.0F, previewSize / 2.0F, previewSize / 2.0F - 3.0F, this.borderPaint);

                        // State 1 becomes 0 after one preview frame, so a tap without movement
                        // shows the magnifier once; moving sets state 2, which keeps it updating.
                        if (this.touchState == 1) {
                            this.touchState = 0;
                        }
                    }
                } else {
                    return;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Consumes every event. A single finger paints unless moveMode or result mode is on; a second
     * finger switches to pinch zoom with two-finger panning.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // Maps the touch back through imageMatrix into bitmap coordinates using bounds: with width
        // 1000, zoom 2 and no translate, bounds span -500 to 1500, so a touch at 700 maps to
        // (700+500)/2000*1000 = 600.
        float x = (event.getX() - this.bounds[0]) / (this.bounds[2] - this.bounds[0]) * (float) this.getWidth();
        float y = (event.getY() - this.bounds[1]) / (this.bounds[3] - this.bounds[1]) * (float) this.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按下
                this.downX = event.getX();
                this.downY = event.getY();
                this.scale += this.scaleDelta;
                this.touchState = 1;
                this.scaling = false;
                this.lastTouch.set(event.getX(), event.getY());
                this.lastPoint.set(x, y);
                this.scaleDelta = 0;
                this.pointerCountPrev = 1;
                this.updateMatrix();
                break;
            case MotionEvent.ACTION_UP:
                // 记录上次的手指位置
                this.currentStroke = null;
                this.multiTouched = false;
                this.touchState = 3;
                this.lastTouch.set(event.getX(), event.getY());
                // touchListener is cast to SplashContainerView.PreviewTouchListener, so only that
                // type works here; pointerGone is called when a finger lifts.
                if (this.touchListener != null) {
                    ((SplashContainerView.PreviewTouchListener) this.touchListener).pointerGone();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount < 1) {
                    break;
                }
                // Folds the delta into scale and zeroes lastSpacing, so the first two-finger move
                // sets a new baseline instead of zooming.
                this.multiTouched = true;
                this.scaling = true;
                this.scale += this.scaleDelta;
                this.lastSpacing = 0;
                this.midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                this.scaleDelta = 0;
                this.pointerCountPrev = pointerCount;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Stops the pinch but leaves multiTouched set, so the remaining finger cannot
                // paint.
                this.scaling = false;
                if (this.touchListener != null) {
                    ((SplashContainerView.PreviewTouchListener) this.touchListener).pointerGone();
                }
                this.touchState = 3;
                break;
            case MotionEvent.ACTION_MOVE:
                // 手指数量变了之后
                if (this.pointerCountPrev != pointerCount) {
                    // A move whose pointer count differs from the last recorded one is only
                    // recorded and consumed, so the first move after a finger lifts neither pans
                    // nor draws.
                    this.pointerCountPrev = pointerCount;
                    return true;
                }

                // 双指滑动
                if (this.scaling) {
                    // The magnifier is dismissed as soon as a pinch moves.
                    if (this.touchListener != null) {
                        ((SplashContainerView.PreviewTouchListener) this.touchListener).pointerGone();
                    }

                    if (pointerCount <= 1) {
                        break;
                    }
                    // On the first move of a pinch the spacing and touch point become the
                    // baseline, so this move adds nothing to zoom or pan.
                    if (this.lastSpacing == 0) {
                        this.lastSpacing = this.spacing(event);
                        this.lastTouch.set(event.getX(), event.getY());
                    }

                    // 双指缩放
                    float newSpacing = this.spacing(event);
                    // Pinch zoom is additive, not multiplicative. Spacing going from 200 to 220
                    // adds 0.1 to scaleDelta whatever the current scale is. The delta is only
                    // folded into scale when a first or second finger next goes down, or by the
                    // clamp in updateMatrix.
                    this.scaleDelta += newSpacing / this.lastSpacing - 1.0F;
                    this.lastSpacing = newSpacing;
                    // 双指移动
                    this.translate[0] += event.getX() - this.lastTouch.x;
                    // Two-finger panning follows the first pointer only, in screen pixels.
                    this.translate[1] += event.getY() - this.lastTouch.y;
                    this.lastTouch.set(event.getX(), event.getY());
                    // 更新矩阵
                    this.updateMatrix();
                    if (!this.modified) {
                        this.modified = true;
                    }

                    if (!this.matrixChanged) {
                        this.matrixChanged = true;
                    }
                    // 重绘
                    this.invalidate();
                }
                // 移动图片
                else if (this.moveMode) {
                    // One-finger panning moves translate by the finger's screen movement and
                    // leaves the mask untouched.
                    float dx = event.getX() - this.lastTouch.x;
                    float dy = event.getY() - this.lastTouch.y;
                    this.translate[0] += dx;
                    this.translate[1] += dy;
                    this.lastTouch.set(event.getX(), event.getY());
                    this.updateMatrix();
                    if (!this.modified) {
                        this.modified = true;
                    }

                    if (!this.matrixChanged) {
                        this.matrixChanged = true;
                    }
                    // 重绘
                    this.invalidate();
                } else {
                    // 添加抠图范围（每次移动超过 3 像素 就能触发刷新界面，绘图）
                    float touchX = event.getX();
                    float touchY = event.getY();

                    // Painting needs the finger to be past touchSlop from where it went down, no
                    // second finger since the last full lift, and result mode off.
                    if ((Math.abs(touchX - this.downX) > this.touchSlop || Math.abs(touchY - this.downY) > this.touchSlop) && !this.multiTouched && !this.showingResult) {
                        if (this.currentStroke == null) {
                            // 新建路径
                            this.currentStroke = new MaskPath();
                            // A new stroke copies the brush mode and edge style and stores its
                            // width in bitmap pixels: strokeWidth 30 at zoom 2 gives 15, which
                            // shows 30 px wide on screen.
                            this.currentStroke.reset();
                            this.discardedStrokes.clear();
                            this.currentStroke.brushMode = this.brushMode;
                            this.currentStroke.edgeStyle = this.edgeStyle;
                            this.currentStroke.strokeWidth = (float) this.strokeWidth / this.baseScale;
                            // The new stroke goes into both lists; strokes keeps every stroke and
                            // strokeHistory is trimmed right after.
                            this.strokeHistory.add(this.currentStroke);
                            this.strokes.add(this.currentStroke);

                            // Removing at size 2 leaves only the stroke just added.
                            if (this.strokeHistory.size() >= this.maxHistory) {
                                this.strokeHistory.remove(0);
                            }

                            // 设置当前path（本次 path）
                            this.currentPath.reset();
                            // Both paths start at the point mapped on this move, not at the down
                            // point, so the stretch inside the slop is not drawn.
                            this.currentPath.moveTo(x, y);
                            this.currentStroke.moveTo(x, y);


                            if (this.strokeCommitted) {
                                this.strokeCommitted = false;
                                if (this.controlStateListener != null) {
                                    ((SplashCallbackAdapter) this.controlStateListener).setRedoViewSelected(false);
                                }
                            }

                            if (!this.modified) {
                                this.modified = true;
                            }
                            // The undo control is selected only once, since listenerNotified is
                            // never cleared here.
                            if (!this.listenerNotified) {
                                this.listenerNotified = true;
                                if (this.controlStateListener != null) {
                                    ((SplashCallbackAdapter) this.controlStateListener).setUndoViewSelected(true);
                                }
                            }

                            this.updateMatrix();
                        }

                        // Segments are added only once the mapped point moves 3 units in x or y;
                        // the units are bitmap pixels, so at zoom 2 that takes 6 screen pixels.
                        boolean disX = Math.abs(this.lastPoint.x - x) >= 3.0F;
                        boolean disY = Math.abs(this.lastPoint.y - y) >= 3.0F;
                        // 更新预览位置
                        if (disX || disY) {
                            // Moves the on-screen magnifier frame with the finger unless the
                            // container's SplashView is in result mode.
                            if (this.touchListener != null) {
                                PointF point = new PointF(event.getX(), event.getY());
                                SplashContainerView container = ((SplashContainerView.PreviewTouchListener) this.touchListener).container;
                                SplashView splashView = container.splashView;
                                if (splashView == null || !splashView.showingResult) {
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.pointerView.getLayoutParams();
                                    // 居中时先重置预览布局
                                    if (layoutParams != null && layoutParams.gravity == Gravity.CENTER) {
                                        container.resetPreviewLayout();
                                    }
                                    // pointerView's margins put its top-left half a container
                                    // stroke width up and left of the finger, which centres it
                                    // there.
                                    float half = container.strokeWidth / 2.0F;
                                    layoutParams.leftMargin = (int) (point.x - half);
                                    layoutParams.topMargin = (int) (point.y - half);
                                    // The first move with touchEnabled set shows the preview and
                                    // pointer views and clears the flag.
                                    if (container.touchEnabled) {
                                        container.touchEnabled = false;
                                        container.previewImageView.setVisibility(View.VISIBLE);
                                        container.pointerView.setVisibility(View.VISIBLE);
                                    }
                                    // Margin is 100 dp plus 50 px. The magnifier slides back to
                                    // its top-left home when the finger nears the bottom-left,
                                    // and down out of the way when the finger reaches the
                                    // top-left. animating keeps each animation from restarting on
                                    // every move.
                                    int margin = ScreenUtil.dip2px(container.context, 100.0F) + 50;
                                    float previewLeft = point.x - half;
                                    // 预览靠近左下角或左上角时移动预览区域
                                    if (previewLeft <= margin && point.y + half >= container.containerHeight - margin) {
                                        if (!container.animating) {
                                            container.animating = true;
                                            if (container.splashView != null) {
                                                // distance is the container height less 100 dp; the
                                                // show animation slides the preview up from that far
                                                // below into place, and the hide animation slides it
                                                // back down.
                                                int distance = container.containerHeight - ScreenUtil.dip2px(container.context, 100.0F);
                                                Animation animation = new TranslateAnimation(0.0F, 0.0F, distance, 0.0F);
                                                animation.setDuration(500L);
                                                animation.setFillAfter(true);
                                                animation.setAnimationListener(new ShowAnimationListener(container));
                                                container.previewImageView.startAnimation(animation);
                                            }
                                        }
                                    } else if (previewLeft <= margin && point.y - half <= margin && container.animating) {
                                        container.animating = false;
                                        if (container.splashView != null) {
                                            int distance = container.containerHeight - ScreenUtil.dip2px(container.context, 100.0F);
                                            Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, distance);
                                            animation.setDuration(500L);
                                            animation.setFillAfter(true);
                                            animation.setAnimationListener(new HideAnimationListener(container));
                                            container.previewImageView.startAnimation(animation);
                                        }
                                    }
                                    container.pointerView.setLayoutParams(layoutParams);
                                }
                            }

                            // The quad uses the midpoint as control and the new point as end,
                            // which smooths the stroke.
                            float midY = (this.lastPoint.y + y) / 2.0F;
                            float midX = (this.lastPoint.x + x) / 2.0F;

                            /* 历史path、当前path来管理 抠图范围 */
                            this.currentPath.quadTo(midX, midY, x, y);
                            // The same segment goes into currentPath for the next frame's
                            // incremental draw and into currentStroke, which keeps the whole
                            // stroke for replay.
                            this.currentStroke.quadTo(midX, midY, x, y);
                            // State 2 keeps the magnifier updating on every frame.
                            this.touchState = 2;
                            this.lastTouch.set(event.getX(), event.getY());
                            this.lastPoint.set(x, y);
                            this.invalidate();
                        }

                        // 更新当前路径的边界
                        if (x < this.currentPath.left && x >= 0.0F) {
                            this.currentPath.left = x;
                        } else if (x > this.currentPath.right) {
                            this.currentPath.right = x;
                        }

                        if (y < this.currentPath.top && y >= 0.0F) {
                            this.currentPath.top = y;
                        } else if (y > this.currentPath.bottom) {
                            this.currentPath.bottom = y;
                        }
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Returns the live mask bitmap itself, which later drawing keeps changing.
     */
    public Bitmap getResultBitmap() {
        return this.resultBitmap;
    }

    /**
     * Cuts out the foreground at full photo resolution: the photo masked by resultBitmap with
     * DST_IN inside a layer, as in result mode but with no view matrix. Both bitmaps must be set,
     * since neither is checked, and the returned bitmap is new on each call.
     */
    public Bitmap getForeResultBitmap() {
        Bitmap result = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int saved = canvas.saveLayer(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // brushPaint's xfermode is reset before and after because the same paint also drives
        // stroke drawing.
        this.brushPaint.setXfermode(null);
        canvas.drawBitmap(this.sourceBitmap, new Matrix(), this.brushPaint);
        this.brushPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawBitmap(this.resultBitmap, new Matrix(), this.brushPaint);
        this.brushPaint.setXfermode(null);
        canvas.restoreToCount(saved);
        return result;
    }

    public void setColorSplashImageViewOnTouchListener(SplashView.ColorSplashImageViewOnTouchListener touchListener) {
        // Stored for the magnifier and for pointerGone calls; onTouch casts it to
        // SplashContainerView.PreviewTouchListener.
        this.touchListener = touchListener;
    }

    public void setControlStateListener(SplashView.ControlStateListener controlStateListener) {
        // Stored for the undo and redo callbacks; onTouch casts it to SplashCallbackAdapter.
        this.controlStateListener = controlStateListener;
    }

    /**
     * Switches between adding and erasing: it sets brushMode for new strokes and brushPaint's
     * xfermode for the incremental draw, and turns off result and move mode.
     */
    public void setAddMode(boolean mode) {
        this.addMode = mode;
        this.showingResult = false;
        this.moveMode = false; // 执行添加 或者 移除操作，清除移动编辑图像
        if (this.addMode) {
            this.brushMode = 1;
            this.brushPaint.setXfermode(null);
        } else {
            this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.brushMode = 2;
        }
        this.invalidate();
    }

    /**
     * Also leaves result mode; onDraw then shows the mask on black or tinted over the photo.
     */
    public void setBlackAndWhiteMode(boolean mode) {
        this.blackAndWhiteMode = mode;
        this.showingResult = false;
        this.invalidate();
    }

    /**
     * Sets the base zoom and drops any pinch delta; updateMatrix still clamps it to 0.5 through
     * 10.
     */
    public void setDefaultScale(float scale) {
        this.scaleDelta = 0;
        this.scale = scale;
        this.updateMatrix();
        this.invalidate();
    }

    /**
     * Sets both the remembered default and the live offset, then recomputes the matrix without
     * invalidating.
     */
    public void setDefaultTranslate(float x, float y) {
        this.defaultTranslate[0] = x;
        this.defaultTranslate[1] = y;
        this.translate[0] = x;
        this.translate[1] = y;
        this.updateMatrix();
    }

    /**
     * Takes source as the photo and marker as the starting mask, and creates a fresh resultBitmap
     * at the photo's size seeded from marker. An unusable source is stored as null and the
     * existing mask is left as it was.
     */
    public void setImageBitmap(Bitmap source, Bitmap marker) {
        this.sourceBitmap = source;
        this.backgroundBitmap = marker;
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.resultBitmap = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Config.ARGB_8888);
            this.resultCanvas = new Canvas(this.resultBitmap);
            this.drawBackground(this.resultCanvas);
        } else {
            this.sourceBitmap = null;
        }
    }

    /**
     * Toggles the cutout view; brushPaint's xfermode is reset because the result composite draws
     * with that paint.
     */
    public void setShowResultMode(boolean showingResult) {
        this.showingResult = showingResult;
        this.brushPaint.setXfermode(null);
        this.invalidate();
    }

    /**
     * Sets the width for the next stroke and also rewrites the live stroke's width.
     */
    public void setStrokeWidth(int width) {
        this.strokeWidth = width;
        if (this.currentStroke != null) {
            this.currentStroke.strokeWidth = width;
        }
    }

    /**
     * Styles 1 and 3 select a blurred edge with a 5 px blur and any other style a hard edge; it
     * sets edgeStyle and the mask filter together, without the equality check that
     * setPaintEdgeStyle makes.
     */
    public void setPaintBrushStyle(int style) {
        if (style == 1 || style == 3) {
            this.edgeStyle = 2;
            this.brushPaint.setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
        } else {
            this.edgeStyle = 1;
            this.brushPaint.setMaskFilter(null);
        }
    }

    /**
     * Keeps brushPaint's mask filter matched to edgeStyle and does nothing when the style already
     * matches, so the two must not be changed separately; a style other than 1 or 2 changes
     * edgeStyle but leaves the filter.
     */
    public void setPaintEdgeStyle(int style) {
        if (this.edgeStyle != style) {
            if (style == 1) {
                this.brushPaint.setMaskFilter(null);
            } else if (style == 2) {
                this.brushPaint.setMaskFilter(new BlurMaskFilter(5.0F, Blur.NORMAL));
            }

            this.edgeStyle = style;
        }
    }

    /**
     * Declares no methods; the view casts the stored listener to
     * SplashContainerView.PreviewTouchListener before using it.
     */
    public interface ColorSplashImageViewOnTouchListener {
    }

    // control state
    public interface ControlStateListener {
    }

    /**
     * While on, single-finger moves pan instead of painting; setAddMode turns it off.
     */
    public void setMoveMode(boolean mode) {
        this.moveMode = mode;
    }

    /**
     * The magnifier takes its size from this canvas's own width.
     */
    public void setPreviewCanvas(Canvas previewCanvas, int width) {
        this.previewCanvas = previewCanvas;
    }

}
