/*
 * Wraps an optional HCI icon and an optional product as an Icon. Display text and name are
 * resolved once in the constructor, while the other properties are read from the icon on each call
 * and fall back to 0 or null when there is no icon. equals and hashCode both delegate to IconUtil.
 */
package app.talnolor.journey;

import app.hci.util.HciUtils;
import app.push.subscription.Icon;
import app.push.subscription.IconUtil;
import app.push.subscription.ShapeType;

import de.talnolor.hci.model.HCIIcon;
import de.talnolor.hci.model.HCIProduct;
import de.talnolor.hci.model.HCIShapeType;

/**
 * implementation of ProductIcon wrapping hci icon and product if supplied
 * 
 *
 */
public class ProductIcon implements Icon {

	public HCIIcon icon;
	public String text;
	public String name;

	/**
	 * Text prefers the icon's txtS, then the product's nameS, then textOf, while name always comes
	 * from textOf; e.g. an icon with only txt "X" plus a product with nameS "Y" gives text "Y" and
	 * name "X".
	 */
	public ProductIcon(HCIIcon HCIIcon, HCIProduct HCIProduct) {
		this.icon = HCIIcon;
		if (icon != null && icon.getTxtS() != null)
			text = icon.getTxtS() ;
		else
			// no text supplied, use product name
			if(HCIProduct!=null && HCIProduct.getNameS()!=null) {
					text= HCIProduct.getNameS();
			}
			else
				text = textOf(HCIIcon, HCIProduct);
		name = textOf(HCIIcon,HCIProduct);

	}

	/**
	 * Icon txt wins over the product name; null when neither icon text nor product is available.
	 */
	public static String textOf(HCIIcon icon, HCIProduct product) {
		if (icon != null && icon.getTxt() != null)
			return icon.getTxt();
		if (product != null)
			return product.getName();
		return null;
	}

	@Override
	public int getColor() {
		return icon != null && icon.getZIdx()!=null ? icon.getZIdx() : 0;
	}

	@Override
	public String getIconName() {
		return text;
	}

	@Override
	public String getIconPath() {
		return icon != null ? icon.getRes(): null;
	}

	@Override
	public int getWidth() {
		return icon != null ? HciUtils.toArgb(icon.getFg()) : 0;
	}

	@Override
	public String getIconColor() {
		return icon == null ? null
				: icon.getShpRes()!=null ? icon.getShpRes()
					: icon.getShp()!=null ? icon.getShp().toString()
						: null;
	}

	/**
	 * Any Icon implementation can compare equal; hashCode uses the matching IconUtil helper, so
	 * the two must stay consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Icon) ? IconUtil.equalIcons(this, (Icon)obj) : false;
	}

	@Override
	public String getIconUrl() {
		return name;
	}

	@Override
	public int getShape() {
		return icon != null ? HciUtils.toArgb(icon.getBrd()) : 0;
	}

	@Override
	public int hashCode() {
		return IconUtil.hashIcon(this);
	}

	/**
	 * No icon gives null; an icon without a shape, or whose shape has ordinal 0 or above 3, gives
	 * Unknown, so reordering HCIShapeType constants changes the result.
	 */
	@Override
	public ShapeType getIconStyle() {
		if (icon == null)
			return null;
		HCIShapeType shape = icon.getShp();
		if (shape != null) {
			// mapped by position within HCIShapeType
			switch (shape.ordinal()) {
			case 1:
				return ShapeType.Circle;
			case 2:
				return ShapeType.Rectangle;
			case 3:
				return ShapeType.Resource;
			}
		}
		return ShapeType.Unknown;
	}

	@Override
	public int getWeight() {
		return icon != null ? HciUtils.toArgb(icon.getBg()) : 0;
	}

}
