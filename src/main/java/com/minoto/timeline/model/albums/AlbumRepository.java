/*
 * Pages through an album's Google Photos images, keeping the next page token so a later call
 * without refresh continues where the last one stopped.
 */
package com.minoto.timeline.model.albums;

import com.minoto.productbase.album.AlbumVO;

import java.util.ArrayList;

public class AlbumRepository {
    private String pageToken;

    public AlbumRepository() {
    }

    public ArrayList<AlbumVO> getAlbums(String accessToken) {
        return new GooglePhotosClient().getAlbums(accessToken);
    }

    /**
     * refresh restarts from the first page; otherwise a page is fetched only while a token
     * remains. Below 50 held images it recurses, so kept pages of 30 and 45 stop at 75.
     */
    public AlbumVO loadAlbumImages(String accessToken, AlbumVO albumVO, boolean refresh) throws Exception {
        if (refresh) {
            this.pageToken = null;
        }


        if (refresh || this.pageToken != null) {
            GooglePhotosClient.AlbumImagesResult result = new GooglePhotosClient().fetchAlbumImages(albumVO.id, this.pageToken, 50, accessToken);
            if (result.successful) {
                albumVO.images.addAll(result.images);
                this.pageToken = result.nextToken;

                if (albumVO.images.size() < 50) {
                    return loadAlbumImages(accessToken, albumVO, false);
                }
            } else {
                throw new Exception(result.errorMessage);
            }
        }

        return albumVO;
    }

    public String getPageToken() {
        return pageToken;
    }

}
