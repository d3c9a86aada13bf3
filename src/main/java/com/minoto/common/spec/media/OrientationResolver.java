/*
 * Maps a size string to Portrait when SizeUtils.isPortrait returns true, and to Landscape in every
 * other case.
 */
package com.minoto.common.spec.media;

import com.minoto.common.model.AsOrientation;
import com.minoto.common.utils.SizeUtils;

/**
 * Определение ориентации
 *
 */
public final class OrientationResolver
{
    public static AsOrientation resolveOrientation(String widthHeight)
    {
        return SizeUtils.isPortrait(widthHeight) ? AsOrientation.Portrait : AsOrientation.Landscape;
    }
}
