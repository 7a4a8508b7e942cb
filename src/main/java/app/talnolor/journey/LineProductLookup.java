/*
 * Resolves a line's product lazily: the first getProduct call looks up the line's product index in
 * the common product list, wraps the result and caches it. A missing product yields null, and
 * since null also marks "not yet looked up", the lookup repeats on each later call.
 */
package app.talnolor.journey;

import app.hci.util.HciUtils;
import app.push.subscription.LineProduct;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCILine;
import de.talnolor.hci.model.HCIProduct;

public class LineProductLookup {
    public final HCILine line;
    public final HCICommon common;
    public LineProduct product;

    public LineProductLookup(HCILine line, HCICommon common) {
        this.line = line;
        this.common = common;
        this.product = null;
    }

    public LineProduct getProduct() {
        if (this.product == null) {
            HCIProduct hciProduct = HciUtils.getItemOrNull(this.common.getProdL(), this.line.getProdX());
            this.product = hciProduct != null ? new ProductItem(hciProduct, this.common) : null;
        }
        return this.product;
    }
}
