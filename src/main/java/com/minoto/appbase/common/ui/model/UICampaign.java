/*
 * Serializable home item that holds the campaign data list from GetCampaigns, keeping the list
 * reference the constructor receives.
 */
package com.minoto.appbase.common.ui.model;

import com.minoto.network.service.GetCampaigns;

import java.util.List;

public class UICampaign implements UIHomeItem {
	private static final long serialVersionUID = -3822555355313887619L;
	public final List<GetCampaigns.Data> campaigns;

    public UICampaign(List<GetCampaigns.Data> campaigns) {
        this.campaigns = campaigns;
    }
}
