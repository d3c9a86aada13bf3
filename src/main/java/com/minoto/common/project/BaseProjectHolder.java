/*
 * Wraps one project with its local storage identity and saves it through ImageRepository. update
 * inserts a new record while uidpk is still -1 and stores the returned key. After that, update
 * rewrites the stored version and the serialized JSON of the existing record. The serialized form
 * is a JSON string with the project under the key project.
 */
package com.minoto.common.project;

import com.minoto.common.ProductType;
import com.minoto.common.data.UserSession;
import com.minoto.common.data.model.ASProjectEntity;
import com.minoto.common.logging.ErrorLogger;
import com.minoto.common.utils.DeviceUtils;

import java.util.Date;

import org.json.JSONObject;

public class BaseProjectHolder<T extends BaseProject> implements Serializer<String> {
    private static final long serialVersionUID = 7343744722781970316L;
    /**
     * 项目数据版本
     */
    private final int LATEST_VERSION = 14;
    /**
     * 数据库表主键
     */
    public long uidpk;
    /**
     * 产品类型
     */
    public ProductType productType;
    /**
     * 本地项目id
     */
    public String projectLocalId;
    /**
     * 当前项目
     */
    protected T project;

    public BaseProjectHolder(ProductType kindProduct, T project) {
        super();
        this.uidpk = -1;
        this.productType = kindProduct;
        this.projectLocalId = DeviceUtils.randomUuid();
        this.project = project;
    }


    /**
     * Builds a record from project and product fields; the full serialized project goes into
     * setTitle and the local id into setName. Any exception is logged and reported as false, which
     * leaves uidpk at -1, so the next update tries to insert again.
     */
    private boolean insert() {
        ErrorLogger.log("insert......");
        try {
            ASProjectEntity record = new ASProjectEntity();
            record.setPath(this.project.guid);
            record.setThumbPath(this.project.title);
            record.setHash(this.productType.getId());
            record.setCover(this.productType.getCategory());
            record.setParentId(UserSession.getUserId());
            record.setAuthor(this.project.title);
            record.setSortOrder(0);
            record.setTitle(serialize());
            record.setCreatedTime(new Date());
            record.setUpdatedTime(new Date());
            record.setName(this.projectLocalId);
            record.setType(LATEST_VERSION);
            this.uidpk = ImageRepository.insertRecord(record);
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
            return false;
        }
    }

    /**
     * 更新kind
     */
    public boolean update() {
        ErrorLogger.log("update......");
        try {
            if (this.uidpk == -1) {
                return insert();
            }
            // The updated date is refreshed before serialize, so the saved JSON carries the new
            // timestamp.
            this.project.setUpdatedDate();
            ImageRepository.updateVersion(this.uidpk, LATEST_VERSION);
            ImageRepository.setProjectXml(this.uidpk, this.serialize());
            return true;
        } catch (Exception ex) {
            ErrorLogger.logError(ex);
        }
        return false;
    }


    @Override
    public void deserialize(String data) throws Exception {
        // With no project there is nothing to fill, so the data is ignored.
        if (this.project == null) {
            return;
        }
        JSONObject jsonOb = new JSONObject(data);
        // A missing project key passes null, which BaseProject.deserialize treats as a no-op.
        this.project.deserialize(jsonOb.optJSONObject("project"));
    }

    @Override
    public String serialize() throws Exception {
        JSONObject jsonOb = new JSONObject();
        jsonOb.put("project", this.project.serialize());
        return jsonOb.toString();
    }

    public T project() {
        return this.project;
    }

    public String skuJson() {
        return this.project.skuJson();
    }

    public boolean isExistInCart() {
        return ImageRepository.isInCart(this.uidpk);
    }
}
