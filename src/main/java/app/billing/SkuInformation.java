/*
 * Immutable value holding seven product details as strings, each checked for null in the
 * constructor so a null argument fails there rather than later. equals, hashCode and toString all
 * cover the same seven fields in the same order, which keeps equal objects hashing alike.
 */
package app.billing;

import kotlin.jvm.internal.Intrinsics;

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
        // Intrinsics.checkNotNullParameter throws at the first null and names that parameter;
        // fields are assigned only after all seven checks pass.
        Intrinsics.checkNotNullParameter(productType, "productType");
        Intrinsics.checkNotNullParameter(sku, "sku");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(price, "price");
        Intrinsics.checkNotNullParameter(currency, "currency");
        Intrinsics.checkNotNullParameter(freeTrialPeriod, "freeTrialPeriod");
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
        // The same reference returns true at once; otherwise the other object must be a
        // SkuInformation with every field equal, and anything else, including null, yields false.
        if (this != other) {
            if (other instanceof SkuInformation) {
                SkuInformation that = (SkuInformation) other;
                if (Intrinsics.areEqual(this.productType, that.productType) && Intrinsics.areEqual(this.sku, that.sku) && Intrinsics.areEqual(this.description, that.description) && Intrinsics.areEqual(this.name, that.name) && Intrinsics.areEqual(this.price, that.price) && Intrinsics.areEqual(this.currency, that.currency) && Intrinsics.areEqual(this.freeTrialPeriod, that.freeTrialPeriod)) {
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
        // No null guard is needed because the constructor rejects nulls. The fold multiplies by 31
        // before adding each next hash, so two leading hashes of 1 and 2 start as 1*31+2 = 33; int
        // overflow simply wraps.
        int productTypeHash = this.productType.hashCode();
        int skuHash = this.sku.hashCode();
        int descriptionHash = this.description.hashCode();
        int nameHash = this.name.hashCode();
        int priceHash = this.price.hashCode();
        int currencyHash = this.currency.hashCode();
        return (((((productTypeHash * 31 + skuHash) * 31 + descriptionHash) * 31 + nameHash) * 31 + priceHash) * 31 + currencyHash) * 31 + this.freeTrialPeriod.hashCode();
    }

    @Override
    public String toString() {
        // Produces text such as SkuInformation(productType=..., sku=..., ...) with the fields in
        // declaration order.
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
