/*
 * Converts Instagram graph media edges into timeline ImageEntry objects. toTimelineEntries walks
 * the edges, skips videos and posts that are not newer than the start date, and converts single
 * images through buildImages and createEntry. For multi-photo posts it downloads the post's JSON
 * by shortcode into a cache file and expands the children in fetchSidecarEntries. Progress goes to
 * the optional listener once per edge. Each entry's description is the session user's profile
 * picture.
 */
package com.minoto.timeline.instagram;

import android.text.TextUtils;

import com.minoto.common.AppContext;
import com.minoto.common.model.Prefs;
import com.minoto.common.utils.AppDirectories;
import com.minoto.common.utils.PathUtils;
import com.minoto.network.exception.BaseServiceApiException;
import com.minoto.network.exception.InstagramTokenInvalidException;
import com.minoto.network.service.DownloadFile;
import com.minoto.timeline.instagram.model.InsAccessToken;
import com.minoto.timeline.instagram.model.InsImages;
import com.minoto.timeline.instagram.model.InsMediaData;
import com.minoto.timeline.instagram.model.InsResolution;
import com.minoto.timeline.instagram.model.InsSession;
import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.ImageInfo;
import com.minoto.timeline.model.PhotoSourceHosts;
import com.minoto.timeline.ui.widget.PreparingProgressListener;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.FileReader;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class InstagramMediaConverter {

	private PreparingProgressListener progressListener;

	public InstagramMediaConverter(PreparingProgressListener progressProvider) {
		this.progressListener = progressProvider;
	}

	public List<ImageEntry> toTimelineEntries(List<InsMediaData.Edge> instagramImages, Date startDate) throws Exception {
		List<ImageEntry> result = new LinkedList<>();
		if (instagramImages == null || instagramImages.isEmpty()) {
			return result;
		}

		// The session user is read once, and it must be non-null whenever a convertible image is
		// present, because its profilePicture is read for every entry.
		InsAccessToken.InsUser insUser = new InsSession().get();
		for (int i = 0; i < instagramImages.size(); i++ ) {

			InsMediaData.Edge insImage = instagramImages.get(i);
			if (progressListener != null) {
				// Progress is offset by the list size, so for 10 edges the listener receives 10
				// through 19.
				progressListener.setProgress(instagramImages.size() + i);
			}

			InsMediaData.Node node = insImage.node;
			if (node == null || node.is_video) {
				continue;
			}

			Date shotDate = insImage.getTakenDate();
			// Items with no taken date are always kept, as are all items when startDate is null;
			// otherwise only strictly later dates pass, so a post taken exactly at startDate is
			// dropped.
			if (shotDate == null || startDate == null || shotDate.after(startDate)) {

				if (TextUtils.equals(node.__typename, "GraphImage")) {
					if (node.is_video) {
						continue;
					}
					InsImages images = buildImages(node);
					ImageEntry entry = createEntry(node.id, shotDate, node, images, insUser.profilePicture);
					// Inserting at index 0 reverses the edge order: edges A, B, C yield C, B, A. A
					// sidecar block is also inserted at the front, but its children keep their own
					// order.
					result.add(0, entry);
				} else if (TextUtils.equals(node.__typename, "GraphSidecar")) {
					result.addAll(0, fetchSidecarEntries(shotDate, node, insUser.profilePicture));
				}
			}
		}

		return result;
	}

	/**
	 * The standard resolution comes from display_url and dimensions, so dimensions must be
	 * non-null. The low resolution uses the last thumbnail resource, or the same InsResolution
	 * object when there are no thumbnails.
	 */
	private InsImages buildImages(InsMediaData.Node node) {
		InsImages images = new InsImages();
		images.standard_resolution = new InsResolution();
		images.standard_resolution.url = node.display_url;
		images.standard_resolution.width = node.dimensions.width;
		images.standard_resolution.height = node.dimensions.height;

		if (node.thumbnail_resources != null && node.thumbnail_resources.length > 0) {
			images.low_resolution = new InsResolution();
			InsMediaData.ThumbnailResource thumbnailResource = node.thumbnail_resources[node.thumbnail_resources.length - 1];

			images.low_resolution.url = thumbnailResource.src;
			images.low_resolution.width = thumbnailResource.config_width;
			images.low_resolution.height = thumbnailResource.config_height;
		} else {
			images.low_resolution = images.standard_resolution;
		}
		return images;
	}

	/**
	 * The media id becomes the filename. Caption, location and like count are read from the given
	 * node, so sidecar children take them from the parent post node.
	 */
	private ImageEntry createEntry(String id, Date shotDate, InsMediaData.Node node, InsImages images, String description) {
		ImageEntry imageEntry = new ImageEntry();
		imageEntry.filename = id;
		imageEntry.description = description;
		imageEntry.caption = extractCaption(node);
		imageEntry.shotDate = shotDate;
		imageEntry.favorite = false;
		imageEntry.location = node.location == null ? "" : node.location.name;
		imageEntry.image = toResolution(images.standard_resolution);
		imageEntry.thumbnail = toResolution(images.low_resolution);
		imageEntry.likeCount = node.edge_liked_by == null? 0 : node.edge_liked_by.count;

		return imageEntry;
	}

	/**
	 * Returns an empty list when the node has no shortcode, since the request URL is built from
	 * it.
	 */
	private List<ImageEntry> fetchSidecarEntries(Date shotDate, InsMediaData.Node node, String description) throws Exception {
		List<ImageEntry> result = new LinkedList<>();

		if (TextUtils.isEmpty(node.shortcode)) {
			return result;
		}

		String imageRequestFormat = PhotoSourceHosts.instagram() + "/p/%s/?__a=1";
		String url = String.format(imageRequestFormat, node.shortcode);
		// Every call writes to the same fixed cache file and overwrites the previous download;
		// this works only because the calls run one after another inside the loop.
		String filename = "instagram_temp.txt";
		String targetFile = PathUtils.join(new String[]{AppDirectories.getCacheDirectory(), filename});
		try {
			String token = Prefs.InstagramPrefs.getCookies(AppContext.getApplication());
			// The stored Instagram cookies are sent as the token for the download.
			DownloadFile.Result downloadResult = new DownloadFile(url, targetFile, token).sync();
			InsMediaData.InsGraphql graphql;
			try (JsonReader jsonReader = new JsonReader(new FileReader(downloadResult.data))) {
				graphql = new Gson().fromJson(jsonReader, InsMediaData.InsGraphql.class);
			}
			if (graphql != null && graphql.graphql != null && graphql.graphql.shortcode_media != null) {
				InsMediaData.Node shortcodeMedia = graphql.graphql.shortcode_media;
				// A post with no sidecar children is treated as a single image taken from the
				// fetched media, unless that media is a video.
				if (shortcodeMedia == null || shortcodeMedia.edge_sidecar_to_children == null ||
						shortcodeMedia.edge_sidecar_to_children.edges == null ||
						shortcodeMedia.edge_sidecar_to_children.edges.length == 0) {
					if (!shortcodeMedia.is_video) {
						InsImages images = buildImages(shortcodeMedia);
						ImageEntry entry = createEntry(shortcodeMedia.id, shotDate, node, images, description);
						result.add(0, entry);
					}
					return result;
				}

				InsMediaData.Edge[] insImages = shortcodeMedia.edge_sidecar_to_children.edges;
				// Only the first child keeps the post caption.
				boolean first = true;
				// The first flag is cleared only after a non-video child is added, so a leading
				// video does not use up the caption.
				for (InsMediaData.Edge insImageResult : insImages) {
					if (insImageResult.node == null || insImageResult.node.is_video) {
						continue;
					}

					InsImages images = buildImages(insImageResult.node);

					ImageEntry entry = createEntry(insImageResult.node.id, shotDate, node, images, description);
					entry.favorite = false;
					if (!first) {
						entry.caption = "";
					}
					result.add(entry);
					first = false;
				}
			}
		} catch (BaseServiceApiException e) {
			throw new InstagramTokenInvalidException();
		}

		return result;
	}

	private String extractCaption(InsMediaData.Node node) {
		String caption = "";
		if (node == null || node.edge_media_to_caption == null ||
				node.edge_media_to_caption.edges == null ||
				node.edge_media_to_caption.edges.length <= 0) {
			return caption;
		}

		InsMediaData.CaptionEdge[] edges = node.edge_media_to_caption.edges;
		// Only the first caption edge is used; if it has no node, the caption stays empty.
		InsMediaData.CaptionEdge edge = edges[0];
		if (edge.node != null) {
			caption = edge.node.text;
		}

		return caption;
	}

	/**
	 * A null resolution gives a null ImageInfo; otherwise height, width and url are copied into a
	 * new object.
	 */
	private ImageInfo toResolution(InsResolution res) {
		if (res == null) {
			return null;
		}

		ImageInfo resolution = new ImageInfo();
		resolution.height = res.height;
		resolution.width = res.width;
		resolution.url = res.url;

		return resolution;
	}

}
