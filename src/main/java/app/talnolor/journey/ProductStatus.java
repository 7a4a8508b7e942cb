/*
 * Exposes an HCIProductStatus through Connection2, resolving its HIM and realtime icon indexes
 * against the common icon list. A null status gives -1 for every count and null icons and texts.
 * getCount derives a percentage from two of the counts.
 */
package app.talnolor.journey;

import app.push.subscription.Connection2;
import app.push.subscription.Icon;

import app.hci.util.HciUtils;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCIProductStatus;

public class ProductStatus implements Connection2 {
	public HCIIcon himIcon;
	public HCIIcon rtIcon;
	public HCIProductStatus status;

	public ProductStatus(HCIProductStatus status, HCICommon common) {
		this.status = status;
		himIcon = status != null ? HciUtils.getItemOrNull(common.getIcoL(), status.getHimIcoX()) : null;
		rtIcon = status != null ? HciUtils.getItemOrNull(common.getIcoL(), status.getRtIcoX()) : null;
	}

	@Override
	public int getCount() {
		// Float division, then truncation: an Ont of 3 with a Cnt of 12 gives 3 / 12 * 100 = 25;
		// -1 when either value is -1.
		return getToNumber() != -1 && getFromIndex() != -1
				? (int) ((float) getFromIndex() / getToNumber() * 100f)
				: -1;
	}

	@Override
	public String getLabel() {
		return himIcon != null ? himIcon.getTxt() : null;
	}

	@Override
	public Icon getFromIcon() {
		// The from icon wraps the realtime icon and the to icon wraps the HIM icon, both without a
		// product.
		return new ProductIcon(rtIcon, null);
	}

	@Override
	public int getFromIndex() {
		return status != null ? status.getOnt() : -1;
	}

	@Override
	public int getToIndex() {
		return status != null ? status.getCncl() : -1;
	}

	@Override
	public String getSummary() {
		return rtIcon != null ? rtIcon.getTxt() : null;
	}

	@Override
	public int getToNumber() {
		return status != null ? status.getCnt() : -1;
	}

	@Override
	public Icon getToIcon() {
		return new ProductIcon(himIcon, null);
	}
}
