/*
 * Stand-in for Amazon In-App Purchasing v1 (com.amazon.inapp.purchasing), not served by any registry.
 * A position in the user's purchase history.
 */
package com.amazon.inapp.purchasing;

public class Offset {

    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String position;

    private Offset(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return position;
    }
}
