/*
 * Plain holders that Gson fills from Instagram's JSON. A timeline page nests data, then user, then
 * the media edges, whose count, cursor and edge list drive InsImageGetter's page loop. Each Edge
 * wraps a Node that carries one post's details, and a Node can hold child Edges of its own in
 * edge_sidecar_to_children. Captions nest one level deeper. Absent keys leave fields null, zero or
 * false, so readers check them before use.
 */
package com.minoto.timeline.instagram.model;

import java.util.Date;

/**
 * The Instagram web (graphql) media JSON the timeline reads: a page of the user's timeline media
 * (TimelinePage) and one post's details (InsGraphql, from p/&lt;shortcode&gt;/?__a=1). Field names are
 * the JSON keys.
 */
public class InsMediaData {

    /**
     * {"data":{"user":{"edge_owner_to_timeline_media":{"count":..,"page_info":{..},"edges":[..]}}}}
     */
    public static class TimelinePage {
        public PageData data;
    }

    public static class PageData {
        public PageUser user;
    }

    public static class PageUser {
        public MediaEdges edge_owner_to_timeline_media;
    }

    public static class MediaEdges {
        /**
         * The user's total media, not this page's. InsImageGetter reads it only from the first
         * page and sets its progress max to twice this value.
         */
        public int count;
        public PageInfo page_info;
        public Edge[] edges;
    }

    public static class PageInfo {
        public boolean has_next_page;
        /**
         * Sent back as the after variable to fetch the next page, and read only while
         * has_next_page is true.
         */
        public String end_cursor;
    }

    /**
     * {"graphql":{"shortcode_media":{..}}}
     */
    public static class InsGraphql {
        public Graphql graphql;
    }

    public static class Graphql {
        public Node shortcode_media;
    }

    public static class Edge {
        public Node node;

        /**
         * The node's taken_at_timestamp (seconds), or null when there is no node or no time.
         */
        public Date getTakenDate() {
            // A missing or non-positive timestamp yields no date, so such an edge never ends a
            // fetch bounded by a since date.
            if (node == null || node.taken_at_timestamp <= 0) {
                return null;
            }
            // Seconds become milliseconds in long arithmetic, so 1600000000 becomes 1600000000000.
            return new Date(node.taken_at_timestamp * 1000L);
        }
    }

    public static class Node {
        public String id;
        public String __typename;
        public String shortcode;
        public boolean is_video;
        public String display_url;
        public long taken_at_timestamp;
        public Dimensions dimensions;
        public ThumbnailResource[] thumbnail_resources;
        public Location location;
        public Count edge_liked_by;
        public CaptionEdges edge_media_to_caption;
        public SidecarEdges edge_sidecar_to_children;
    }

    public static class Dimensions {
        public int width;
        public int height;
    }

    public static class ThumbnailResource {
        public String src;
        public int config_width;
        public int config_height;
    }

    public static class Location {
        public String name;
    }

    public static class Count {
        public int count;
    }

    public static class CaptionEdges {
        public CaptionEdge[] edges;
    }

    public static class CaptionEdge {
        public CaptionNode node;
    }

    public static class CaptionNode {
        public String text;
    }

    public static class SidecarEdges {
        public Edge[] edges;
    }
}
