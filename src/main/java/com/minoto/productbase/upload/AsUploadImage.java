package com.minoto.productbase.upload;

import java.io.Serializable;

/**
 * The image of one upload task: the server image id it is uploaded under, the local path or
 * content URI of the file, its file name, and a tag the upload sets when it ends (1 uploaded,
 * 2 failed).
 */
public class AsUploadImage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String imageId;
    private String image;
    private String imageName;
    private int tag;

    public String getImageId()
    {
        return imageId;
    }

    public void setImageId(String imageId)
    {
        this.imageId = imageId;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getImageName()
    {
        return imageName;
    }

    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }

    public void setTag(int tag)
    {
        this.tag = tag;
    }
}
