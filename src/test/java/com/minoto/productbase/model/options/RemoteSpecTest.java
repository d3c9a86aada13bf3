/*
 * Loads the spec of a layflat photo book through the app's own loading path. The backend serves a
 * per-test copy of its data folder, so tests can rewrite the spec XML it serves. One test takes
 * the spec from SpecRegistry and checks option values, defaults, parameter entries and option
 * group titles. The others reload through OptionsLoader and SpecXmlReader after clearing
 * OptionsLoader's static state. They use the global dpi to tell which copy was read: the one the
 * server serves or the one kept on the device.
 */
package com.minoto.productbase.model.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minoto.common.data.TestDatabases;
import com.minoto.common.ProductType;
import com.minoto.common.spec.AsOptionGroup;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.spec.AsSpecFactory;
import com.minoto.common.spec.OptionGroupLookup;
import com.minoto.common.spec.parameters.SizeEntry;
import com.minoto.common.spec.parameters.UDLREntry;
import com.minoto.productbase.ProductBaseFixture;
import com.minoto.productbase.model.SpecRegistry;
import com.minoto.productbase.model.spec.SpecXmlReader;
import com.minoto.resources.StreamSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The spec of a remote-spec product: fetched from the server's spec list, parsed and looked up
 * (options by key pattern, parameters, defaults); the downloaded copy is kept until the server
 * lists another version, and serves when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSpecTest {

    private static final ProductType BOOK = ProductType.PB_LAYFLAT_PHOTO_BOOK;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ProductBaseFixture fixture;
    private File specFile;

    @Before
    public void setUp() throws Exception {
        // The backend's data tree is copied into a temporary folder, so serveSpec edits only this
        // copy.
        File data = temp.newFolder("backend");
        Path source = new File("stubs/backend/data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // Relativizing and resolving against the new root keeps each path's place; the
                // source root itself maps to the data folder.
                Path target = data.toPath().resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target);
                }
            }
        }
        specFile = new File(data, "spec/PB_LAYFLAT_PHOTO_BOOK.xml");
        // The fixture serves from the copied data folder.
        fixture = new ProductBaseFixture(data);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Arguments alternate key and value; an odd count would index past the end.
     */
    private static Map<String, String> options(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The dpi of the spec the app reads now, as a new process would read it. */
    private String loadedDpi() throws Exception {
        // Clearing the loader's statics makes load() start fresh, as in a new process.
        TestDatabases.resetStatics(OptionsLoader.class);
        AsSpec spec = new AsSpec(new AsSpecFactory());
        StreamSource source = new OptionsLoader(fixture.app, BOOK).load();
        // readSpec returns false when it cannot read the spec, which fails the test here.
        assertTrue(new SpecXmlReader().readSpec(spec, source));
        return String.valueOf(spec.getGlobal().getDpi());
    }

    private void serveSpec(String version, String dpi) throws Exception {
        // Only the first version attribute and the first dpi are replaced; the version decides
        // whether the loader fetches again, and the dpi shows which copy was read.
        String xml = new String(Files.readAllBytes(specFile.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<spec version=\"[^\"]*\"", "<spec version=\"" + version + "\"")
                .replaceFirst("<dpi>[^<]*</dpi>", "<dpi>" + dpi + "</dpi>");
        Files.write(specFile.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theServedSpecIsParsedAndLookedUpByKeyPattern() {
        AsSpec spec = SpecRegistry.getSpec(BOOK);

        // Cover values depend on the options passed, here size 8X8.
        assertEquals(Arrays.asList("HC", "LINEN", "LEATHERETTE", "PAPER"), spec.getConfigurableOptionValues("cover", options("size", "8X8")));
        assertEquals("HC", spec.getDefaultConfigurableOptionValue("cover", options("size", "8X8")));

        // Each parameter has its own entry type: a size entry for bookInnerBaseSize, a UDLR entry
        // for the page bleed.
        SizeEntry inner = (SizeEntry) spec.getParameterEntry("bookInnerBaseSize", options("size", "10X10"));
        assertEquals(3000d, inner.width(), 0d);
        assertEquals(3000d, inner.height(), 0d);
        UDLREntry bleed = (UDLREntry) spec.getParameterEntry("innerPageBleed", options("size", "12X12"));
        assertEquals(38d, bleed.top(), 0d);

        AsOptionGroup sizes = OptionGroupLookup.findOptionGroup(spec, "size");
        assertEquals("6X6", sizes.getDefaultOptionGroupEntry().getId());
        assertEquals("8 x 8 in", sizes.getOptionGroupEntry("8X8").getTitle());
        assertEquals(300, spec.getGlobal().getDpi());
    }

    @Test
    public void theKeptCopyServesUntilTheServerListsAnotherVersion() throws Exception {
        serveSpec("1", "300");
        assertEquals("300", loadedDpi());

        // Same version, other content: the kept copy is read, nothing is fetched.
        serveSpec("1", "150");
        // The version is unchanged, so the kept copy is read: dpi 300 although the served file now
        // says 150.
        assertEquals("300", loadedDpi());

        serveSpec("2", "150");
        // A new version makes the loader fetch again, and the new dpi shows.
        assertEquals("150", loadedDpi());
    }

    @Test
    public void withoutTheServerTheKeptCopyIsRead() throws Exception {
        assertEquals("300", loadedDpi());
        // The first load kept a copy, so with the backend stopped the next load still reads dpi
        // 300.
        fixture.backend.stop();

        assertEquals("300", loadedDpi());

        File kept = new OptionsLoader(fixture.app, BOOK).getRemoteSpecFile();
        // With neither a kept copy nor a server, load returns a source whose file does not exist.
        assertTrue(kept.delete());
        TestDatabases.resetStatics(OptionsLoader.class);
        assertFalse(new OptionsLoader(fixture.app, BOOK).load().exists());
    }
}
