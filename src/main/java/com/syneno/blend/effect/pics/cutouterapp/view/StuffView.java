/*
 * Composes a cut-out body bitmap over a background picked by a type read from a JSON label string.
 * Type 0 is white with a dark gradient at the top, and type 1 is an image loaded from
 * baseDir/bgPath and stretched over the view. The body is drawn through displayMatrix into an
 * offscreen layer. A back image from backPath is then drawn with SRC_IN so it shows only where the
 * body is, and a grey colour-matrix copy of the body is screened over it. Background, back,
 * masked-back and grey bitmaps are loaded or built lazily inside drawContent whenever they are
 * null or recycled. A new body sets needsRefresh, which forces the grey copy to be rebuilt.
 * getLayerBitmap renders the same composition into a bitmap of a requested width.
 */
package com.syneno.blend.effect.pics.cutouterapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import app.cutout.listeners.BodyCanvasController;

import org.json.JSONObject;

import app.cutout.ui.TouchGestureHandler;

import loader.BitmapLoader;

import gesture.ViewTouchAdapter;

public class StuffView extends View implements BodyCanvasController {

    public Bitmap bodyBitmap;
    public Bitmap backBitmap;
    public Bitmap bgBitmap;
    public Bitmap maskedBackBitmap;
    public Bitmap filteredBitmap;
    public int type;
    public String baseDir;
    public String backPath;
    public String bgPath;

    public Matrix displayMatrix;
    public Paint paint = new Paint();
    public RectF bodyRect;

    public TouchGestureHandler gestureController;

    /**
     * Set when a new body arrives; drawContent clears it once filteredBitmap has been rebuilt.
     */
    public boolean needsRefresh = false;
    
    
    public StuffView(Context context) {
        super(context);
        initialize();
    }

    public StuffView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public StuffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    /**
     * Built in initialize from the grey matrix and set on the paint only while the grey copy of
     * the body is drawn.
     */
    public ColorMatrixColorFilter colorMatrixColorFilter;

