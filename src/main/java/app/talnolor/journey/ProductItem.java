/*
 * Adapts an HCIProduct, together with the shared HCICommon lookup tables, to the LineProduct
 * interface. The constructor resolves the product icon and collects the product's messages up
 * front, while the status wrapper is built on first request and then cached in the status field.
 * Most text getters read the optional product context and fall back to null or an empty string
 * when it or the field is absent.
 */
package app.talnolor.journey;

import app.push.subscription.Connection2;
import app.push.subscription.Icon;
import app.push.subscription.RouteMessage;
import app.push.subscription.LineProduct;

import app.hci.util.HciUtils;

import de.talnolor.hci.model.HCICommon;
import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCIOperator;
import de.talnolor.hci.model.HCIProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductItem implements LineProduct {
	public final HCICommon common;
	public final HCIProduct product;
	public final HCIIcon icon;
	public ProductStatus status;
	public List<RouteMessage> messages;

	public ProductItem(HCIProduct product, HCICommon common) {
		this.product = product;
		this.common = common;
		// The icon index may not resolve, leaving icon null; getIcon still wraps it in a
		// ProductIcon.
		icon = HciUtils.getItemOrNull(common.getIcoL(), product.getIcoX());
		messages = new ArrayList<>();
		HciUtils.addHciMessages(messages, product.getMsgL(), common, false, null);
	}

	public String getFooter() {
		return product.getProdCtx() != null ? product.getProdCtx().getLine() : null;
	}

	@Override
	public Connection2 getProductStatus() {
		// Built on the first call and reused afterwards, so later calls return the same
		// ProductStatus.
		if (status == null) {
			status = new ProductStatus(product.getStat(), common);
		}
		return status;
	}

	@Override
	public Icon getIcon() {
		return new ProductIcon(icon, product);
	}

	@Override
	public int getProductClass() {
		return product.getCls();
	}

	@Override
	public String getCategory() {
		if (product.getProdCtx() != null && product.getProdCtx().getCatOut() != null) {
			// The category text is trimmed; no context or no category gives "".
			return product.getProdCtx().getCatOut().trim();
		}
		return "";
	}

	@Override
	public String getLineId() {
		return product.getProdCtx() != null ? product.getProdCtx().getLineId() : null;
	}

	@Override
	public String getDescription() {
		// Falls back to the full name when no short name is set.
		return product.getNameS() != null ? product.getNameS() : getName();
	}

	@Override
	public String getCode() {
		return product.getPid();
	}

	@Override
	public String getLine() {
		return getFooter();
	}

	@Override
	public RouteMessage getMessage(int index) {
		return messages.get(index);
	}

	@Override
	public int getMessageCount() {
		return messages.size();
	}

	@Override
	public String getNumber() {
		// Precedence is the context number, then the product number, then "".
		if (product.getProdCtx() != null && product.getProdCtx().getNum() != null) {
			return product.getProdCtx().getNum();
		} else if (product.getNumber() != null) {
			return product.getNumber();
		}
		return "";
	}

	@Override
	public String getAdminCode() {
		return null;
	}

	@Override
	public String getName() {
		return product.getName();
	}

	@Override
	public String getOperator() {
		// An operator index that does not resolve yields null instead of a name.
		HCIOperator op = HciUtils.getItemOrNull(common.getOpL(), product.getOprX());
		return op != null ? op.getName() : null;
	}
}
