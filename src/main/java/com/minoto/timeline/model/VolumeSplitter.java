package com.minoto.timeline.model;

import com.minoto.common.utils.CharSequenceUtils;
import com.minoto.timeline.model.albums.ImageRepository;
import com.minoto.timeline.model.volume.Volume;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Splits an album's images into numbered volumes.
 */
public class VolumeSplitter {
    private String userId;

    public VolumeSplitter(String userId) {
        this.userId = userId;
    }

    /**
     * Favorites are left out. A new volume starts whenever OptionsRepository.isVolumeFull
     * returns true for the current volume's size. Ids are 1-based in creation order. A volume is
     * created only just before an image is added, so every volume is non-empty and get(0) below
     * cannot fail. The start and end dates come from the first and last images in repository
     * order.
     */
    public List<Volume> buildVolumes() {

        ImageRepository repository = new ImageRepository(this.userId);
        List<ImageEntry> images = repository.getImages();
        List<Volume> volumes = new LinkedList<>();

        Volume currentVolume = null;
        for (ImageEntry image : images) {
            if (image.favorite) {
                continue;
            }

            if (currentVolume == null || OptionsRepository.isVolumeFull(currentVolume.images.size())) {
                currentVolume = createVolume(volumes);
            }

            image.caption = CharSequenceUtils.normalize(image.caption);
            // An invalid location is stored as an empty string instead.
            if (!CharSequenceUtils.isValid(image.location)) {
                image.location = "";
            }

            currentVolume.images.add(image);
        }

        for (Volume volume : volumes) {
            volume.startDate = volume.images.get(0).shotDate;
            volume.endDate = volume.images.get(volume.images.size() - 1).shotDate;
        }

        return volumes;
    }

    private Volume createVolume(final List<Volume> volumes) {
        Volume volume = new Volume();
        volume.id = volumes.size() + 1;
        volume.images = new ArrayList<>();
        volumes.add(volume);

        return volume;
    }

}
