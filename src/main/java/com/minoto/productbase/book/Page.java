/*
 * Book page whose flip mirrors every element across the page width and reorders the elements from
 * left to right.
 */
package com.minoto.productbase.book;

import com.minoto.common.project.BaseElement;
import com.minoto.common.project.BasePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Page extends BasePage {
	
	private static final long serialVersionUID = -4726261313344032769L;	

	/**
	 * Mirrors each element: new x = width - x - element width, so on a page 100 wide an element at
	 * x 10 and 30 wide moves to 60. px is refreshed as x divided by width. All elements are then
	 * removed, sorted by the new x (ties keep their order) and added back. The template guid is
	 * cleared at the end so the mirrored layout is no longer tied to that template.
	 */
	public void flip() {
		List<BaseElement> cloned = new ArrayList<BaseElement>(elements);
		for(BaseElement ele : cloned) {
			ele.x = Math.min(width - ele.x, width - ele.x - ele.width);
			ele.px = ele.x / width;
		}
		elements.removeAll(cloned);
		Collections.sort(cloned, new Comparator<BaseElement>() {
			@Override
			public int compare(BaseElement object1, BaseElement object2) {
				return compareByX(object1, object2);
			}
			public int compareByX(BaseElement b1, BaseElement b2) {
				return Double.compare(b1.x, b2.x);
			}
		});
		elements.addAll(cloned);
		
		//Reset the template guid
		template.tplGuid = "";
	}
	
}