    public PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    public PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    public PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);

    public final void initialize() {
    	
        try {
            // onTouchEvent hands every touch to this handler; if setup throws, the exception is
            // printed and the handler or filter may stay null.
            gestureController = new TouchGestureHandler(new ViewTouchAdapter(this));
            paint.setDither(true);
            paint.setAntiAlias(true);

            float[] matrix = getGreyColorMatrix();
            colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);        
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    private float[] getGreyColorMatrix(){
	    // Each output channel mixes the input RGB, and alpha depends mostly on brightness: opaque
	    // white (255,255,255,255) stays opaque white, opaque pure red becomes grey 127.5 with
	    // alpha 76.5+25.5 = 102, and a fully transparent pixel stays transparent.
	    return new float[] {
        0.5f, 0.5f, 0.25f ,0 ,0,//R
        0.5f, 0.5f, 0.25f ,0 ,0,//G
        0.5f, 0.5f, 0.25f ,0 ,0,//B
        0.3f, 0.3f, 0.3f  ,0.1f ,0//A 
    	};
    }

    /**
     * Each key is read in its own try, so a missing key gives "" or 0 without losing the others;
     * malformed JSON leaves the three fields as they were, though baseDir is already updated.
     * Bitmaps loaded earlier are kept, because drawContent reloads them only when they are null or
     * recycled.
     */
    @Override
    public final void setLabels(String baseDir, String labels) {
        try {
            this.baseDir = baseDir;
            
            JSONObject jsonObject = new JSONObject(labels);
            
            String back = "";
            try {
            	back = jsonObject.getString("backPath");
			} catch (Exception e) {
				e.printStackTrace();
			}
			backPath = back;
            
            String bg = "";
			try {
				bg = jsonObject.getString("bgPath");
			} catch (Exception e) {
				e.printStackTrace();
			}
			bgPath = bg;

			int parsedType = 0;
			try {
				// type may be a JSON string or number; getString yields its text, and anything
				// that is not an integer falls back to 0.
				parsedType = Integer.valueOf(jsonObject.getString("type"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			type = parsedType;
           
        } catch (Exception jex) {
        	jex.printStackTrace();
        }
    }

    @Override
    public final void setMaskBitmap(Bitmap bitmap) {
        this.bodyBitmap = bitmap;
        needsRefresh = true;
        invalidate();
    }

    /**
     * Output width is size and height keeps the view's aspect ratio, and the display matrix is
     * scaled by size/width. E.g. a 1080x1920 view with size 540 gives a 540x960 bitmap and factor
     * 0.5. Returns null before layout or on any exception.
     */
    @Override
    public final Bitmap getLayerBitmap(int size) {
        try {
            final int width = getWidth();
            final int height = getHeight();
            Bitmap bitmap = null;
            if (width > 0 && height > 0) {
                final float aspectRatio = (float) width / (float) height;
                bitmap = Bitmap.createBitmap(size, (int) ((float) size / aspectRatio), Bitmap.Config.ARGB_8888);

                final Canvas canvas = new Canvas(bitmap);
                Matrix localMatrix = new Matrix();
                if (this.displayMatrix != null) {
                    localMatrix.set(displayMatrix);
                    final float factor = (float) size / (float) width;
                    localMatrix.postScale(factor, factor);
                }
                drawContent(canvas, localMatrix, bitmap.getWidth(), bitmap.getHeight());
            }
            return bitmap;
        } catch (Exception e) {
        	e.printStackTrace();
            return null;
        }
    }

    /**
     * Only backBitmap is recycled; a later draw reloads it from backPath, and maskedBackBitmap is
     * reused while it is still valid.
     */
    @Override
    public final void destroy() {
        try {
            if (backBitmap != null && !backBitmap.isRecycled()) {
                backBitmap.recycle();
                backBitmap = null;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Like setMaskBitmap, needsRefresh forces the grey copy to be rebuilt from the new body.
     */
    @Override
    public void setBodyContent(Bitmap bitmap, RectF bounds) {
        bodyRect = bounds;
        bodyBitmap = bitmap;
        needsRefresh = true;
        invalidate();
    }

    /**
     * Builds displayMatrix only once, on the first call that has a usable body; later calls, even
     * at a new view size, leave it unchanged.
     */
    public final void updateDisplayMatrix(int width, int height) {

        if (bodyBitmap == null) return;
        if (bodyBitmap.isRecycled()) return;

        boolean needsCentering = false;
        int targetWidth = 0;
        int targetHeight = 0;

        if (bodyRect != null && bodyRect.width() > 0 && bodyRect.height() > 0) {
            needsCentering = true;
            targetWidth = (int) bodyRect.width();
            targetHeight = (int) bodyRect.height();
        } else {
            targetWidth = bodyBitmap.getWidth();
            targetHeight = bodyBitmap.getHeight();
        }

        if ( displayMatrix ==null) {
            displayMatrix = new Matrix();

            float scaledWidth = targetWidth;
            float scaledHeight = targetHeight;

            // Fits the target inside the view at 90% of the largest fitting scale. When bodyRect
            // is valid, its size is used, so the rect rather than the whole bitmap fills that
            // space.
            float scale = Math.min((float) width / (float) targetWidth, (float) height / (float) targetHeight) * 0.9f;

            scaledWidth *= scale;
            scaledHeight *= scale;

            displayMatrix.postScale(scale, scale);

            // Centred horizontally and aligned to the bottom: a 1000x1000 view and a 500x1000 body
            // give scale min(2,1)*0.9 = 0.9, size 450x900 and offset (275, 100).
            displayMatrix.postTranslate((width - scaledWidth) / 2.0f, height - scaledHeight);

            // bodyRect is mapped as bitmap coordinates, and the matrix is shifted so that rect's
            // centre lands on the view centre, replacing the bottom alignment.
            if (needsCentering) {
                RectF bodyBounds = new RectF(bodyRect);
                displayMatrix.mapRect(bodyBounds);
                float currentCenterX = bodyBounds.centerX();
                float currentCenterY = bodyBounds.centerY();
                float viewCenterX = width / 2.0f;
                float viewCenterY = height / 2.0f;
                displayMatrix.postTranslate(-(currentCenterX - viewCenterX), -(currentCenterY - viewCenterY));
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
       
            final int width = getWidth();
            final int height = getHeight();

            // Nothing is drawn before layout gives the view a size.
            if (width <= 0 || height <= 0) return;

            updateDisplayMatrix(width, height);
          
            
            drawContent(canvas, this.displayMatrix, width, height);
            
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    public final void drawContent(Canvas canvas, Matrix matrix, int width, int height) {
        

        // The gradient fades from translucent black at the top to transparent at a third of the
        // height; CLAMP keeps everything below that transparent, so the rest stays white.
        if(type==0)
        {
            canvas.drawColor(Color.WHITE);

            final LinearGradient shadowGradient = new LinearGradient((float) width / 2, 0,
                    (float) width / 2, (float) height / 3,
                    new int[]{0x88000000, Color.TRANSPARENT},
                    new float[]{0, 1}, Shader.TileMode.CLAMP);
            paint.setShader(shadowGradient);
            canvas.drawRect(0, 0, width, height, paint);
            paint.setShader(null);

        }

      else if(type==1)
         {
             // Stretches the background image, loaded once from baseDir/bgPath, over the whole
             // view; white shows if loading fails. Any other type draws no background at all.
             canvas.drawColor(Color.WHITE);
             if(bgBitmap ==null ||bgBitmap.isRecycled())
             {
                 if (!TextUtils.isEmpty(bgPath)) {
                     bgBitmap = BitmapLoader.loadBitmap(getContext(),baseDir+ File.separator + bgPath);
                 }
             }

             RectF destRect = new RectF();
             destRect.set(0, 0, width, height);

             if (bgBitmap != null) {
                 canvas.drawBitmap(bgBitmap ,null,destRect,paint);
             }

         }

        if (bodyBitmap != null) {
            if(bodyBitmap.isRecycled())
            {
                try {
                    // A recycled body is reloaded from just.tmp in the app's external files
                    // directory. If that fails, the exception is caught and the body is skipped
                    // below because it is still recycled.
                    bodyBitmap = BitmapLoader.loadBitmap(getContext(),getContext().getExternalFilesDir(null).getAbsolutePath() +   File.separator + "just.tmp");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(bodyBitmap!=null&&(!bodyBitmap.isRecycled())) {
                // The offscreen layer confines the SRC_IN and SCREEN passes to the body's pixels,
                // so the background drawn before it is not affected.
                final int layer = canvas.saveLayer(0, 0, width, height, null,
                    Canvas.ALL_SAVE_FLAG);
                canvas.drawBitmap(this.bodyBitmap, matrix, paint);

                if( backBitmap ==null ||backBitmap.isRecycled())
                {
                    if (!TextUtils.isEmpty(backPath)) {
                        backBitmap = BitmapLoader.loadBitmap(getContext(),baseDir+ File.separator + backPath);
                    }
                }

                if(backBitmap !=null)
                {
                    if(maskedBackBitmap ==null||maskedBackBitmap.isRecycled())
                    {
                        // Built once at the size of the draw that creates it; later draws at other
                        // sizes, such as getLayerBitmap, stretch this cached copy to their own
                        // rect.
                        Bitmap maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas2D = new Canvas(maskedBitmap);

                        RectF destRect = new RectF();
                        destRect.set(0, 0, width, height);
                        canvas2D.drawBitmap(backBitmap,null,destRect,paint);

                        // The shader was cleared after the gradient, so DST_IN with a full-size
                        // rect scales the stretched image by the paint colour's alpha.
                        paint.setXfermode(dstInMode);
                        final RectF rectF = new RectF(0, 0, maskedBitmap.getWidth(), maskedBitmap.getHeight());
                        canvas2D.drawRect(rectF, paint);

                        paint.setShader( null);
                        paint.setXfermode(null);

                        maskedBackBitmap = maskedBitmap;
                    }

                }

                if(maskedBackBitmap!=null&&(!maskedBackBitmap.isRecycled())) {



                    // SRC_IN keeps the layer's alpha and takes the back image's colour, so the
                    // back image replaces the body's colours exactly where the body is drawn.
                    paint.setXfermode(srcInMode);
                    RectF destRect = new RectF();
                    destRect.set(0, 0, width, height);

                    canvas.drawBitmap(maskedBackBitmap,null,destRect,paint);

                    paint.setXfermode( null);
                }


                Bitmap filterBitmap;
                if(filteredBitmap ==null|| filteredBitmap.isRecycled()||needsRefresh)
                {
                    needsRefresh = false;

                    // The grey copy is made at the body's own size and drawn through the same
                    // matrix, so it lines up with the body.
                    filterBitmap = Bitmap.createBitmap(bodyBitmap.getWidth(), bodyBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                    Canvas canvas2D = new Canvas(filterBitmap);

                    paint.setColorFilter(colorMatrixColorFilter);

                    RectF destRect = new RectF();
                    destRect.set(0, 0, filterBitmap.getWidth(), filterBitmap.getHeight());
                    canvas2D.drawBitmap(bodyBitmap,null, destRect,paint);

                    paint.setColorFilter( null);

                    filteredBitmap = filterBitmap;
                }

                if(filteredBitmap!=null&&(!filteredBitmap.isRecycled())) {
                    // SCREEN only lightens (s + d - s*d), so the grey copy brightens the back
                    // image inside the body without darkening it.
                    paint.setXfermode(screenMode);
                    canvas.drawBitmap(this.filteredBitmap, matrix, paint);
                    paint.setXfermode(null);
                }

                
                // Merges the composed body back onto the canvas above the background.
                canvas.restoreToCount(layer);            
                
            }
        }
    }

    /**
     * Any exception from the handler is printed and the touch is reported as not consumed.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        try {
            return gestureController.onTouchEvent(ev);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return false;
    }
}
