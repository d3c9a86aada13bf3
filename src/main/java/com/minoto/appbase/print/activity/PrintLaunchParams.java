/*
 * Carries a product type and project id between print activities. createIntent writes both into an
 * Intent under fixed extra keys, and the Intent constructor reads them back, so the two must use
 * the same keys. start builds that Intent and launches the given activity class.
 */
package com.minoto.appbase.print.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minoto.common.ProductType;
import com.minoto.common.project.ImageRepository;

import java.util.Objects;

public class PrintLaunchParams {

    public final ProductType productType;
    public long projectUid;

    private PrintLaunchParams(ProductType type, Long projectUid) {
        productType = type;
        this.projectUid = projectUid;
    }

    public PrintLaunchParams(Intent intent) {
        productType = (ProductType) intent.getSerializableExtra("INTENT_EXTRA_PRODUCT_TYPE");
        // A missing id comes back as -1. In that case the id is taken from the repository record
        // for the product type, and Objects.requireNonNull throws if no such record exists.
        projectUid = intent.getLongExtra("INTENT_EXTRA_UIDPK", -1);
        if (projectUid == -1) {
            projectUid = Objects.requireNonNull(ImageRepository.findRecordByProductType(productType.getId())).getId();
        }
    }

    public static PrintLaunchParams of(ProductType productType, long projectUid) {
        return new PrintLaunchParams(productType, projectUid);
    }

    public Intent createIntent(Context context, Class<? extends Activity> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("INTENT_EXTRA_UIDPK", projectUid);
        intent.putExtra("INTENT_EXTRA_PRODUCT_TYPE", productType);
        return intent;
    }

    public void start(Context context, Class<? extends Activity> cls) {
        context.startActivity(createIntent(context, cls));
    }
}
