/*
 * Starts a new baby book or reopens an existing one. createNewProject needs a stored archive
 * title; without one it opens the name screen, whose VolumeNameCallback runs createNewProject
 * again. With a title it builds product, client and default-cover options and asks
 * ArchiveProjectSizesProvider for sizes. The chosen size goes to BabyBookOnSelectSizeAction,
 * directly when there is at most one size, otherwise through the size picker. recoverOldProject
 * opens the page list for an existing project id.
 */
package com.minoto.archive.babybook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minoto.archive.ArchivePageListActivity;
import com.minoto.archive.ArchiveProjectSizesProvider;
import com.minoto.archive.ArchiveVolumeNameActivity;
import com.minoto.archive.ArchiveHost;
import com.minoto.archive.R;
import com.minoto.common.AppContext;
import com.minoto.common.spec.AsSpec;
import com.minoto.common.utils.StringResources;
import com.minoto.productbase.archive.ArchiveTitleStore;
import com.minoto.productbase.model.ASProductSizeVo;
import com.minoto.productbase.model.project.ProjectOnSelectSizeAction;
import com.minoto.productbase.model.spec.SpecCache;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyBookMakeMediator extends ZnoProductMakeMediator {


	@Override
	public void createNewProject(UIProduct product) {
		Context context=AppContext.getActivity();
		String babyName= ArchiveTitleStore.getArchiveTitle(product.productType);
		if(TextUtils.isEmpty(babyName)){
			ArchiveVolumeNameActivity.start(context,product, StringResources.getString(R.string.baby_information), StringResources.getString(R.string.baby_name),VolumeNameCallback.class);
			return;
		}
        AsSpec spec= SpecCache.getSpec(product.productType);
	
		HashMap<String,String> options=new HashMap<>();
		options.put("product",product.productType.getServiceId());
		options.put("client", "android");
        // The default cover is looked up with product and client already in the options map, which
        // is passed to the lookup.
        options.put("cover", spec.getDefaultConfigurableOptionValue("cover",options));
        ArrayList<ASProductSizeVo> sizes=new ArchiveProjectSizesProvider(spec,options).getSizes();
        ProjectOnSelectSizeAction actionOnSelectSize=new BabyBookOnSelectSizeAction(product,options);
        // With a single size the picker is skipped and that size is applied at once.
        if(sizes.size()<=1){
            actionOnSelectSize.onSelectSize(sizes.get(0));
            return;
        }
        Intent pageSizeIntent=ArchiveHost.getInstance().getIntentFactory().createSizeIntent(context,product.webProductCode, sizes,actionOnSelectSize);
        context.startActivity(pageSizeIntent);
	}

	@Override
	public void recoverOldProject(UIProduct product, long uidpk) {
		AppContext.getActivity().startActivity(ArchivePageListActivity.createIntent(product, uidpk));
	}



	/**
	 * Holds no state: it creates a new mediator and reruns createNewProject, so the title check
	 * runs again.
	 */
	public static class VolumeNameCallback implements ArchiveVolumeNameActivity.NameCallback {

		@Override
		public void onNamed(Context context, UIProduct product) {
			new BabyBookMakeMediator().createNewProject(product);
		}
	}
}
