/*
 * Tints surface-coloured backgrounds by elevation, using Material theme attributes read once at
 * construction. applyOverlay changes a colour only when overlays are on and the colour, made
 * opaque, equals the theme surface colour. In that case it layers the overlay colour over it by a
 * fraction that rises with elevation divided by density, then restores the input's alpha.
 */
package overlay;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public final class ElevationOverlayProvider {
    public final float density;
    public final boolean enabled;
    public final int overlayColor;
    public final int surfaceColor;

    public ElevationOverlayProvider(Context context) {
        TypedValue value = MaterialAttributes.resolve(context, R.attr.elevationOverlayEnabled);
        // Overlays are on only when the attribute resolves to a boolean that is nonzero. A missing
        // attribute leaves them off.
        this.enabled = value != null && value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
        // A missing colour attribute resolves to 0, which is transparent black.
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public final int applyOverlay(int color, float elevation) {
        if (this.enabled) {
            if (ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor) {
                // Overlay strength grows logarithmically with elevation, capped at 1
                float fraction;
                // For example, density 2 and elevation 8 give ln(1+4)≈1.609, then
                // 1.609×4.5+2≈9.24, so the fraction is about 0.092. Zero density or non-positive
                // elevation gives a fraction of 0.
                if (this.density > 0.0f && elevation > 0.0f) {
                    fraction = Math.min(((float) Math.log1p(elevation / this.density) * 4.5f + 2.0f) / 100.0f, 1.0f);
                } else {
                    fraction = 0.0f;
                }
                int alpha = Color.alpha(color);
                color = ColorUtils.setAlphaComponent(MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.overlayColor, fraction), alpha);
            }
        }
        return color;
    }
}
