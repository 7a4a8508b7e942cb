/*
 * Creates a NavigationMenuProvider by reflection. It treats this object as an XmlBasedMenuFactory
 * to read a provider class name and three constructor arguments, then invokes the matching
 * declared constructor. The context is set once at construction.
 */
package app.menu;

import android.content.Context;

import de.talnolor.app.menu.NavigationMenuProvider;
import de.talnolor.app.menu.factory.XmlBasedMenuFactory;

import java.lang.reflect.Constructor;

/**
 * Common ancestor for the menu factories.
 */
public abstract class MenuFactoryBase {
    public final Context context;

    public MenuFactoryBase(Context context) {
        this.context = context;
    }

    public NavigationMenuProvider createNavigationMenuProvider() {
        String clazzName = ((XmlBasedMenuFactory) this).providerClassName;
        Object[] args = {((XmlBasedMenuFactory) this).menuResId, ((XmlBasedMenuFactory) this).providerArgument, ((XmlBasedMenuFactory) this).providerExtraArgument};
        Object result;

        try {
            Class<?> menuProviderClass = Class.forName(clazzName);
            // The constructor is looked up by the exact runtime class of each argument, so a
            // constructor that declares a supertype or interface parameter is not found. A null
            // argument fails here at getClass.
            Class<?>[] argClasses = new Class<?>[3];
            for (int i = 0; i < argClasses.length; i++) {
                argClasses[i] = args[i].getClass();
            }
            Constructor<?> ctor = menuProviderClass.getDeclaredConstructor(argClasses);
            ctor.setAccessible(true);
            result = ctor.newInstance(args);
        } catch (Exception e) {
            // A class that cannot be found, a constructor that does not match, or an exception
            // thrown inside the constructor all surface as this one unchecked exception, with the
            // cause attached.
            throw new RuntimeException("Could not create NavigationMenuProvider!", e);
        }

        return (NavigationMenuProvider) result;
    }
}
