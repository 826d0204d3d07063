/*
 * Runs FetchMaterialRunnable against a LocalServer on a free port and checks the repository's
 * groups and materials. It also checks the cache that spares a second request, and that observers
 * hear of every fetch, failed or not. Other tests call the parts directly: an error response
 * handed to NetClient.OkCallback, RandomOrderComparator under Collections.sort, and parseGroups on
 * hand-built payloads.
 */
package app.cutout.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miribex.levelad.AdTestSupport;
import com.syneno.blend.effect.pics.cutouterapp.CutGroupRes;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.cutout.ui.MattingCacheCallback;
import app.cutout.ui.MattingFetcher;
import app.cutout.ui.NetClient;
import downloader.TaskExecutors;
import localserver.LocalServer;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import utils.ResPrefs;

@RunWith(RobolectricTestRunner.class)
public class FetchMaterialRunnableTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger notified = new AtomicInteger();
    private LocalServer server;
    private CutResRepository repository;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port; baseUrl is set as the cutout.server system
        // property and cleared in tearDown.
        server = LocalServer.start(0);
        System.setProperty("cutout.server", server.baseUrl());
        // Clearing the singleton gives each test a new repository whose only observer is this
        // counter.
        CutResRepository.instance = null;
        repository = CutResRepository.getInstance();
        repository.addObserver((o, arg) -> notified.incrementAndGet());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("cutout.server");
    }

    /**
     * The notification count is read first, so waitFor returns only after this fetch's own
     * notification, whatever its outcome.
     */
    private void fetch() {
        int before = notified.get();
        TaskExecutors.worker().execute(new FetchMaterialRunnable(repository, context));
        AdTestSupport.waitFor(() -> notified.get() > before);
    }

    private CutGroupRes group(int i) {
        return (CutGroupRes) repository.groups.get(i);
    }

    @Test
    public void fetchesTheCatalogueThenUsesTheCacheForADay() {
        fetch();
        assertEquals(1, server.listRequests.get());
        int count = repository.groups.size();
        assertEquals("Body", group(1).getName());
        // Group 1's items are all in materials, while group 0's first item is not.
        assertTrue(repository.materials.containsAll(group(1).getMaterial()));
        assertFalse(repository.materials.contains(group(0).getMaterial().get(0)));
        CutRes locked = group(1).getMaterial().get(1);
        assertEquals("stuff_locked", locked.getResName());
        assertEquals(1, locked.getIs_lock());
        assertEquals("3_4", locked.getImage_w_h());
        // Zip URLs are built on the server's base URL.
        assertEquals(server.baseUrl() + "/effects/stuff_locked.zip", locked.getZipUrl());

        fetch();
        // A second fetch within the cached period makes no request, and the list size is
        // unchanged.
        assertEquals(1, server.listRequests.get());
        assertEquals(count, repository.groups.size());

        // A failed request after the day falls back on the cached text
        ResPrefs.saveUpdateTime(context, 0L);
        // With the update time reset the next fetch requests again, the connection drops, and the
        // earlier cached groups stay.
        server.dropConnection = true;
        fetch();
        assertEquals(count, repository.groups.size());
    }

    @Test
    public void errorAnswersAndNoServerStillNotifyObservers() {
        server.listAnswer = "{\"status\":500}";
        fetch();
        server.listAnswer = "";
        fetch();
        server.dropConnection = true;
        fetch();
        // Only the two answered requests are counted, and none of the three outcomes yields any
        // groups.
        assertEquals(2, server.listRequests.get());
        assertTrue(repository.groups.isEmpty());
    }

    @Test
    public void anErrorStatusLeavesTheCachedListInPlace() throws IOException {
        fetch();
        MattingFetcher fetcher = new MattingFetcher(context);
        String cached = fetcher.readCache();
        Request request = new Request.Builder().url(server.baseUrl()).build();
        // Feeds a 502 HTML response straight to the callback with a null Call; the cache written
        // by the first fetch must survive it.
        new NetClient.OkCallback(request, new MattingCacheCallback(fetcher, 0)).onResponse(null, new Response.Builder()
                .request(request).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create(null, "<html>Bad Gateway</html>")).build());
        assertEquals(cached, fetcher.readCache());
    }

    @Test
    public void randomOrderKeepsTheSortContract() {
        List<CutRes> list = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            list.add(new CutRes());
        }
        Set<CutRes> all = new HashSet<>(list);
        // Collections.sort may throw IllegalArgumentException when it detects a comparator
        // breaking its contract, so returning normally with an equal set shows the order held and
        // nothing was lost.
        Collections.sort(list, new RandomOrderComparator(new Random(1), 64));
        assertEquals(all, new HashSet<>(list));
    }

    private void parse(String groups) {
        // The data field is five filler characters followed by the Base64 of the groups JSON.
        String data = "abcde" + Base64.getEncoder().encodeToString(groups.getBytes());
        CutResRepository.parseGroups(repository, "{\"status\":200,\"data\":\"" + data + "\"}", context);
    }

    @Test
    public void parseKeepsGroupsWithMaterialAndVersionsInRange() {
        parse("[{\"name\":\"Hot\",\"material\":[{\"name\":\"a\"},{\"name\":\"b\"}]},"
                + "{\"name\":\"Body\",\"material\":[{\"name\":\"c\",\"min_version\":\"2\"},"
                + "{\"name\":\"d\",\"max_version\":\"0\"},{\"name\":\"e\",\"min_version\":\"1\",\"max_version\":\"1\"}]},"
                + "{\"name\":\"Empty\"}]");
        // Empty has no material and is dropped, leaving Hot and Body.
        assertEquals(2, repository.groups.size());
        assertEquals(2, group(0).getMaterial().size());
        // materials takes only Body's survivors: c needs version 2 and d allows at most 0, so only
        // e, bounded 1 to 1, remains.
        assertEquals(1, repository.materials.size());
        assertEquals("e", ((CutRes) repository.materials.get(0)).getResName());

        // A non-numeric is_lock leaves the repository with no groups at all.
        parse("[{\"name\":\"Hot\",\"material\":[{\"name\":\"a\",\"is_lock\":\"x\"}]}]");
        assertTrue(repository.groups.isEmpty());
    }
}
