/*
 * Holds a list of SKUs together with a ProductQueryType and gives the pair value semantics: two
 * requests are equal when their lists are equal and their types are the same, and hashing and
 * toString follow those two fields.
 */
package app.billing2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProductRequest {
    public final List skus;
    public final ProductQueryType type;

    public ProductRequest(List list, ProductQueryType productQueryType) {
        this.skus = list;
        this.type = productQueryType;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProductRequest)) {
            return false;
        }
        ProductRequest productRequest = (ProductRequest) other;
        if (!Intrinsics.areEqual(this.skus, productRequest.skus)) {
            return false;
        }
        if (this.type != productRequest.type) {
            return false;
        }
        return true;
    }

    /**
     * skus must be non-null here, while a null type adds 0, so a skus hash of 7 with a null type
     * gives 7 * 31 = 217.
     */
    public final int hashCode() {
        int skusHash = this.skus.hashCode() * 31;
        ProductQueryType productQueryType = this.type;
        return skusHash + (productQueryType == null ? 0 : productQueryType.hashCode());
    }

    public final String toString() {
        return "ProductRequest(skus=" + this.skus + ", type=" + this.type + ")";
    }
}
