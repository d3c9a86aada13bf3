/*
 * Combines filters with logical AND: a template matches only if every non-null filter accepts it.
 */
package com.minoto.productbase.template;

public class CompositeTemplateFilter implements TemplateItemFilter {

    private final TemplateItemFilter[] filters;

    public CompositeTemplateFilter(TemplateItemFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean matches(ASTemplateItem template) {
        // Stops at the first rejecting filter; null entries are skipped, and an empty filter array
        // matches everything.
        for (TemplateItemFilter filter : filters) {
            if (filter != null && !filter.matches(template)) {
                return false;
            }
        }
        return true;
    }

}
