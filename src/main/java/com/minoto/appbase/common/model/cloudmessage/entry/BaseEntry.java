/*
 * Serializable fields shared by every push payload, filled from a Bundle so entries can travel as
 * Intent extras; a null bundle raises NullPointerException and absent keys leave fields null.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.os.Bundle;

import java.io.Serializable;

public class BaseEntry implements Serializable{
    private static final long serialVersionUID = 3744093850189604384L;

    public static final String INTENT_KEY = BaseEntry.class.getName();

    public String bizType;
    public String title;
    public String message;
    public String id;

    BaseEntry(Bundle bundle) {
        if (bundle == null) {
            throw null;
        }
        bizType = bundle.getString("bizType");
        title = bundle.getString("title");
        message = bundle.getString("message");

        // The id comes from the campaignId key for every subclass, order entries included.
        id = bundle.getString("campaignId");
    }

}
