/*
 * Prices a book by requesting price data for the given options and product through
 * BookProductPrice, then adding up to three parts: the main price, a per-page charge multiplied by
 * the project's added page count, and a cameo charge when the project spec selects a cameo.
 * Original, promotion and member totals are summed side by side and returned in a new PriceInfo.
 * The project is read through the holder at call time, so the totals follow its current page count
 * and cameo choice, and fetch returns null when the request throws or reports failure.
 */
package com.minoto.book.model;

import com.minoto.common.ProductType;
import com.minoto.network.service.BookProductPrice;
import com.minoto.productbase.book.model.spec.type.AsBookCameoSizeType;
import com.minoto.productbase.model.price.PriceInfo;
import com.minoto.productbase.model.price.PriceProvider;

import java.util.Map;

public class BookPriceCalculator implements PriceProvider {

	private BookProjectHolder projectHolder;

	public BookPriceCalculator(BookProjectHolder projectHolder) {
		this.projectHolder = projectHolder;
	}

	@Override
	public PriceInfo fetch(Map<String, String> options, String product, String userId) {
		PriceInfo info = null;
		BookProductPrice.Result result = null;
		// An exception from building or running the request is caught and leaves result null, so
		// the method returns null instead of throwing.
		try {
			BookProductPrice task = new BookProductPrice(options, product);
			result = task.sync();
		} catch (Exception e) {
		}
		if (result != null && result.isSuccessful()) {
			final BookProductPrice.Price mainPrice = result.data.getMainPrice();
			final BookProductPrice.Price addedPrice = result.data.getPageAddedPrice();
			final BookProductPrice.Price cameoPrice = result.data.getCameoPrice();

			double originalPrice = 0.0;
			double promotionPrice = 0.0;
			double memberPrice = 0.0;
			boolean isMemberPrice = false;
			boolean promotion = false;
			if (mainPrice != null) {
				// Member pricing is decided from the main price only; with no main price or no
				// unit price on it, memberPrice stays 0.0 even if the add-on prices carry unit
				// prices.
				isMemberPrice = isUnitPriced(mainPrice);
				promotion = hasPromotionPrice(mainPrice);
				originalPrice += mainPrice.getOriginalPrice();
				promotionPrice += mainPrice.getPromotionPrice();
				if (isMemberPrice) {
					memberPrice += mainPrice.getUnitPrice();
				}
			}

			if (addedPrice != null && projectHolder.project().summary.pageAdded > 0) {
				originalPrice += projectHolder.project().summary.pageAdded * addedPrice.getOriginalPrice();
				promotionPrice += projectHolder.project().summary.pageAdded * addedPrice.getPromotionPrice();
				if (isMemberPrice) {
					// Example: pageAdded 4, added original 2.0, unit price 1.5 with unit type 1
					// adds 6.0 to memberPrice; without a usable unit price it falls back to the
					// original price and adds 8.0.
					memberPrice += isUnitPriced(addedPrice) ? addedPrice.getUnitPrice() * projectHolder.project().summary.pageAdded :
							addedPrice.getOriginalPrice() * projectHolder.project().summary.pageAdded;
				}
			}

			if (cameoPrice != null) {
				AsBookCameoSizeType cameoSizeType = getCameoSizeType();
				// None and NO_CAMEO both mean no cameo is selected, so the cameo price is added
				// only for a real cameo size.
				if (!(cameoSizeType == AsBookCameoSizeType.None || cameoSizeType == AsBookCameoSizeType.NO_CAMEO)) {
					originalPrice += cameoPrice.getOriginalPrice();
					promotionPrice += cameoPrice.getPromotionPrice();
					if (isMemberPrice) {
						memberPrice += isUnitPriced(cameoPrice) ? cameoPrice.getUnitPrice() : cameoPrice.getOriginalPrice();
					}
				}
			}
			info = new PriceInfo();
			info.isMemberPrice = isMemberPrice;
			info.promotion = promotion;
			info.originalPrice = originalPrice;
			info.promotionPrice = promotionPrice;
			info.memberPrice = memberPrice;
		}
		return info;
	}

	private AsBookCameoSizeType getCameoSizeType() {
		// A spec value that transformType cannot resolve becomes None, or NO_CAMEO for remote-spec
		// product types.
		AsBookCameoSizeType cameoType = AsBookCameoSizeType.transformType(projectHolder.project().spec.get("cameo"));
		if (cameoType == null) {
			cameoType = AsBookCameoSizeType.None;
			if (ProductType.isSupportRemoteSpec(projectHolder.productType)) {
				cameoType = AsBookCameoSizeType.NO_CAMEO;
			}
		}
		return cameoType;
	}

	private boolean isUnitPriced(BookProductPrice.Price price) {
		// A unit price counts only when its type is 1 and its value is positive.
		return price.getUnitPriceType() == 1 && price.getUnitPrice() > 0;
	}

	private boolean hasPromotionPrice(BookProductPrice.Price price) {
		return price.getPromotionPrice() > 0;
	}

}
