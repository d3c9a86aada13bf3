/*
 * Loads an OptionConfig from an asset file: the file is opened through the activity, parsed by the
 * spec reader into a fresh config, then passed to the config processor before being returned.
 */
package com.minoto.productbase.ui.options;

import android.app.Activity;

import com.minoto.productbase.model.spec.SpecXmlReader;
import com.minoto.resources.AssetStreamSource;

public class OptionConfigLoader {
	Activity        activity;
	SpecXmlReader model;

	public OptionConfigLoader(Activity activity, SpecXmlReader model) {
		this.activity = activity;
		this.model = model;
	}

	public OptionConfig load(String optionsFile) {
		com.minoto.resources.AssetStreamSource source = new AssetStreamSource(activity, optionsFile);
		OptionConfig optionConfig = new OptionConfig();
		model.readSpec(optionConfig, source);
        com.minoto.productbase.model.ConfigSupport.OptionConfigProcessor.process(optionConfig);
        return optionConfig;
	}
}
