/*
 * Composites a cut-out subject bitmap with optional background, foreground and multiply layers,
 * which are read from files under a base directory, and picks the blend and filter steps by an
 * integer type parsed from a JSON label string. setLabels has to run first so the type and paths
 * are known. setBodyContent or setMaskBitmap then passes the subject through applyFilter, which
 * may replace contentBitmap later from a FilterApplier callback. onDraw builds the placement
 * matrix on the first draw that has content, and drawLayers paints every layer for both the screen
 * and getLayerBitmap's export. Width changes in layout rescale that matrix, and touches go to a
 * gesture handler built around this view.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import gpufilter.CurveFilter;
import gpufilter.LutFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.cutout.listeners.BodyCanvasController;
import app.cutout.ui.TouchGestureHandler;
import app.filter.FilterApplier;

import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import loader.BitmapLoader;

import gesture.GestureListener;

import effect.EffectCallback;

import filterbase.FilterBase;

public class BFWithFilterView extends View implements BodyCanvasController, View.OnLayoutChangeListener {
    /**
     * Shared by every layer draw; a transfer mode or color filter set for one step has to be
     * cleared before the next layer, or it would carry over.
     */
    public Paint paint = new Paint();
    public Bitmap contentBitmap, backBitmap, foreBitmap, multiBitmap;
    public int filterType, initPos;
    public String baseDir, acvPath, mapPath, backPath, forePath, multiPath;
    public int[] gradientColors;
    public float widthPercent, heightPercent;
    public PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
    public PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    public PorterDuffXfermode dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    /**
     * Maps content-bitmap pixels to view pixels. It stays null until onDraw first sees a usable
     * contentBitmap and is then only changed by layout rescaling and, presumably, the gesture
     * handler.
     */
    public Matrix transform;
    public RectF bodyRect;
    /**
     * Corners of bodyRect as x,y pairs in the order top-left, top-right, bottom-left,
     * bottom-right; drawLayers walks them 0→1→3→2 to outline a closed quad.
     */
    public float[] bodyCorners;
    public Bitmap userBg;
    /**
     * Built once, on the first type 1 draw, and reused afterwards.
     */
    public ColorMatrixColorFilter saturationFilter;
    public TouchGestureHandler touchHandler;

    public BFWithFilterView(Context context) {
        super(context);
        initPaint();
    }

    public BFWithFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BFWithFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        try {
            // Touch events are handed to this handler in onTouchEvent.
            touchHandler = new TouchGestureHandler(new GestureListener(this));
            //画笔
            paint.setDither(true);
            paint.setAntiAlias(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lets onLayoutChange rescale the transform when the view's width changes.
        addOnLayoutChangeListener(this);
    }

    /*
     * 解析滤镜配置JSON
     * */
    @Override
    public final void setLabels(String baseDir, String labels) {
        // Each numeric key is parsed in its own try, so a missing or non-numeric value falls back
        // to 0 without stopping the rest. If g_color is missing, getJSONArray throws into the
        // outer catch after every other field is set, and only gradientColors keeps its previous
        // value. For example, {"f_type":"2"} yields type 2, position 0, zero percents and empty
        // paths.
        try {
            this.baseDir = baseDir;
            JSONObject json = new JSONObject(labels);
            try {
                filterType = Integer.valueOf(json.getString("f_type"));
            } catch (Exception e) {
                e.printStackTrace();
                filterType = 0;
            }
            try {
                initPos = Integer.valueOf(json.getString("init_pos"));
            } catch (Exception e) {
                e.printStackTrace();
                initPos = 0;
            }
            try {
                widthPercent = Float.valueOf(json.getString("w_percent"));
            } catch (Exception e) {
                e.printStackTrace();
                widthPercent = 0;
            }
            try {
                heightPercent = Float.valueOf(json.getString("h_percent"));
            } catch (Exception e) {
                e.printStackTrace();
                heightPercent = 0;
            }
            // Missing keys become "", which the TextUtils.isEmpty checks later treat as "no such
            // layer".
            acvPath = getJsonString(json, "acvPath");
            mapPath = getJsonString(json, "mapPath");
            backPath = getJsonString(json, "backPath");
            forePath = getJsonString(json, "forePath");
            multiPath = getJsonString(json, "multiPath");
            JSONArray jsonArray = json.getJSONArray("g_color");//色值
            if (jsonArray != null && jsonArray.length() > 0) {
                gradientColors = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An unparsable entry stays 0 (fully transparent), so the gradient still has
                    // one stop per array entry.
                    int color = 0;
                    try {
                        color = Color.parseColor(jsonArray.getString(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    gradientColors[i] = color;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取图层合成后的Bitmap
     * */
    @Override
    public final Bitmap getLayerBitmap(int width) {
        try {
            // The export keeps the view's aspect ratio. For a 1080x1920 view and width 540, scale
            // is 0.5 and height is 540/0.5625 = 960. The method returns null when the view has no
            // size yet or anything throws.
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            if (viewWidth > 0 && viewHeight > 0) {
                float scale = width / (float) viewWidth;
                int height = (int) (width / (viewWidth / (float) viewHeight));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                Matrix useMatrix = new Matrix();
                // postScale after the on-screen matrix turns view coordinates into export
                // coordinates. With no transform yet, the identity matrix draws the content at its
                // own pixel size.
                if (transform != null) {
                    useMatrix.set(transform);
                    useMatrix.postScale(scale, scale);
                }
                // isSave=true lets drawLayers leave the type 8 background out of the export.
                drawLayers(canvas, useMatrix, bitmap.getWidth(), bitmap.getHeight(), true);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
     * 应用所选择的滤镜特效
     * */
    public final void applyFilter(final Bitmap BFBitmap) {
        // Stored before filtering starts, so a draw that happens before the async callback shows
        // the unfiltered subject.
        contentBitmap = BFBitmap;
        // Type 2 reads a curve file at baseDir/acvPath. If opening it fails, the base
        // GPUImageFilter instance is still handed to FilterApplier.
        if (filterType == 2 && !TextUtils.isEmpty(acvPath)) {
            String filterFilePath = baseDir + File.separator + acvPath;
            GPUImageFilter filter = new GPUImageFilter();
            try {
                CurveFilter curveFilter = new CurveFilter();
                curveFilter.setCurveInputStream(new FileInputStream(new File(filterFilePath)));
                filter = curveFilter;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The callback swaps in the filtered bitmap and redraws; which thread it runs on is
            // decided by FilterApplier.
            FilterApplier.applyFilter(BFBitmap, filter, new EffectCallback() {
                @Override
                public final void onComplete(Bitmap result) {
                    contentBitmap = result;
                    invalidate();
                }
            });
        } else if (filterType == 3 && !TextUtils.isEmpty(mapPath)) {
            // Type 3 decodes a lookup image from baseDir/mapPath; try-with-resources closes the
            // stream. If decoding returns null or anything throws, the base filter is used
            // instead.
            String mapFilePath = baseDir + File.separator + mapPath;
            GPUImageFilter filter = new GPUImageFilter();
            try (FileInputStream mapStream = new FileInputStream(new File(mapFilePath))) {
                FilterBase lutFilter = LutFilter.class.newInstance();
                Bitmap mapBitmap = BitmapFactory.decodeStream(mapStream);
                if (mapBitmap != null) {
                    lutFilter.setBitmap(mapBitmap);
                    filter = lutFilter;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            FilterApplier.applyFilter(BFBitmap, filter, new EffectCallback() {
                @Override
                public final void onComplete(Bitmap result) {
                    contentBitmap = result;
                    invalidate();
                }
            });
        } else if (filterType == 7 && gradientColors != null) {//处理人像的渐变色
            // Type 7 runs synchronously. A horizontal gradient with evenly spaced colors (null
            // positions) across the full width is drawn with SRC_IN, so it lands only where the
            // copy is opaque. The subject's silhouette takes the gradient, and transparent areas
            // stay empty.
            try {
                // 创建一个可以修改的副本Bitmap
                Bitmap result = BFBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // 创建一个画布Canvas
                Canvas canvas = new Canvas(result);
                // An offscreen layer is needed so SRC_IN composites against the copy's own pixels;
                // restoreToCount at the end merges it back into result.
                int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
                // 将源Bitmap绘制到Canvas上
                canvas.drawBitmap(result, 0, 0, paint);
                Paint mPaint = new Paint();
                // 创建一个梯度渐变的画笔
                Shader mShader = new LinearGradient(0, canvas.getHeight() / 2.0f,
                        canvas.getWidth(), canvas.getHeight() / 2.0f,
                        gradientColors, null, Shader.TileMode.CLAMP);
                mPaint.setShader(mShader);
                // 设置画笔的合成模式为原来的变化的
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // 在Canvas上绘制一个矩形
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
                canvas.restoreToCount(sc);
                // 设置结果并刷新显示
                contentBitmap = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Redraws even after an exception, which then shows the unfiltered input stored at the
            // top.
            invalidate();
        } else {
            // The remaining types change nothing here; their effects are applied while drawing in
            // drawLayers.
            invalidate();
        }
    }

    /*
     * 设置抠图结果，应用所选择的滤镜特效
     * */
    @Override
    public final void setMaskBitmap(Bitmap BFBitmap) {
        applyFilter(BFBitmap);
    }

    /*
     * 设置抠图结果，应用所选择的滤镜特效
     * */
    @Override
    public void setBodyContent(Bitmap BFBitmap, RectF bodyRect) {
        // bodyRect is in content-bitmap coordinates, so the transform maps it and the corners to
        // view space.
        this.bodyRect = bodyRect;
        if (bodyRect != null) {
            bodyCorners = new float[8];
            bodyCorners[0] = bodyRect.left;
            bodyCorners[1] = bodyRect.top;
            bodyCorners[2] = bodyRect.right;
            bodyCorners[3] = bodyRect.top;

            bodyCorners[4] = bodyRect.left;
            bodyCorners[5] = bodyRect.bottom;
            bodyCorners[6] = bodyRect.right;
            bodyCorners[7] = bodyRect.bottom;
        }
        applyFilter(BFBitmap);
    }


    /*
     * 通知清理资源
     * */
    @Override
    public final void destroy() {
        // Only the three file-loaded layers are recycled, while contentBitmap and userBg are left
        // alone. Nulling the fields makes drawLayers reload those layers from their paths on the
        // next draw.
        try {
            if (backBitmap != null && !backBitmap.isRecycled()) {
                backBitmap.recycle();
                backBitmap = null;
            }
            if (foreBitmap != null && !foreBitmap.isRecycled()) {
                foreBitmap.recycle();
                foreBitmap = null;
            }
            if (multiBitmap != null && !multiBitmap.isRecycled()) {
                multiBitmap.recycle();
                multiBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drawn only when the type is 9.
     */
    public void setUserBg(Bitmap bitmap) {
        userBg = bitmap;
        invalidate();
    }

    /**
     * Paint order is file background, then user background, then the type 5 white rim, then the
     * content (grayscale, screen or multiply variants), then the type 10 composite, then the
     * foreground. width and height size every full-frame layer, and useMatrix places only the
     * content.
     */
    public final void drawLayers(Canvas canvas, Matrix useMatrix, int width, int height, boolean isSave) {
        try {
            // Loaded lazily on first use; type 9 never loads a file background.
            if (backBitmap == null || backBitmap.isRecycled()) {
                if (!TextUtils.isEmpty(backPath) && filterType != 9) {
                    backBitmap = BitmapLoader.loadBitmap(getContext(), baseDir + File.separator + backPath);
                }
            }
            if (backBitmap != null) {
                // Type 8 shows its background on screen but leaves it out of the saved export.
                if (filterType != 8 || !isSave) {
                    canvas.drawBitmap(backBitmap, null, new RectF(0, 0, width, height), paint);
                }
            }
            if (filterType == 9) {//设置自定义背板
                if (userBg != null && !userBg.isRecycled()) {
                    canvas.drawBitmap(userBg, null, new RectF(0, 0, width, height), paint);
                }
            }
            // Type 5 fills the mapped body quad white in an offscreen bitmap, then keeps that
            // white only where the content, enlarged 1.1× about the body's mapped center, is
            // opaque. The normal content draw further down lands on top, leaving a white rim
            // clipped to the quad. With center (500,800), a content point at (600,800) moves to
            // (610,800).
            if (filterType == 5 && bodyCorners != null) {
                //底层图变换
                Bitmap contentSrcTransform = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas contentCanvas = new Canvas(contentSrcTransform);
                Matrix contentMatrix = new Matrix(useMatrix);

                float[] dst = bodyCorners.clone();
                contentMatrix.mapPoints(dst);
                Path bodyPath = new Path();
                bodyPath.moveTo(dst[0], dst[1]);
                bodyPath.lineTo(dst[2], dst[3]);
                bodyPath.lineTo(dst[6], dst[7]);
                bodyPath.lineTo(dst[4], dst[5]);
                bodyPath.lineTo(dst[0], dst[1]);

                paint.setStyle(Paint.Style.FILL);

                RectF changeRect = new RectF(bodyRect);
                contentMatrix.mapRect(changeRect);
                contentMatrix.postScale(1.1f, 1.1f, changeRect.centerX(), changeRect.centerY());

                paint.setColor(Color.WHITE);
                contentCanvas.drawPath(bodyPath, paint);

                // DST_IN keeps the white fill multiplied by the content's alpha, so the result is
                // a white silhouette rather than the content's colors.
                paint.setXfermode(dstInMode);
                contentCanvas.drawBitmap(contentBitmap, contentMatrix, paint);
                paint.setXfermode(null);

                canvas.drawBitmap(contentSrcTransform, null, new RectF(0, 0, width, height), paint);
            }
            // A zero-saturation matrix turns only the content draw gray; it is cleared after the
            // content is drawn.
            if (filterType == 1) {// 处理黑白滤镜
                if (saturationFilter == null) {
                    ColorMatrix colorMatrix = new ColorMatrix();
                    colorMatrix.setSaturation(0);
                    saturationFilter = new ColorMatrixColorFilter(colorMatrix);
                }
                paint.setColorFilter(saturationFilter);
            }
            // Screen mode blends the content with the backgrounds already drawn and is cleared
            // right after.
            if (filterType == 4) {//与背景合成 合成模式 : screen
                paint.setXfermode(screenMode);
            }
            // Type 6 draws the content normally, then multiplies the full-frame overlay over
            // everything drawn so far, backgrounds included.
            if (filterType == 6 && !TextUtils.isEmpty(multiPath)) {
                try {
                    if (multiBitmap == null || multiBitmap.isRecycled()) {
                        if (!TextUtils.isEmpty(multiPath)) {
                            multiBitmap = BitmapLoader.loadBitmap(getContext(), baseDir + File.separator + multiPath);
                        }
                    }
                    canvas.drawBitmap(contentBitmap, useMatrix, paint);
                    paint.setXfermode(multiplyMode);
                    if (multiBitmap != null) {
                        canvas.drawBitmap(multiBitmap, null, new RectF(0, 0, width, height), paint);
                    }
                    paint.setXfermode(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Type 10 draws its content only inside the foreground composite below, so with no
                // foreground file no content appears.
                if (filterType != 10) {
                    canvas.drawBitmap(contentBitmap, useMatrix, paint);
                }
            }
            if (filterType == 1) {// 处理黑白滤镜
                paint.setColorFilter(null);//恢复操作
            }
            if (filterType == 4) {//与背景合成 合成模式 : screen
                paint.setXfermode(null);//恢复状态
            }
            if ((foreBitmap == null || foreBitmap.isRecycled()) && !TextUtils.isEmpty(forePath)) {
                foreBitmap = BitmapLoader.loadBitmap(getContext(), baseDir + File.separator + forePath);
            }
            if (foreBitmap != null) {
                if (filterType == 10) {
                    // Inside an offscreen layer the foreground is the destination. DST_ATOP keeps
                    // the foreground where the content is opaque, shows content where the
                    // foreground is transparent, and clears everything outside the content. The
                    // plain foreground is then drawn over the result.
                    int count = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(foreBitmap, null,//底图
                            new RectF(0, 0, width, height), paint);
                    paint.setXfermode(dstAtopMode);
                    canvas.drawBitmap(contentBitmap, useMatrix, paint);//前景图
                    paint.setXfermode(null);
                    canvas.restoreToCount(count);
                }
                // Drawn last for every type so it sits above the content.
                canvas.drawBitmap(foreBitmap, null,
                        new RectF(0, 0, width, height), paint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //缩放平移
    @Override
    public final void onDraw(Canvas canvas) {
        // The transform is built once, on the first draw with a size and usable content. Fit scale
        // is the smaller axis ratio: view 1000x1500 and content 500x1000 give min(2, 1.5) = 1.5.
        // widthPercent wins if positive, otherwise heightPercent; a percent of 0.5 gives
        // 1.5×0.5×0.9 = 0.675.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth > 0 && viewHeight > 0) {
            if (contentBitmap != null && !contentBitmap.isRecycled() && transform == null) {
                transform = new Matrix();

                boolean isBody = false;
                int contentWidth, contentHeight;
                if (bodyRect != null && bodyRect.width() > 0 && bodyRect.height() > 0) {
                    isBody = true;
                    contentWidth = (int) (bodyRect.width());
                    contentHeight = (int) (bodyRect.height());
                } else {
                    contentWidth = contentBitmap.getWidth();
                    contentHeight = contentBitmap.getHeight();
                }
                float scale = Math.min(viewWidth / (float) contentWidth, viewHeight / (float) contentHeight);
                //设置抠图主体默认大小
                float percent = widthPercent;
                // The assignment inside the condition makes heightPercent the fallback when
                // widthPercent is not positive.
                if (percent > 0 || (percent = heightPercent) > 0) {
                    scale = scale * percent * 0.9f;
                }
                transform.postScale(scale, scale);
                //设置抠图主体默认位置
                if (initPos == 0) {
                    transform.postTranslate((viewWidth - scale * contentWidth) / 2f,
                            (viewHeight - scale * contentHeight) / 2f);
                } else if (initPos == 1) {
                    transform.postTranslate(viewWidth - scale * contentWidth, viewHeight - scale * contentHeight);
                } else if (initPos == 2) {
                    transform.postTranslate(viewWidth - scale * contentWidth, 0);
                } else if (initPos == 3) {
                    transform.postTranslate(0, viewHeight - scale * contentHeight);
                } else if (initPos == 4) {
                    transform.postTranslate(0, 0);
                }
                // The extra translation moves the mapped body's center to the view's center.
                // Because translations add up, a body rect always ends up centered whatever
                // initPos was.
                if (isBody) {
                    RectF mappedBody = new RectF(bodyRect);
                    transform.mapRect(mappedBody);
                    transform.postTranslate(-(mappedBody.centerX() - viewWidth / 2f), -(mappedBody.centerY() - viewHeight / 2f));
                }
            }
            if (contentBitmap == null) {
                return;
            }
            // A recycled content bitmap is reloaded from just.tmp in the app's external files
            // directory. If that fails, including when that directory is null, nothing is drawn.
            if (contentBitmap.isRecycled()) {
                try {
                    contentBitmap = BitmapLoader.loadBitmap(getContext(), getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "just.tmp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                drawLayers(canvas, transform, viewWidth, viewHeight, false);
            }
        }
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Scales about the origin by the width ratio so the content keeps its relative size and
        // place; going from 1080 to 540 wide scales by 0.5. A change in height alone is ignored.
        if (transform != null) {
            int oldWidth = oldRight - oldLeft;
            int width = right - left;
            if (oldWidth != width) {
                float scale = width / (float) oldWidth;
                transform.postScale(scale, scale);
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Any exception from the handler is swallowed and the event is reported as not consumed.
        try {
            return touchHandler.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns "" instead of throwing when the key is missing.
     */
    public final String getJsonString(JSONObject json, String key) {
        String value = "";
        try {
            value = json.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

}
