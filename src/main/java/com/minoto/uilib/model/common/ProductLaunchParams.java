/*
 * Carries a product type and project uid between activities as Intent extras, reading them back
 * under the same keys that createIntent writes.
 */
package com.minoto.uilib.model.common;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.project.ImageRepository;

public class ProductLaunchParams {
	
	public ProductType productType;
	public long projectUid;
	
	/**
	 * Unboxes projectUid, so passing a null Long throws NullPointerException.
	 */
	public ProductLaunchParams(ProductType productType, Long projectUid){
		this.productType = productType;
		this.projectUid  = projectUid;
	}
	
	
	public ProductLaunchParams(Intent intent){
		this.productType   = (ProductType)intent.getSerializableExtra("INTENT_EXTRA_PRODUCT_TYPE");
		this.projectUid      = intent.getLongExtra("INTENT_EXTRA_UIDPK", -1);
		// -1 means the uid extra was absent; the uid is then looked up by the product type's id,
		// and stays -1 when the type is also missing.
		if(this.projectUid == -1 && this.productType != null){
			this.projectUid =  ImageRepository.findIdByProductType(this.productType.getId());
		}

	}
	
	public Intent createIntent(Context context, Class activityType){
		Intent intent = new Intent(context, activityType);
		intent.putExtra("INTENT_EXTRA_UIDPK", projectUid);
		intent.putExtra("INTENT_EXTRA_PRODUCT_TYPE", productType);
		
		return intent;
	}
	
}
