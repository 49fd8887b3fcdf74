package com.gardenor.analytics.ga;

/**
 * A Google Analytics event or timing category.
 */
public class Category {

    public String categoryName;
}
