/*
 * Tests an int for equality with 0, 1 or 4; ImageRepository applies the first two to project
 * status codes.
 */
package com.minoto.common.project;

public class KindChecks {

    public static boolean isZero(int kind) {
       return 0 == kind;
    }

    public static boolean isOne(int kind) {
       return 1 == kind;
    }
    public static boolean isFour(int kind) {
       return 4 == kind;
    }
}
