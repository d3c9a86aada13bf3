/*
 * A run of images cut into consecutive child partitions. count is the sum of the children's
 * counts, taken at construction. expand lists this group followed by every combination of the
 * children's own alternatives.
 */
package com.minoto.productbase.book.model.layout;

import java.util.ArrayList;
import java.util.List;

public class PartitionGroup extends Partition {

    private List<Partition> children;

    public PartitionGroup(List<Partition> children) {
        this.children = children;
        this.count = 0;
        for(Partition part : children) {
            this.count += part.count;
        }
    }

    /**
     * The elements are copied into a new list, so the group does not share the array; expand
     * relies on this because it keeps reusing the ticker array.
     */
    public PartitionGroup(Partition[] children) {
        this.children = new ArrayList<Partition>();
        for(int i = 0; i < children.length; i++) {
            this.children.add(children[i]);
        }
        this.count = 0;
        for(Partition part : children) {
            this.count += part.count;
        }
    }

    /**
     * Steps through the combinations like an odometer, where digit i picks an alternative for
     * child i. For example, children with 2 and 3 alternatives give 6 results, the first being
     * this group.
     */
    public List<Partition> expand(int maxSplit) {
        List<Partition> options = new ArrayList<Partition>();
        options.add(this);

        List<List<Partition>> childOptions = childExpansions(maxSplit);

        int[] indices = new int[children.size()];
        for(int i = 0; i < children.size(); i++) {
            indices[i] = 0;
        }

        Partition[] ticker = new Partition[childOptions.size()];
        for(int i = 0; i < childOptions.size(); i++) {
            // Option 0 of each child is the child itself, because both expand implementations put
            // this first.
            ticker[i] = childOptions.get(i).get(0);
        }

        outer: while(true) {
            for(int i = 0; i < children.size(); i++) {
                // When a digit can advance, it is advanced and the new combination is recorded.
                // When it is used up, it is reset and the carry moves to the next digit. If no
                // digit can advance, the loop ends.
                if(indices[i] + 1 < childOptions.get(i).size()) {
                    indices[i]++;
                    ticker[i] = childOptions.get(i).get(indices[i]);
                    options.add(new PartitionGroup(ticker));
                    continue outer;
                } else if(indices[i] == 0) {
                    // don't reset indices[i], it's still at the top
                } else {
                    indices[i] = 0;
                    ticker[i] = childOptions.get(i).get(indices[i]);
                }
            }
            break;
        }
        return options;
    }

    private List<List<Partition>> childExpansions(int maxSplit) {
        List<List<Partition>> ce = new ArrayList<List<Partition>>();
        for(Partition child : children) {
            ce.add(child.expand(maxSplit));
        }
        return ce;
    }

    public List<Partition> getChildren() {
        return children;
    }
}
