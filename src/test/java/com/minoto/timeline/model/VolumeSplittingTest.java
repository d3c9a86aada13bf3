/*
 * Checks how a user's imported posts are stored by ImageRepository and split by VolumeSplitter
 * into Volume objects of up to 60 photos in import order. It also checks how VolumeRepository
 * keeps one ASTimelineVolumeEntity row per split. Posts go in through addImages. Setting favorite
 * to true and saving with updateImages leaves a photo out of the books. buildVolumes and
 * syncVolumes then read the repository back. Each test starts from an empty database, and every
 * repository and splitter is built for the same user.
 */
package com.minoto.timeline.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minoto.common.ProductType;
import com.minoto.common.data.model.ASTimelineVolumeEntity;
import com.minoto.timeline.TimelineTestSupport;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.albums.VolumeRepository;
import com.minoto.timeline.model.volume.Volume;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** How a user's imported posts are split into books: full volumes of 60 photos, in import order. */
@RunWith(RobolectricTestRunner.class)
public class VolumeSplittingTest {

    /**
     * One user id for every repository and splitter, so they all read the same stored posts.
     */
    private static final String USER = "user-1";
    /**
     * The time of the first post; the asserts below show that post i is dated BASE plus i minutes.
     */
    private static final long BASE = 1_500_000_000_000L;

    @Before
    public void setUp() throws Exception {
        TimelineTestSupport.freshDatabase();
    }

    @Test
    public void postsFillVolumesOfSixtyInImportOrder() {
        // 130 posts split as 60 + 60 + 10.
        new ImageRepository(USER).addImages(TimelineTestSupport.posts("p", 130, BASE));

        List<Volume> volumes = new VolumeSplitter(USER).buildVolumes();

        assertEquals(3, volumes.size());
        assertEquals(60, volumes.get(0).images.size());
        assertEquals(60, volumes.get(1).images.size());
        assertEquals(10, volumes.get(2).images.size());
        // Volume ids count from 1 in split order, so the third volume has id 3.
        assertEquals(1, volumes.get(0).id);
        assertEquals(3, volumes.get(2).id);
        assertEquals("p0", volumes.get(0).images.get(0).filename);
        assertEquals("p60", volumes.get(1).images.get(0).filename);
        // A volume's start and end are the times of its first and last photo: p60 at 60 minutes
        // and p119 at 119 minutes.
        assertEquals(BASE + 60 * 60_000L, volumes.get(1).startDate.getTime());
        assertEquals(BASE + 119 * 60_000L, volumes.get(1).endDate.getTime());
    }

    @Test
    public void excludedPhotosAreLeftOutOfTheBooks() {
        ImageRepository repository = new ImageRepository(USER);
        repository.addImages(TimelineTestSupport.posts("p", 65, BASE));
        List<ImageEntry> excluded = new ArrayList<>();
        for (ImageEntry entry : repository.getImages()) {
            // Leaves out p1 to p5, so 60 of the 65 posts remain for the books.
            if (entry.filename.equals("p1") || entry.filename.equals("p2")
                    || entry.filename.equals("p3") || entry.filename.equals("p4") || entry.filename.equals("p5")) {
                entry.favorite = true;
                excluded.add(entry);
            }
        }
        // Only the changed entries are saved, and they carry the favorite flag that leaves them
        // out.
        repository.updateImages(excluded);

        List<Volume> volumes = new VolumeSplitter(USER).buildVolumes();

        assertEquals(1, volumes.size());
        assertEquals(60, volumes.get(0).images.size());
        // p0 is kept and p1 to p5 are skipped, so the volume's second photo is p6.
        assertEquals("p6", volumes.get(0).images.get(1).filename);
        assertEquals(65, repository.getImages().size());
        // getImages still returns all 65 stored posts, while countImages counts only the 60 that
        // go into the books.
        assertEquals(60, repository.countImages());
    }

