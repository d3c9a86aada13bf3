/*
 * Pairs an order id with the distinct ids of the projects paid for in it, in a Serializable form
 * that can travel with a payment result.
 */
package com.minoto.paymentbase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderProjects implements Serializable {
    public String orderId;
    public ArrayList<String> projectIds;

    public OrderProjects(String orderId, List<String> projectIds) {
        this.orderId = orderId;
        // Duplicates are dropped through a HashSet, so ["a","b","a"] becomes two ids in no fixed
        // order; a null list throws NullPointerException on addAll.
        Set<String> set = new HashSet<>();
        set.addAll(projectIds);
        this.projectIds = new ArrayList<>(set);
    }

    private static final long serialVersionUID = -5908582316017943888L;
}
