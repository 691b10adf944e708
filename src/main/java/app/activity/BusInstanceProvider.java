package app.activity;

import app.flash.FlashManager;

/**
 * Supplies the FlashManager singleton to BaseActivity's bus field.
 */
public final class BusInstanceProvider extends i9.h_2 implements h9.a_2 {
    public static final BusInstanceProvider INSTANCE = new BusInstanceProvider();

    @Override
    public Object d() {
        return FlashManager.INSTANCE;
    }

    public BusInstanceProvider() {
        super(0);
    }
}
