/*
 * Collects product settings through chained with-methods and copies them into a UIProduct, filling
 * gaps from the ProductType. Each setter stores one field and returns this. build() creates a
 * plain UIProduct, while fillProduct fills an instance the caller already made. A product type
 * must be set before either call, because it is the one required value and the source of most
 * defaults.
 */
package com.minoto.appbase.common.ui.model;

import android.text.TextUtils;

import com.minoto.appbase.R;
import com.minoto.appbase.common.model.project.DefaultSelectProductInterceptor;
import com.minoto.common.ProductType;
import com.minoto.common.utils.StringResources;
import com.minoto.uilib.model.common.SelectProductInterceptor;
import com.minoto.uilib.model.common.UIProduct;
import com.minoto.uilib.model.common.VersionUpgradePatch;
import com.minoto.uilib.model.common.ZnoProductMakeMediator;

import java.security.InvalidParameterException;
import java.util.HashSet;

public class UIProductBuilder {

	public ProductType productType;
	public String productCode;
	public String title;
	public String webProductCode;
	public String originPriceFormat;
	/**
	 * Handed to the product by reference in fillProduct, not copied, so later changes to this set
	 * show through on the product.
	 */
	public HashSet<String> discountSizes;
	public int imageResId;
	public boolean isNew;
	public Class<? extends SelectProductInterceptor> selectProductInterceptor;
	public Class<? extends ZnoProductMakeMediator> makeMediatorClass;
	public Class<? extends VersionUpgradePatch> productVersionPatch;

	public UIProductBuilder withProductType(ProductType productType) {
		this.productType = productType;
		// Also sets productCode to the type's id, so call withProductCode after this call, not
		// before, to override it. A null type throws NullPointerException here.
		return withProductCode(productType.getId());
	}

	public UIProductBuilder withProductCode(String productCode) {
		this.productCode = productCode;
		return this;
	}

	public UIProductBuilder withTitle(String title) {
		this.title = title;
		return this;
	}

	public UIProductBuilder withOriginPriceFormat(String originPriceFormat) {
		this.originPriceFormat = originPriceFormat;
		return this;
	}

	public UIProductBuilder withDiscountSizes(HashSet<String> discountSizes) {
		this.discountSizes = discountSizes;
		return this;
	}

	public UIProductBuilder withImageResId(int imageResId) {
		this.imageResId = imageResId;
		return this;
	}

	public UIProductBuilder withSelectProductInterceptor(Class<? extends SelectProductInterceptor> selectProductInterceptor) {
		this.selectProductInterceptor = selectProductInterceptor;
		return this;
	}

	public UIProductBuilder withMakeMediatorClass(Class<? extends ZnoProductMakeMediator> makeMediatorClass) {
		this.makeMediatorClass = makeMediatorClass;
		return this;
	}

	public UIProductBuilder withProductVersionPatch(Class<? extends VersionUpgradePatch> productVersionPatch) {
		this.productVersionPatch = productVersionPatch;
		return this;
	}

	public UIProductBuilder withNew(boolean isNew) {
		this.isNew = isNew;
		return this;
	}

	public UIProduct build() {
		return fillProduct(new UIProduct());
	}

	/**
	 * Generic so that an instance of a UIProduct subclass can be filled and returned as that
	 * subclass.
	 */
	public <T extends UIProduct> T fillProduct(T product) {
		product.productType = productType;
		// The type is checked right after assignment because every fallback below reads it; a
		// missing type raises InvalidParameterException.
		if (null == product.productType)
			throw new InvalidParameterException("productType不能为空！");

		product.productCode = productCode;
		// Falls back to the service id only when the code is null or empty, for example after
		// withProductCode(null), since withProductType stores getId() otherwise.
		if (TextUtils.isEmpty(product.productCode))
			product.productCode = productType.getServiceId();

		// webProductCode has no setter and is set only by assigning the public field; when it is
		// empty it also defaults to the service id.
		product.webProductCode = webProductCode;
		if (TextUtils.isEmpty(product.webProductCode))
			product.webProductCode = productType.getServiceId();

		product.title = title;
		if (TextUtils.isEmpty(title))
			product.title = product.productType.getTitle();

		product.originPriceFormat = originPriceFormat;
		// Without a format, the from-price string resource is used.
		if (TextUtils.isEmpty(product.originPriceFormat))
			product.originPriceFormat = StringResources.getString(R.string.from_price);

		product.discountSizes = discountSizes;
		product.imageResId = imageResId;
		product.isNew = isNew;

		product.selectProductInterceptor = selectProductInterceptor;
		// A null interceptor is replaced by DefaultSelectProductInterceptor, while the mediator
		// and version patch classes stay null when unset.
		if (null == product.selectProductInterceptor)
			product.selectProductInterceptor = DefaultSelectProductInterceptor.class;
		product.makeMediatorClass = makeMediatorClass;
		product.productVersionPatch = productVersionPatch;
		return product;
	}
}
