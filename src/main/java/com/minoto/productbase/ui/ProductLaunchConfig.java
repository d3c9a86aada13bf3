/*
 * Holds launch settings for one product type. The code and the interceptor and mediator classes
 * are fixed at construction; the activity and upgrade patch classes, title, subtitle and tags are
 * set afterwards and stay null until then. It only stores values: the classes are kept as Class
 * objects and never instantiated here.
 */
package com.minoto.productbase.ui;

import android.app.Activity;

import com.minoto.productbase.model.project.AbstractBaseVersionUpgradePatch;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.HashSet;

public class ProductLaunchConfig {
    private boolean enabled;
    private int code;
    private Class<? extends SelectProductInterceptor> selectInterceptor;
    private Class<? extends ZnoProductMakeMediator> makeMediator;
    private Class<? extends Activity> activityClass;
    private Class<? extends Activity> secondaryActivityClass;

    private Class<? extends AbstractBaseVersionUpgradePatch> upgradePatchClass;

    private String subtitle;
    private String title;

    /**
     * getTags returns this same set rather than a copy, so changes made through it change this
     * config.
     */
    private HashSet<String> tags;

    /**
     * Only code, selectInterceptor and makeMediator are set here; every other field keeps its
     * default until its setter is called.
     */
    public ProductLaunchConfig(int code, Class<? extends SelectProductInterceptor> selectInterceptor,
                               Class<? extends ZnoProductMakeMediator> makeMediator) {
        this.code = code;
        this.selectInterceptor = selectInterceptor;
        this.makeMediator = makeMediator;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCode() {
        return code;
    }

    public Class<? extends SelectProductInterceptor> getSelectInterceptor() {
        return selectInterceptor;
    }

    public Class<? extends ZnoProductMakeMediator> getMakeMediator() {
        return makeMediator;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<? extends Activity> getSecondaryActivityClass() {
        return secondaryActivityClass;
    }


    public Class<? extends AbstractBaseVersionUpgradePatch> getUpgradePatchClass() {
        return upgradePatchClass;
    }

    public void setUpgradePatchClass(Class<? extends AbstractBaseVersionUpgradePatch> upgradePatchClass) {
        this.upgradePatchClass = upgradePatchClass;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashSet<String> getTags() {
        return tags;
    }

    public void setTags(HashSet<String> tags) {
        this.tags = tags;
    }
}
