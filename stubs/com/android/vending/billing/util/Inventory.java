// Stand-in for the in-app billing helper's Inventory: the set of owned SKUs.
package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> ownedSkus = new HashSet<String>();

    public Inventory(Set<String> ownedSkus) {
        this.ownedSkus.addAll(ownedSkus);
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
