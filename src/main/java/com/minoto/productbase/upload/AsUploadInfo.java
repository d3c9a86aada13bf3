/*
 * Serializable record of one upload job: the user's uid, image and album details, project and
 * order identifiers, upload module, task uid and last task status. Only the user's uid is stored,
 * and getUser looks the user up through UserSession on each call. Every member is a plain getter
 * or setter except getUser, and setUserUidpk, which returns this so the call can be chained.
 */
package com.minoto.productbase.upload;

import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.Layout2;

import java.io.Serializable;

public class AsUploadInfo implements Serializable
{
    /**
     * The fixed serial version keeps previously serialized instances readable. Changing it makes
     * them fail to deserialize.
     */
    private static final long serialVersionUID = 2841018073322897078L;

    private long userUidpk;

    private AsUploadImage imageInfo;
    private AsUploadAlbum albumInfo;
    private long projectUidpk;
    private String projectId;
    private String orderId;

    private String uploadModule;
    private long taskUidpk;
    /**
     * Boxed so that an unset status stays null, distinct from every numeric status.
     */
    private Integer lastTaskStatus;


    public Layout2 getUser()
    {
        // The result depends on what UserSession currently holds for this uid, not on anything
        // stored in this object.
        Layout2 user = UserSession.findUser(userUidpk);

        return user;
    }


    public AsUploadImage getImageInfo()
    {
        return imageInfo;
    }

    public void setImageInfo(AsUploadImage imageInfo)
    {
        this.imageInfo = imageInfo;
    }

    public AsUploadAlbum getAlbumInfo()
    {
        return albumInfo;
    }

    public void setAlbumInfo(AsUploadAlbum albumInfo)
    {
        this.albumInfo = albumInfo;
    }

    public long getProjectUidpk()
    {
        return projectUidpk;
    }

    public void setProjectUidpk(long projectUidpk)
    {
        this.projectUidpk = projectUidpk;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public String getUploadModule()
    {
        return uploadModule;
    }

    public void setUploadModule(String uploadModule)
    {
        this.uploadModule = uploadModule;
    }

    public long getTaskUidpk()
    {
        return taskUidpk;
    }

    public void setTaskUidpk(long taskUidpk)
    {
        this.taskUidpk = taskUidpk;
    }

    public Integer getLastTaskStatus()
    {
        return lastTaskStatus;
    }

    public void setLastTaskStatus(Integer lastTaskStatus)
    {
        this.lastTaskStatus = lastTaskStatus;
    }

    public long getUserUidpk()
    {
        return userUidpk;
    }

    public AsUploadInfo setUserUidpk(long userUidpk)
    {
        this.userUidpk = userUidpk;
        return this;
    }

}
