package events;

/**
 * Posted when a purchase lifts the picker's selection limit.
 */
public final class PurchaseCheckEvent {
}
