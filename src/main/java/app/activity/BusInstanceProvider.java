/*
 * Supplies the FlashManager singleton as a zero-argument Kotlin function, serving as the factory
 * for BaseActivity's lazy bus delegate.
 */
package app.activity;

import app.flash.FlashManager;

public final class BusInstanceProvider extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final BusInstanceProvider INSTANCE = new BusInstanceProvider();

    @Override
    public Object invoke() {
        return FlashManager.INSTANCE;
    }

    public BusInstanceProvider() {
        super(0);
    }
}
