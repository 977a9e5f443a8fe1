/*
 * Carries one Android subscription product's display and pricing data as value fields, with
 * equality, hashing and a text form built from those fields. The platform and product type are not
 * stored: hashCode and toString mix in the fixed Platform.Android and ProductType.Subs values, so
 * every instance reports the same platform and type. Offer details come in two forms, a single
 * one-time purchase offer and a list of subscription offers.
 */
package app.billing2;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ProductSubscriptionAndroid {
    public final String currency;
    public final String debugDescription;
    public final String description;
    public final String displayName;
    public final String displayPrice;
    public final String id;
    public final String nameAndroid;
    public final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetailsAndroid;
    /**
     * Boxed so it can be null, and both equality and hashing accept a null price.
     */
    public final Double price;
    public final ArrayList subscriptionOfferDetailsAndroid;
    public final String title;

    public ProductSubscriptionAndroid(String currency, String debugDescription, String description, String displayName, String displayPrice, String id, String nameAndroid, OneTimePurchaseOfferDetails oneTimePurchaseOfferDetailsAndroid, Double price, ArrayList subscriptionOfferDetailsAndroid, String title) {
        this.currency = currency;
        this.debugDescription = debugDescription;
        this.description = description;
        this.displayName = displayName;
        this.displayPrice = displayPrice;
        this.id = id;
        this.nameAndroid = nameAndroid;
        this.oneTimePurchaseOfferDetailsAndroid = oneTimePurchaseOfferDetailsAndroid;
        this.price = price;
        this.subscriptionOfferDetailsAndroid = subscriptionOfferDetailsAndroid;
        this.title = title;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProductSubscriptionAndroid)) {
            return false;
        }
        ProductSubscriptionAndroid productSubscriptionAndroid = (ProductSubscriptionAndroid) other;
        // Fields are compared in declaration order and the first mismatch stops the check;
        // currency, displayPrice and subscriptionOfferDetailsAndroid are compared with equals on
        // this side, so they must be non-null here, while the others use the null-safe
        // Intrinsics.areEqual.
        return this.currency.equals(productSubscriptionAndroid.currency) && Intrinsics.areEqual(this.debugDescription, productSubscriptionAndroid.debugDescription) && Intrinsics.areEqual(this.description, productSubscriptionAndroid.description) && Intrinsics.areEqual(this.displayName, productSubscriptionAndroid.displayName) && this.displayPrice.equals(productSubscriptionAndroid.displayPrice) && Intrinsics.areEqual(this.id, productSubscriptionAndroid.id) && Intrinsics.areEqual(this.nameAndroid, productSubscriptionAndroid.nameAndroid) && Intrinsics.areEqual(this.oneTimePurchaseOfferDetailsAndroid, productSubscriptionAndroid.oneTimePurchaseOfferDetailsAndroid) && Intrinsics.areEqual(this.price, productSubscriptionAndroid.price) && this.subscriptionOfferDetailsAndroid.equals(productSubscriptionAndroid.subscriptionOfferDetailsAndroid) && Intrinsics.areEqual(this.title, productSubscriptionAndroid.title);
    }

    /**
     * Folds each field in declaration order as hash = hash * 31 + fieldHash, where a null
     * debugDescription, displayName, oneTimePurchaseOfferDetailsAndroid or price adds 0; currency,
     * description, displayPrice, id, nameAndroid, subscriptionOfferDetailsAndroid and title must
     * be non-null. Platform.Android comes after the one-time offer and ProductType.Subs is added
     * last, the same places the platform and type hold in toString.
     */
    public final int hashCode() {
        int currencyHash = this.currency.hashCode() * 31;
        String debugDescription = this.debugDescription;
        int descriptionHash = ((currencyHash + (debugDescription == null ? 0 : debugDescription.hashCode())) * 31 + this.description.hashCode()) * 31;
        String displayName = this.displayName;
        int nameHash = ((((descriptionHash + (displayName == null ? 0 : displayName.hashCode())) * 31 + this.displayPrice.hashCode()) * 31 + this.id.hashCode()) * 31 + this.nameAndroid.hashCode()) * 31;
        OneTimePurchaseOfferDetails offerDetails = this.oneTimePurchaseOfferDetailsAndroid;
        int offerHash = (nameHash + (offerDetails == null ? 0 : offerDetails.hashCode())) * 31;
        int platformHash = (Platform.Android.hashCode() + offerHash) * 31;
        Double price = this.price;
        int priceHash = (platformHash + (price != null ? price.hashCode() : 0)) * 31;
        int titleHash = ((this.subscriptionOfferDetailsAndroid.hashCode() + priceHash) * 31 + this.title.hashCode()) * 31;
        // ProductType.Subs is an enum constant, whose hashCode is identity-based, so the result
        // can differ between processes and should not be stored.
        return ProductType.Subs.hashCode() + titleHash;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder("ProductSubscriptionAndroid(currency=").append(this.currency).append(", debugDescription=").append(this.debugDescription)
                .append(", description=");
        builder.append(this.description).append(", displayName=").append(this.displayName).append(", displayPrice=");
        builder.append(this.displayPrice).append(", id=").append(this.id).append(", nameAndroid=");
        return builder.append(this.nameAndroid).append(", oneTimePurchaseOfferDetailsAndroid=").append(this.oneTimePurchaseOfferDetailsAndroid).append(", platform=")
                .append(Platform.Android).append(", price=").append(this.price).append(", subscriptionOfferDetailsAndroid=").append(this.subscriptionOfferDetailsAndroid)
                .append(", title=").append(this.title).append(", type=").append(ProductType.Subs).append(")").toString();
    }
}
