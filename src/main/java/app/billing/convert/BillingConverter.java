/*
 * Declares a single conversion from a SourceItem into a ConvertedItem.
 */
package app.billing.convert;

import items.ConvertedItem;
import items.SourceItem;

public interface BillingConverter {
    ConvertedItem convert(SourceItem item);
}
