/*
 * Contract for deciding whether a single template list item is accepted.
 */
package com.minoto.productbase.template;

public interface TemplateItemFilter {
	boolean matches(ASTemplateItem itemInList);
}
