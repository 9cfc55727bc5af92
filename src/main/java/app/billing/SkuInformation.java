package app.billing;

import app.runtime.Preconditions;

/**
 * Immutable holder whose seven fields are all required to be non-null. hashCode depends on this,
 * since it calls hashCode on each field without a null check.
 */
public final class SkuInformation {
    private final String productType;

    private final String sku;

    private final String description;

    private final String name;

    private final String price;

    private final String currency;

    private final String freeTrialPeriod;

    public SkuInformation(String productType,
                          String sku,
                          String description,
                          String name,
                          String price,
                          String currency,
                          String freeTrialPeriod) {
        Preconditions.checkNotNullParameter(productType, "productType");
        Preconditions.checkNotNullParameter(sku, "sku");
        Preconditions.checkNotNullParameter(description, "description");
        Preconditions.checkNotNullParameter(name, "name");
        Preconditions.checkNotNullParameter(price, "price");
        Preconditions.checkNotNullParameter(currency, "currency");
        Preconditions.checkNotNullParameter(freeTrialPeriod, "freeTrialPeriod");
        this.productType = productType;
        this.sku = sku;
        this.description = description;
        this.name = name;
        this.price = price;
        this.currency = currency;
        this.freeTrialPeriod = freeTrialPeriod;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof SkuInformation) {
                SkuInformation that = (SkuInformation) other;
                // All seven fields take part. Two instances with the same sku but a different
                // price or freeTrialPeriod are unequal.
                if (Preconditions.areEqual(this.productType, that.productType) && Preconditions.areEqual(this.sku, that.sku) && Preconditions.areEqual(this.description, that.description) && Preconditions.areEqual(this.name, that.name) && Preconditions.areEqual(this.price, that.price) && Preconditions.areEqual(this.currency, that.currency) && Preconditions.areEqual(this.freeTrialPeriod, that.freeTrialPeriod)) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int productTypeHash = this.productType.hashCode();
        int skuHash = this.sku.hashCode();
        int descriptionHash = this.description.hashCode();
        int nameHash = this.name.hashCode();
        int priceHash = this.price.hashCode();
        int currencyHash = this.currency.hashCode();
        // Folds the field hashes in declaration order with multiplier 31. For example, hashes 1
        // and 2 combine to 1 * 31 + 2 = 33 before the next field. Int overflow wraps silently,
        // which keeps the result consistent with equals.
        return (((((productTypeHash * 31 + skuHash) * 31 + descriptionHash) * 31 + nameHash) * 31 + priceHash) * 31 + currencyHash) * 31 + this.freeTrialPeriod.hashCode();
    }

    @Override
    public String toString() {
        // Every field is printed, including price and description.
        return "SkuInformation(productType=" + this.productType +
                ", sku=" + this.sku +
                ", description=" + this.description +
                ", name=" + this.name +
                ", price=" + this.price +
                ", currency=" + this.currency +
                ", freeTrialPeriod=" + this.freeTrialPeriod +
                ")";
    }
}
