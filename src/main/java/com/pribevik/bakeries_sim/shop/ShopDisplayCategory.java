/*
 * Product categories that a container profile restricts its goods to; each holds the name returned
 * by allowedCategoryName.
 */
package com.pribevik.bakeries_sim.shop;

public enum ShopDisplayCategory {
    RACK_BREAD("面包架商品"),
    BASKET_BREAD("面包篮商品");

    private final String displayName;

    ShopDisplayCategory(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
