package com.minoto.photobooks.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.minoto.appbase.common.model.cloudmessage.CloudMessageTracker;
import com.minoto.appbase.common.model.cloudmessage.entry.ASCampaignEntry;
import com.minoto.uilib.activity.BaseActivity;
import com.minoto.uilib.model.common.AppLifecycleHelper;

/**
 * The launcher screen, and the way in while the app is not open yet (an outside link through
 * ZnoIntentActionActivity, a campaign notification). It marks the app as opened, tracks the
 * opened campaign, and hands the link, or else the campaign's link page, to the main screen,
 * which routes it; then it closes.
 */
public class ASSplashActivity extends BaseActivity {

    /**
     * Both the link and the campaign may be null.
     */
    public static Intent createIntent(Context context, Uri uri, ASCampaignEntry campaignEntry) {
        Intent intent = new Intent(context, ASSplashActivity.class);
        if (uri != null) {
            intent.setData(uri);
        }
        if (campaignEntry != null) {
            intent.putExtra(ASCampaignEntry.INTENT_EXTRA_CAMPAIGN_ENTRY, campaignEntry);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLifecycleHelper.appOpened = true;

        Intent intent = getIntent();
        CloudMessageTracker.trackIntent(intent);

        Uri link = intent.getData();
        ASCampaignEntry campaign = (ASCampaignEntry) intent.getSerializableExtra(ASCampaignEntry.INTENT_EXTRA_CAMPAIGN_ENTRY);
        if (link == null && campaign != null && !TextUtils.isEmpty(campaign.linkpage)) {
            link = Uri.parse(campaign.linkpage);
        }
        startActivity(ASMainActivity.createIntent(this, link));
        finish();
    }
}
