/*
 * Brings up the local server and then the launcher activity under a fixed screen size. It runs the
 * main looper until the current page of effects shows thumbnails or ten seconds pass, prints each
 * group's resources and draws the window into a PNG.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.blend.effect.pics.cutouterapp.CutGroupRes;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;
import com.syneno.blend.effect.pics.cutouterapp.CutResAdapter;
import com.syneno.blend.effect.pics.cutouterapp.MainActivity;
import com.syneno.blend.effect.pics.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import app.cutout.listeners.CutResRepository;
import localserver.LocalServer;

/**
 * Starts the app as a device would (README, "Start the app"): the local server, the manifest's
 * Application, then the launcher activity; waits for the home screen to list the effects and
 * writes it to target/home.png. Run alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, and baseUrl reports the one it bound.
        LocalServer server = LocalServer.start(0);
        // The property is set before the activity is built, so it is in place during start-up.
        System.setProperty("cutout.server", server.baseUrl());
        // The initializer provider is set up by hand because Robolectric does not start manifest
        // providers on its own.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent; the cast below fails if it
        // is not MainActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity home = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        // Until the pages are built and the thumbnails in view have loaded (10 s at most)
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !thumbnailsShown(home)) {
            // idleFor advances the main looper's clock, so delayed posts run, and the short sleep
            // gives background loads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Group entries are cast to CutGroupRes; each printed line lists the group name and its
        // resources, adding " (locked)" when getIs_lock() is above zero.
        for (Object group : CutResRepository.getInstance().groups) {
            StringBuilder line = new StringBuilder(((CutGroupRes) group).getName() + ":");
            for (CutRes res : ((CutGroupRes) group).getMaterial()) {
                line.append(' ').append(res.getResName()).append(res.getIs_lock() > 0 ? " (locked)" : "");
            }
            System.out.println(line);
        }
        View screen = home.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, so the whole window is drawn.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file lands in target under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: target/home.png");
        server.stop();
    }

    /**
     * Reports true only when the current page has at least one row and every bound row has a
     * drawable.
     */
    private static boolean thumbnailsShown(MainActivity home) {
        // Pages are built asynchronously, so the adapter may be missing or empty at first.
        if (home.pagerAdapter == null || home.pagerAdapter.getCount() == 0) {
            return false;
        }
        RecyclerView page = home.pagerAdapter.views.get(home.effectPager.getCurrentItem()).findViewById(R.id.recyclerview);
        for (int i = 0; i < page.getChildCount(); i++) {
            CutResAdapter.ItemViewHolder holder = (CutResAdapter.ItemViewHolder) page.getChildViewHolder(page.getChildAt(i));
            // A single row still waiting for its image keeps the wait going.
            if (holder.image.getDrawable() == null) {
                return false;
            }
        }
        // An empty page counts as not ready.
        return page.getChildCount() > 0;
    }
}
