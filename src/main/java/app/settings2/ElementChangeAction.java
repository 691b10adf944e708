/*
 * Two-argument callback that casts its arguments to a SettingsElement and a Boolean (a null passes
 * the cast). It hands both, with the held fragment, to MainSettingsFragment.applySettingChange.
 */
package app.settings2;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

public final class ElementChangeAction extends Lambda implements Function2 {
    public final MainSettingsFragment fragment;

    @Override
    public Object invoke(Object o, Object o1) {
        SettingsElement element = (SettingsElement) o;
        Boolean data = (Boolean) o1;
        MainSettingsFragment.applySettingChange(this.fragment, element, data);
        return Unit.INSTANCE;
    }

    public ElementChangeAction(MainSettingsFragment fragment) {
        super(2);
        this.fragment = fragment;
    }
}
