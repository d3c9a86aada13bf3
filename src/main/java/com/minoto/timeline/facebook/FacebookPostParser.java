/*
 * Turns one page of Graph posts JSON into ImageEntry objects, one for each photo attachment. It
 * keeps only posts with status_type added_photos and skips profile-picture updates. The caller
 * supplies the output list, a set of already stored image URLs and a URL set that persists across
 * pages. That set keeps a photo from being added twice. Author picture, time and place are copied
 * onto every image of a post, while the message and like count go only to its first image.
 * formatDate uses the same pattern to build the since filter.
 */
package com.minoto.timeline.facebook;

import android.text.TextUtils;

import com.minoto.timeline.model.ImageEntry;
import com.minoto.timeline.model.ImageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPostParser {

    /**
     * Shared by parsing and formatDate, so a since value written from a stored date is in the same
     * form that created_time is read in.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Mutates and returns the list it was given; a null object or a missing data array returns it
     * unchanged.
     */
    public List<ImageEntry> parsePosts(JSONObject jsonObject, Set<String> existingImages, List<ImageEntry> posts, Set<String> imageUrls) {
        if(jsonObject == null) return posts;
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if(jsonArray == null) return posts;
        for(int i=0; i < jsonArray.length(); i++){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                String storyType = json.optString("status_type");
                if(TextUtils.equals("added_photos", storyType)) {
                    parsePost(json, existingImages, posts, imageUrls);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return posts;
    }

    private void parsePost(JSONObject json, Set<String> existingImages, List<ImageEntry> posts, Set<String> imageUrls) {
        if(isProfilePictureUpdate(json)) return;
        JSONObject attachments = json.optJSONObject("attachments");
        if(attachments == null) return;
        String authorPictureUrl = parseAuthorPictureUrl(json);
        String message = parseMessage(json);
        Date createdTime = parseCreatedTime(json);
        String location = parsePlaceName(json);
        int likeCount = parseLikeCount(json);

        List<ImageEntry> postImages = new LinkedList<>();
        // URLs already seen in earlier posts or pages are dropped here, so a photo shared by two
        // posts is kept only with the first.
        collectPhotos(attachments, postImages, imageUrls);

        // Walk backwards so the post's first image ends up first; only it carries message and likes.
        for(int i = postImages.size() - 1; i >=0; i--) {
            ImageEntry post = postImages.get(i);
            if(!existingImages.contains(post.image.url)) {
                // The image URL doubles as the filename, and it is also the key checked against
                // existingImages.
                post.filename = post.image.url;
                post.caption = i == 0 ? message : "";
                post.likeCount = i == 0 ? likeCount : 0;
                post.description = authorPictureUrl;
                post.shotDate = createdTime;
                post.location = location;
                post.favorite = false;
                // Inserting at the front also puts each post before those parsed earlier. For
                // example, a post A with a1 and a2 followed by a post B with b1 yields b1, a1, a2.
                posts.add(0, post);
            }
        }
    }

    private int parseLikeCount(JSONObject json) {
        JSONObject likes = json.optJSONObject("likes");
        if(likes != null) {
            JSONObject summary = likes.optJSONObject("summary");
            if(summary != null) {
                return summary.optInt("total_count");
            }
        }
        return 0;
    }

    private String parsePlaceName(JSONObject json) {
        JSONObject place = json.optJSONObject("place");
        if(place != null) {
            return place.optString("name");
        }
        return "";
    }

    /**
     * Matches a story text containing both "updated" and "profile picture", with case significant.
     */
    private boolean isProfilePictureUpdate(JSONObject json) {
        String story = json.optString("story");
        return !TextUtils.isEmpty(story) && story.indexOf("updated") != -1 && story.indexOf("profile picture") != -1;
    }

    /**
     * Returns null when created_time is missing or does not match the pattern, so an entry's
     * shotDate can be null.
     */
    private Date parseCreatedTime(JSONObject json) {
        String createdTime = json.optString("created_time");
        Date date = null;
        try {
            date = dateFormat.parse(createdTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private String parseMessage(JSONObject json) {
        return json.optString("message");
    }

    /**
     * Follows from, then picture, then data to the url field, and returns an empty string as soon
     * as one level is missing.
     */
    private String parseAuthorPictureUrl(JSONObject json) {
        String url = "";
        JSONObject authorObj = json.optJSONObject("from");
        if(authorObj == null) return url;
        JSONObject picObj = authorObj.optJSONObject("picture");
        if(picObj == null) return url;
        JSONObject dataObj = picObj.optJSONObject("data");
        if(dataObj == null) return url;
        return dataObj.optString("url");
    }

    /**
     * An attachment that has subattachments contributes only those, through recursion, and is not
     * parsed as a photo itself. Each accepted entry is added to the list and its URL to imageUrls
     * together, so the two stay in step.
     */
    private void collectPhotos(JSONObject attachments, List<ImageEntry> posts, Set<String> imageUrls) {
        JSONArray jsonArray = attachments.optJSONArray("data");
        if(jsonArray == null) return;
        for(int i = 0; i < jsonArray.length(); i++) {
            JSONObject json;
            try {
                json = jsonArray.getJSONObject(i);
                if(json == null) continue;
                JSONObject subattachObjs = json.optJSONObject("subattachments");
                if(subattachObjs != null) {
                    collectPhotos(subattachObjs, posts, imageUrls);
                } else {
                    ImageEntry imageEntry = parsePhoto(json);
                    if (imageEntry != null && !imageUrls.contains(imageEntry.image.url)) {
                        posts.add(imageEntry);
                        imageUrls.add(imageEntry.image.url);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless the type is photo and media.image exists; thumbnail refers to the same
     * ImageInfo object as image, not a copy.
     */
    private ImageEntry parsePhoto(JSONObject json) {
        ImageEntry imageEntry = null;
        String type = json.optString("type");
        if(TextUtils.equals("photo", type)) {
            JSONObject media = json.optJSONObject("media");
            if(media != null) {
                JSONObject imageJson = media.optJSONObject("image");
                if (imageJson != null) {
                    imageEntry = new ImageEntry();
                    imageEntry.image = new ImageInfo();
                    imageEntry.image.url = imageJson.optString("src");
                    imageEntry.image.width = imageJson.optInt("width");
                    imageEntry.image.height = imageJson.optInt("height");
                    imageEntry.thumbnail = imageEntry.image;
                }
            }
        }
        return imageEntry;
    }

    public String formatDate(Date date) {
        return dateFormat.format(date);
    }
}