    @Test
    public void captionsAreTrimmedAndMissingPlacesBecomeEmpty() {
        List<ImageEntry> posts = TimelineTestSupport.posts("p", 2, BASE);
        posts.get(0).caption = "  summer  ";
        // The literal text "null" for a caption or place is read as empty.
        posts.get(1).caption = "null";
        posts.get(1).location = "null";
        new ImageRepository(USER).addImages(posts);

        Volume volume = new VolumeSplitter(USER).buildVolumes().get(0);

        // Spaces around a caption are removed.
        assertEquals("summer", volume.images.get(0).caption);
        assertEquals("", volume.images.get(1).caption);
        assertEquals("", volume.images.get(1).location);
    }

    @Test
    public void theSamePhotoIsStoredOnce() {
        ImageRepository repository = new ImageRepository(USER);
        repository.addImages(TimelineTestSupport.posts("p", 3, BASE));
        // This second batch repeats p0 to p2 from the same start time and adds only p3, giving 4
        // stored posts.
        repository.addImages(TimelineTestSupport.posts("p", 4, BASE));

        assertEquals(4, repository.getImages().size());
    }

    @Test
    public void storedVolumesFollowTheSplitAndKeepTheirUploadWhileUnchanged() {
        ImageRepository images = new ImageRepository(USER);
        images.addImages(TimelineTestSupport.posts("p", 70, BASE));
        VolumeRepository volumes = new VolumeRepository(USER);

        // 70 posts give two rows, for 60 and 10 photos.
        volumes.syncVolumes(ProductType.INS_BOOK);
        List<ASTimelineVolumeEntity> rows = volumes.getVolumeEntities();
        assertEquals(2, rows.size());
        assertEquals(1, (int) rows.get(0).getCount());
        // A row's state holds its volume's photo count.
        assertEquals(60, (int) rows.get(0).getState());
        assertEquals(10, (int) rows.get(1).getState());
        assertEquals(-1L, (long) rows.get(0).getParentId());

        // An uploaded volume whose photos did not change keeps its flag.
        ASTimelineVolumeEntity first = volumes.getVolumeEntity(1);
        first.setFlags(1);
        volumes.saveVolumeEntity(first);
        ASTimelineVolumeEntity second = volumes.getVolumeEntity(2);
        second.setFlags(1);
        volumes.saveVolumeEntity(second);
        // These five posts are dated after p69, so they join volume 2, which grows from 10 to 15
        // photos, while volume 1 is unchanged.
        images.addImages(TimelineTestSupport.posts("q", 5, BASE + 100 * 60_000L));
        volumes.syncVolumes(ProductType.INS_BOOK);

        assertEquals(1, (int) volumes.getVolumeEntity(1).getFlags());
        // Volume 2 changed, so its flag is reset to 0, while volume 1 keeps the 1 saved above.
        assertEquals(0, (int) volumes.getVolumeEntity(2).getFlags());
        assertEquals(15, (int) volumes.getVolumeEntity(2).getState());

        // A forced sync marks every volume for a rebuild.
        volumes.syncVolumesForced(ProductType.INS_BOOK, true);
        // The forced sync resets the flag even on volume 1, whose photos did not change.
        assertEquals(0, (int) volumes.getVolumeEntity(1).getFlags());
    }

    @Test
    public void volumesPastTheLastSplitAreRemoved() {
        ImageRepository images = new ImageRepository(USER);
        images.addImages(TimelineTestSupport.posts("p", 70, BASE));
        VolumeRepository volumes = new VolumeRepository(USER);
        volumes.syncVolumes(ProductType.FB_BOOK);

        List<ImageEntry> excluded = new ArrayList<>();
        for (ImageEntry entry : images.getImages()) {
            // The number after the "p" picks p55 to p69, fifteen posts, leaving 55.
            if (Integer.parseInt(entry.filename.substring(1)) >= 55) {
                entry.favorite = true;
                excluded.add(entry);
            }
        }
        images.updateImages(excluded);
        volumes.syncVolumes(ProductType.FB_BOOK);

        // Fifty-five photos fit one volume, so the row for volume 2 is deleted.
        assertEquals(1, volumes.getVolumeEntities().size());
        assertEquals(55, (int) volumes.getVolumeEntity(1).getState());
        assertTrue(volumes.getVolumeEntity(2) == null);
        // 55 photos are below the 60 that fill a volume.
        assertFalse(OptionsRepository.isVolumeFull(55));
    }
}
