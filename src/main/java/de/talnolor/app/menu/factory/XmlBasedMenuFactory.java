package de.talnolor.app.menu.factory;

import android.content.Context;

import app.menu.MenuFactoryBase;

/**
 * A menu factory whose navigation menu comes from a menu resource: it names the provider class
 * that reads the resource and the arguments the provider is created with.
 */
public class XmlBasedMenuFactory extends MenuFactoryBase {
    public final String providerClassName;
    public final Integer menuResId;
    public final Object providerArgument;
    public final Object providerExtraArgument;

    public XmlBasedMenuFactory(Context context, String providerClassName, int menuResId,
                               Object providerArgument, Object providerExtraArgument) {
        super(context);
        this.providerClassName = providerClassName;
        this.menuResId = menuResId;
        this.providerArgument = providerArgument;
        this.providerExtraArgument = providerExtraArgument;
    }
}
