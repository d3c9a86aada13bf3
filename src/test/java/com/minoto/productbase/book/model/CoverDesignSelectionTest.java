/*
 * Robolectric tests of the CoverDesignAssetManager singleton. setUp clears the entries it has
 * loaded and deletes its cache file, so each test starts with nothing cached. One test downloads
 * the design list from the test backend. The others write JSON straight into the cache file, and
 * the manager then reads it back through filterCoverDesignEntries and findCoverDesign.
 */
package com.minoto.productbase.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minoto.common.AppContext;
import com.minoto.network.NetworkEnvironment;
import com.minoto.stubs.backend.BackendServer;
import com.minoto.network.TestNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Cover designs of the little black book: the list downloaded from the CDN, kept as a cached
 * file, flattened into one entry per sticker, and picked by cover type, size and design id.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverDesignSelectionTest {

    private CoverDesignAssetManager manager;
    private File cacheFile;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        manager = CoverDesignAssetManager.getInstance();
        // The manager is a process-wide enum: each test starts it with nothing loaded.
        Field entries = CoverDesignAssetManager.class.getDeclaredField("mCoverDesignEntries");
        entries.setAccessible(true);
        entries.set(manager, null);
        Field path = CoverDesignAssetManager.class.getDeclaredField("FILE_NAME_COVER_DESIGN");
        path.setAccessible(true);
        // The cache path is read from the manager's own private field, so the file this test
        // writes or deletes is the one the manager reads.
        cacheFile = new File((String) path.get(manager));
        // The parent folders are created so that later writes to the cache file succeed.
        cacheFile.getParentFile().mkdirs();
        cacheFile.delete();
    }

    @After
    public void tearDown() {
        // Only the download test starts a backend, so the others skip this cleanup.
        if (backend != null) {
            backend.stop();
            NetworkEnvironment.setInstance(null);
        }
        // The cache file is deleted again so no designs reach the next test.
        cacheFile.delete();
    }

    /** The cover screen downloads the designs, and the matching ones are offered. */
    @Test
    public void downloadedDesignsAreOfferedForTheirCoverAndSize() throws Exception {
        backend = BackendServer.start(0, new File("stubs/backend/data"));
        final String host = backend.getBaseUrl();
        TestNetwork.useServer(host);

        // The download completes asynchronously. The loop idles the main looper every 20 ms for up
        // to ten seconds, until filtering stops returning null.
        manager.downloadDesignData();

        List<CoverDesignEntry> designs = null;
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && designs == null) {
            shadowOf(Looper.getMainLooper()).idle();
            designs = manager.filterCoverDesignEntries("HARD", "8X8");
            Thread.sleep(20);
        }
        assertNotNull("the designs never arrived", designs);
        // The download also writes the cache file, which the other tests fill by hand.
        assertTrue(cacheFile.exists());
        assertEquals(2, designs.size());
        assertEquals("D1", designs.get(0).designId);
        assertEquals("Gold Line", designs.get(0).designTitle);
        // The thumbnail URL is built on the backend's host.
        assertEquals(host + "/clientassets/images/design-D1.png", designs.get(0).thumbnailUrl);
        assertEquals(1200, designs.get(0).stickerWidth);
        assertEquals(400, designs.get(0).stickerHeight);

        CoverDesignEntry dark = manager.findCoverDesign("PAPER", "6X6", "D2");
        assertEquals("STK-D2", dark.stickerId);
        assertEquals(900, dark.stickerHeight);
        assertEquals("#C8AA78", dark.designColor);
        // The sticker URL is built on the same host, with the sticker id as guid and
        // targetImage=1000.
        assertEquals(host + "/web-api/coverDesign/locationS3?guid=STK-D2&targetImage=1000",
                manager.getCoverDesignUrl(dark.stickerId));
    }

    @Test
    public void onlyDesignsWithFourStickersAreKeptOneEntryPerSticker() throws Exception {
        // A worked case: A has four stickers, two of them keyed "cover: HC size: 20", so it yields
        // two HC/20 entries. B (three stickers) and C (five stickers) are dropped. D has four
        // stickers with one HC/20 key and gives one entry.
        cache("["
                + design("A", "cover: HC size: 20", "cover: HC size: 20", "cover: PC size: 20", "cover: HC size: 30")
                + "," + design("B", "cover: HC size: 20", "cover: HC size: 20", "cover: HC size: 20")
                + "," + design("C", "cover: HC size: 20", "cover: PC size: 20", "cover: HC size: 30", "cover: PC size: 30", "cover: HC size: 20")
                + "," + design("D", "cover: PC size: 30", "cover: HC size: 20", "cover: PC size: 20", "cover: HC size: 30")
                + "]");

        List<CoverDesignEntry> hard20 = manager.filterCoverDesignEntries("HC", "20");
        assertEquals(ids("A", "A", "D"), designIds(hard20));
        assertNull("a design with three stickers is dropped", manager.findCoverDesign("HC", "20", "B"));
        assertNull("a design with five stickers is dropped", manager.findCoverDesign("HC", "20", "C"));
        // D's third sticker is the PC/20 one, and its id is D-3 because sticker ids count from 1.
        assertEquals("D-3", manager.findCoverDesign("PC", "20", "D").stickerId);
    }

    @Test
    public void theStickerKeyMustMatchTheCoverAndSizeExactly() throws Exception {
        // Only the first key matches HC/20 exactly: lowercase "hc", size "200" and a doubled space
        // do not. A still has four stickers and is kept.
        cache("[" + design("A", "cover: HC size: 20", "cover: hc size: 20", "cover: HC size: 200", "cover: HC  size: 20") + "]");

        assertEquals(ids("A"), designIds(manager.filterCoverDesignEntries("HC", "20")));
        // A cover with no matching sticker gives an empty list, not null, once designs are cached.
        assertEquals(ids(), designIds(manager.filterCoverDesignEntries("PC", "20")));
        assertNull(manager.findCoverDesign("PC", "20", "A"));
    }

    @Test
    public void nothingIsOfferedBeforeAnyDesignIsCached() {
        // With no cached file and nothing loaded, both lookups return null rather than an empty
        // result.
        assertNull(manager.filterCoverDesignEntries("HC", "20"));
        assertNull(manager.findCoverDesign("HC", "20", "A"));
    }

    private void cache(String json) throws Exception {
        // Writes UTF-8 bytes over whatever the file held. The try block closes the stream before
        // the manager reads it.
        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String design(String id, String... stickerKeys) {
        // Sticker i gets id "<design>-<i+1>", width 100*(i+1) and height 50. design("B", three
        // keys) gives B-1, B-2 and B-3 with widths 100, 200 and 300.
        StringBuilder stickers = new StringBuilder();
        for (int i = 0; i < stickerKeys.length; i++) {
            stickers.append(i == 0 ? "" : ",")
                    .append("{\"key\":\"").append(stickerKeys[i]).append("\",\"id\":\"").append(id).append('-').append(i + 1)
                    .append("\",\"width\":").append(100 * (i + 1)).append(",\"height\":50}");
        }
        // Title, color and thumbnail are the same for every design apart from the id, so only the
        // stickers decide what a test sees.
        return "{\"id\":\"" + id + "\",\"title\":\"Design " + id + "\",\"color\":\"#000000\","
                + "\"thumbnail\":{\"url\":\"http://cdn/" + id + ".png\",\"width\":200,\"height\":200},"
                + "\"stickers\":[" + stickers + "]}";
    }

    private static List<String> ids(String... ids) {
        // Builds a mutable list so that assertEquals compares it element by element with
        // designIds.
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

    private static List<String> designIds(List<CoverDesignEntry> entries) {
        List<String> list = new ArrayList<>();
        // Keeps the entries' order, so duplicates such as the two A entries stay visible in the
        // comparison.
        for (CoverDesignEntry entry : entries) {
            list.add(entry.designId);
        }
        return list;
    }
}
