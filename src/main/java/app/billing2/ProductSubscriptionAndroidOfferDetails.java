/*
 * Describes one subscription offer: its base plan, optional offer id, tags, offer token and
 * pricing phases. toMap turns it into nested maps and lists keyed by field name and tags each map
 * level with a __typename entry, while equals, hashCode and toString give it value semantics over
 * the same fields.
 */
package app.billing2;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ProductSubscriptionAndroidOfferDetails {
    public final String basePlanId;
    public final String offerId;
    public final List offerTags;
    public final String offerToken;
    public final PricingPhases pricingPhases;

    /**
     * Result shape: the offer map holds __typename, basePlanId, offerId, offerTags, offerToken and
     * pricingPhases, where pricingPhases is a map with its own __typename and a pricingPhaseList
     * holding one seven-entry map per phase. Kotlin's mapOf keeps the pairs in the order given, so
     * keys come out in this order.
     */
    public Map toMap() {
        Pair typenamePair = new Pair("__typename", "ProductSubscriptionAndroidOfferDetails");
        Pair basePlanIdPair = new Pair("basePlanId", this.basePlanId);
        Pair offerIdPair = new Pair("offerId", this.offerId);
        List tags = this.offerTags;
        // collectionSizeOrDefault sizes the copy to the list's size, or to 10 when the value is
        // not a Collection; because the tags are copied, later changes to offerTags do not show in
        // the returned map.
        ArrayList tagList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tags, 10));
        for (String tag : (Iterable<String>) tags) {
            tagList.add(tag);
        }
        Pair offerTagsPair = new Pair("offerTags", tagList);
        Pair offerTokenPair = new Pair("offerToken", this.offerToken);
        Pair phasesTypenamePair = new Pair("__typename", "PricingPhasesAndroid");
        ArrayList phaseList = this.pricingPhases.pricingPhaseList;
        ArrayList phaseMaps = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(phaseList, 10));
        int size = phaseList.size();
        int index = 0;
        // The index is advanced before the phase map is built, so the loop visits each phase once,
        // from 0 through size - 1, and an empty phase list yields an empty pricingPhaseList.
        while (index < size) {
            PricingPhase pricingPhase = (PricingPhase) phaseList.get(index);
            index++;
            phaseMaps.add(MapsKt.mapOf(
                    new Pair("__typename", "PricingPhaseAndroid"),
                    new Pair("billingCycleCount", pricingPhase.billingCycleCount),
                    new Pair("billingPeriod", pricingPhase.billingPeriod),
                    new Pair("formattedPrice", pricingPhase.formattedPrice),
                    new Pair("priceAmountMicros", pricingPhase.priceAmountMicros),
                    new Pair("priceCurrencyCode", pricingPhase.priceCurrencyCode),
                    new Pair("recurrenceMode", pricingPhase.recurrenceMode)));
        }
        Map phasesMap = MapsKt.mapOf(phasesTypenamePair, new Pair("pricingPhaseList", phaseMaps));
        Pair pricingPhasesPair = new Pair("pricingPhases", phasesMap);
        return MapsKt.mapOf(typenamePair, basePlanIdPair, offerIdPair, offerTagsPair, offerTokenPair, pricingPhasesPair);
    }

    public ProductSubscriptionAndroidOfferDetails(String basePlanId, String offerId, List offerTags, String offerToken, PricingPhases pricingPhases) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.offerTags = offerTags;
        this.offerToken = offerToken;
        this.pricingPhases = pricingPhases;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProductSubscriptionAndroidOfferDetails)) {
            return false;
        }
        ProductSubscriptionAndroidOfferDetails productSubscriptionAndroidOfferDetails = (ProductSubscriptionAndroidOfferDetails) other;
        return Intrinsics.areEqual(this.basePlanId, productSubscriptionAndroidOfferDetails.basePlanId) && Intrinsics.areEqual(this.offerId, productSubscriptionAndroidOfferDetails.offerId) && Intrinsics.areEqual(this.offerTags, productSubscriptionAndroidOfferDetails.offerTags) && Intrinsics.areEqual(this.offerToken, productSubscriptionAndroidOfferDetails.offerToken) && Intrinsics.areEqual(this.pricingPhases, productSubscriptionAndroidOfferDetails.pricingPhases);
    }

    /**
     * Evaluates to ((((basePlanId * 31 + offerId) * 31 + offerTags) * 31 + offerToken) * 31 +
     * pricingPhaseList), with a null offerId counting as 0; the other fields must be non-null.
     */
    public final int hashCode() {
        int basePlanIdHash = this.basePlanId.hashCode() * 31;
        String offerId = this.offerId;
        return this.pricingPhases.pricingPhaseList.hashCode() + ((this.offerTags.hashCode() + ((basePlanIdHash + (offerId == null ? 0 : offerId.hashCode())) * 31)) * 31 + this.offerToken.hashCode()) * 31;
    }

    public final String toString() {
        return new StringBuilder("ProductSubscriptionAndroidOfferDetails(basePlanId=").append(this.basePlanId).append(", offerId=").append(this.offerId).append(", offerTags=")
                .append(this.offerTags).append(", offerToken=").append(this.offerToken).append(", pricingPhases=").append(this.pricingPhases).append(")").toString();
    }
}
