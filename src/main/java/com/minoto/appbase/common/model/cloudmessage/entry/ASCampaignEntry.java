/*
 * Campaign push payload: the base fields plus the linkpage value, which CampaignEntryHandler
 * reports on receipt.
 */
package com.minoto.appbase.common.model.cloudmessage.entry;

import android.os.Bundle;

public class ASCampaignEntry extends BaseEntry {
    /**
     * Extra key that CloudMessageTracker reads to count an opened campaign.
     */
    public static final String INTENT_EXTRA_CAMPAIGN_ENTRY = "INTENT_EXTRA_CAMPAIGN_ENTRY";
    private static final long serialVersionUID = -7710666215503553457L;

    public String linkpage;

    public ASCampaignEntry(Bundle bundle) {
        super(bundle);
        linkpage = bundle.getString("linkpage");
    }
}
