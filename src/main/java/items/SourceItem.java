package items;

/**
 * Taken or returned by app.billing.convert.BillingConverter; no member of it is called.
 */
public interface SourceItem {
}
