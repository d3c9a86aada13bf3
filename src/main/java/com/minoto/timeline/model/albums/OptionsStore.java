/*
 * Keeps product options as JSON in config/options.json, read in full on each lookup and rewritten
 * in full on each save.
 */
package com.minoto.timeline.model.albums;

import com.minoto.common.utils.FileIo;
import com.minoto.common.utils.JsonMapper;
import com.minoto.timeline.model.Options;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OptionsStore {

    public Options loadOptions() {
        // Each new AppDataDir creates the config folder when needed.
        File file = new AppDataDir("config", "options.json").getFile();
        if (file.exists()) {
            String options = FileIo.readFile(file);
            return JsonMapper.fromJson(options, Options.class);
        }

        // A missing file yields null rather than empty options.
        return null;
    }

    public Options.Option findOption(String productId) {
        Options options = loadOptions();
        if (options != null && options.options != null && options.options.size() > 0) {
            for (Options.Option option : options.options) {
                // Product ids match case-insensitively and the first match wins.
                if (option.productId.equalsIgnoreCase(productId)) {
                    return option;
                }
            }
        }

        return null;
    }

    public void saveOptions(Options options) {
        File file = new AppDataDir("config", "options.json").getFile();
        FileIo.writeFile(JsonMapper.toJson(options), file);
    }

    /**
     * Merges one option into the stored set: an entry with the same product id, ignoring case, has
     * only its date, location, caption and likes copied; otherwise the option is appended, and a
     * missing file or empty list starts a new list.
     */
    public void updateOption(Options.Option other) {
        Options options = loadOptions();
        boolean isUpdated = false;

        if (options != null) {
            if (options.options != null && options.options.size() > 0) {
                for (Options.Option option : options.options) {
                    if (other.productId.equalsIgnoreCase(option.productId)) {
                        option.date = other.date;
                        option.location = other.location;
                        option.caption = other.caption;
                        option.likes = other.likes;
                        isUpdated = true;
                        break;
                    }
                }

                if (!isUpdated) {
                    options.options.add(other);
                }
            } else {
                List<Options.Option> list = new ArrayList<>();
                list.add(other);
                options.options = list;
            }
        } else {
            options = new Options();
            List<Options.Option> list = new ArrayList<>();
            list.add(other);
            options.options = list;
        }

        // Every branch ends with a full rewrite of the file.
        saveOptions(options);

    }

}
