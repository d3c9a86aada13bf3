package com.minoto.productbase.model;

import com.minoto.productbase.ui.options.OptionConfig;
import com.minoto.productbase.ui.options.OptionRootMenu;

import java.util.Iterator;

/**
 * Steps run on a product's option menus once they are read.
 */
public final class ConfigSupport {

    private ConfigSupport() {
    }

    /**
     * Tidies a parsed options layout before tabs are built from it.
     */
    public static final class OptionConfigProcessor {

        private OptionConfigProcessor() {
        }

        /**
         * Drops root menus that hold no menu, as they would make empty tabs.
         */
        public static void process(OptionConfig config) {
            Iterator<OptionRootMenu> it = config.optionRootMenus.iterator();
            while (it.hasNext()) {
                if (it.next().menus.isEmpty()) {
                    it.remove();
                }
            }
        }
    }
}
