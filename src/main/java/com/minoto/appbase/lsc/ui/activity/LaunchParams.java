/*
 * Carries the editor screens' launch arguments between activities as Intent extras. toIntent
 * writes five extras under fixed keys and the Intent constructor reads the same keys back, so the
 * two must stay in step. forUid builds a preset set of arguments for a given project id.
 */
package com.minoto.appbase.lsc.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.project.ImageRepository;

import java.util.Objects;

public class LaunchParams {
    public ProductType productType;
    public long uidPk;
    public String faceAsset;
    public String backAsset;
    public String productSize;

    /**
     * Called only by forUid. The boxed Long is unboxed into the primitive uidPk field.
     */
    private LaunchParams(ProductType productType, Long uidPk, String faceAsset, String backAsset, String productSize) {
        this.productType = productType;
        this.uidPk = uidPk;
        this.faceAsset = faceAsset;
        this.backAsset = backAsset;
        this.productSize = productSize;
    }

    public LaunchParams(Intent intent) {
        // getSerializableExtra returns null when the extra is absent. productType is dereferenced
        // below only when the id is also missing.
        productType = (ProductType) intent.getSerializableExtra("INTENT_EXTRA_PRODUCT_TYPE");
        faceAsset = intent.getStringExtra("INTENT_EXTRA_FACE_ASSET_VARIABLE");
        backAsset = intent.getStringExtra("INTENT_EXTRA_BACK_ASSET_VARIABLE");
        productSize = intent.getStringExtra("INTENT_EXTRA_PRODUCT_SIZE");
        // -1 means the intent has no id. The id is then taken from ImageRepository for the
        // product type, and requireNonNull throws if none is found.
        uidPk = intent.getLongExtra("INTENT_EXTRA_UIDPK", -1L);
        if (uidPk == -1L) {
            uidPk = Objects.requireNonNull(ImageRepository.findRecordByProductType(productType.getId())).getId();
        }
    }

    public static LaunchParams forUid(long uidPk) {
        // Fixes the product to LSC and uses the two asset variable keys that LscSpecFactory turns
        // into render-asset entries, with the size label "10 cards".
        return new LaunchParams(ProductType.LSC, uidPk, "lscFaceAsset", "lscBackAsset", "10 cards");
    }

    public Intent toIntent(Context context, Class klass) {
        Intent intent = new Intent(context, klass);
        intent.putExtra("INTENT_EXTRA_UIDPK", uidPk);
        intent.putExtra("INTENT_EXTRA_PRODUCT_TYPE", productType);
        intent.putExtra("INTENT_EXTRA_FACE_ASSET_VARIABLE", faceAsset);
        intent.putExtra("INTENT_EXTRA_BACK_ASSET_VARIABLE", backAsset);
        intent.putExtra("INTENT_EXTRA_PRODUCT_SIZE", productSize);
        return intent;
    }

}
