/*
 * Immutable width and height pair with value equality, printed as 640x480.
 */
package com.minoto.common.spec;

public final class ImageSize
{
    private final int width;
    private final int height;

    public ImageSize (int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Sizes are equal only when width and height both match, so 640x480 and 480x640 differ.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (this == obj)
        {
            return true;
        }

        if( !(obj instanceof ImageSize) )
               return false;

        ImageSize size = (ImageSize) obj;

        return this.width == size.width && this.height == size.height;

    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }

    @Override
    public int hashCode()
    {
        // Width's 16-bit halves are swapped before the XOR with height, so swapped sizes usually
        // differ: 1x2 hashes to 65538 and 2x1 to 131073.
        return height ^ ((width << 16) | (width >>> 16));
    }
}
