package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.minoto.uilib.model.glide.ZnoAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Installs the app's Glide module, ZnoAppGlideModule. Glide looks this class up by name when it
 * starts; Glide's annotation processor would write it, but the build runs without the processor
 * (it would also write GlideRequests, GlideRequest and GlideOptions, which the app keeps as its own
 * classes), so it is written here in the shape the processor gives it.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ZnoAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new ZnoAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
