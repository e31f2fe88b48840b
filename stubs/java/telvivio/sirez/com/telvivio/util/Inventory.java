// Stand-in for the Google Play in-app billing helper's Inventory: the purchases owned and not yet
// consumed. No billing service here, so it is empty unless a test's purchase went through (see
// IabHelper).
package telvivio.sirez.com.telvivio.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
