/*
 * Immutable carrier for one BillingState value; the final field is set once by the constructor.
 */
package lib.billing.core.events;

import app.billing.BillingState;

/**
 * The billing state after a change.
 */
public final class BillingStateEvent {
    public final BillingState state;

    public BillingStateEvent(BillingState state) {
        this.state = state;
    }
}
