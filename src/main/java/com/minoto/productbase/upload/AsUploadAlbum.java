package com.minoto.productbase.upload;

import java.io.Serializable;

/**
 * The album an upload goes into on the server: its id and name, sent with each image as albumId
 * and title.
 */
public class AsUploadAlbum implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
