/*
 * Checks that the dark MaterialComponents theme gives a #121212 surface, and that the provider
 * lightens only that color by elevation.
 */
package overlay;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElevationOverlayProviderTest {

    @Test
    public void darkThemeLightensOnlyTheSurfaceColorByElevation() {
        ElevationOverlayProvider provider = new ElevationOverlayProvider(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents));
        // The surface color is read from the theme passed in.
        assertEquals(0xFF121212, provider.surfaceColor);
        // At zero elevation the color comes back unchanged.
        assertEquals(0xFF121212, provider.applyOverlay(0xFF121212, 0f));
        // density 1: fraction (ln 5 * 4.5 + 2) / 100 = 0.092, so white at alpha 24 over #121212.
        assertEquals(0xFF282828, provider.applyOverlay(0xFF121212, 4f));
        // The alpha of the given color is kept.
        assertEquals(0x80282828, provider.applyOverlay(0x80121212, 4f));
        // A color other than the surface color is returned unchanged whatever the elevation.
        assertEquals(0xFF00FF00, provider.applyOverlay(0xFF00FF00, 4f));
    }
}
