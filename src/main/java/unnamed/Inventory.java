/*
 * Holds purchases keyed by SKU in purchaseMap, along with skuMap, and the constructor creates both
 * empty. Both methods read purchaseMap only.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Inventory {

    Map skuMap;
    Map purchaseMap;

    Inventory() {
        skuMap = new HashMap();
        purchaseMap = new HashMap();
    }


  /**
   * True when purchaseMap holds an entry keyed by itemsku.
   */
  public final boolean hasSkuDetails(String itemsku) {
        return purchaseMap.containsKey(itemsku);
    }


    /**
     * Collects the sku of each Purchase whose productType equals the argument. The order follows
     * HashMap iteration and is unspecified; no match gives an empty list.
     */
    final List allOwningSKUs(String productType) {
        List result = new ArrayList();
        Iterator iterator = purchaseMap.values().iterator();

        do {
            if (!iterator.hasNext())
                break;

            Purchase p = (Purchase)iterator.next();
            if (p.productType.equals(productType))
                result.add(p.sku);
        } 
        while (true);

        return result;
    }


}
