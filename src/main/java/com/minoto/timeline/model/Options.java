package com.minoto.timeline.model;

import java.util.List;

/**
 * The stored book options, one entry per product (config/options.json): which of the date,
 * location, caption and likes of a photo are printed beside it.
 */
public class Options {
    public List<Option> options;

    public static class Option {
        /**
         * The product's service id, e.g. "InstagramBook".
         */
        public String productId;
        public boolean date;
        public boolean location;
        public boolean caption;
        public boolean likes;

        public Option() {
        }

        /**
         * All four flags on: what a product prints until the user changes its options.
         */
        public Option(String productId) {
            this.productId = productId;
            this.date = true;
            this.location = true;
            this.caption = true;
            this.likes = true;
        }
    }
}
