/*
 * Image view that turns a strip-style map bitmap into curve and lookup filters, keeps them in its
 * filters list and applies them wrapped in one FilterChain. setAdjust pushes a strength value to
 * each filter's adjuster and requests a redraw.
 */
package org.obvivex.instafilter.view;

import gpufilter.CurveFilter;
import gpufilter.LutFilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import filteradjust.FilterAdjuster;

import java.util.LinkedList;
import java.util.Objects;

import org.obvivex.instafilter.filter.gpu.GPUImageView;
import org.obvivex.instafilter.filter.gpu.father.GPUImageFilter;
import org.obvivex.sysresource.resource.WBRes;

import filterbase.FilterBase;
import filterchain.FilterChain;

public class GPUFilterView extends GPUImageView {
    /**
     * Raw list; setAdjust casts every entry to GPUImageFilter.
     */
    public LinkedList filters = new LinkedList();

    public GPUFilterView(Context context) {
        super(context);
        new FilterChain(this.filters);
    }

    public GPUFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new FilterChain(this.filters);
    }

    public void setAdjust(int process) {
        for (int i = 0; i < filters.size(); i++) {
            // A fresh FilterAdjuster is made per filter; filters that yield no adjuster are
            // skipped.
            FilterAdjuster.Adjuster adjuster = new FilterAdjuster((GPUImageFilter) filters.get(i)).adjuster;
            if (adjuster != null) {
                adjuster.adjust(process);
            }
        }
        requestRender();
    }

    public void setFilter(WBRes filter, String jsonFile) {
        Objects.requireNonNull(filter);
        if (!"Art".equals(jsonFile)) {
            return;
        }
    }

    public void setLens(WBRes lens) {

    }

    /**
     * Reads the bitmap as rows: row 0 holds a 256-wide tone curve and rows 1 to 3 hold a lookup
     * map. Type 1 uses the curve, type 3 the map and type 4 both. Only the first 256 columns are
     * cropped, except that a bitmap exactly 1 row high for type 1, or 3 rows high for type 3, is
     * used whole. For example, a 256x4 bitmap with type 3 is cropped to rows 1 to 3.
     */
    public void setMapFilter(Bitmap bitmap, int type) {
        int width = bitmap.getWidth();
        //每种类型必须大于等于256（下边缘）
        if (width < 256) {
            return;
        }
        // Type 3 or 4 with too few rows returns after this clear without calling setFilter,
        // leaving the list empty. Any type other than 1, 3 or 4 installs an empty chain.
        filters.clear();
        if (type == 1) {
            FilterBase curveFilter;
            if (bitmap.getHeight() == 1) {
                curveFilter = new CurveFilter();
                curveFilter.setBitmap(bitmap);
            } else {
                Bitmap curveBitmap = Bitmap.createBitmap(bitmap, 0, 0, 256, 1);
                curveFilter = new CurveFilter();
                curveFilter.setBitmap(curveBitmap);
            }
            filters.add(curveFilter);
        } else if (type == 3) {
            if (bitmap.getHeight() < 3) {
                return;
            }
            LutFilter 映射滤镜;
            if (bitmap.getHeight() == 3) {
                映射滤镜 = new LutFilter();
                映射滤镜.filePath = "map3";
                映射滤镜.setMapBitmap(bitmap);
            } else {
                Bitmap 映射bitmap = Bitmap.createBitmap(bitmap, 0, 1, 256, 3);
                映射滤镜 = new LutFilter();
                映射滤镜.filePath = "map3";
                映射滤镜.setMapBitmap(映射bitmap);
            }
            filters.add(映射滤镜);
        } else if (type == 4) {
            if (bitmap.getHeight() < 4) {
                return;
            }
            Bitmap curveBitmap = Bitmap.createBitmap(bitmap, 0, 0, 256, 1);
            Bitmap 映射bitmap = Bitmap.createBitmap(bitmap, 0, 1, 256, 3);
            LutFilter mapFilter = new LutFilter();
            mapFilter.filePath = "map3";
            mapFilter.setMapBitmap(映射bitmap);
            // The map filter is added before the curve filter, so the chain keeps that order.
            filters.add(mapFilter);
            FilterBase curveFilter = new CurveFilter();
            curveFilter.setBitmap(curveBitmap);
            filters.add(curveFilter);
        }
        setFilter(new FilterChain(filters));
    }
}
