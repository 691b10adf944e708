/*
 * Function that RoleListAdapter receives for the custom role text. It writes that text into the
 * shared RoleViewModel's roleName and sets the fragment's save button from its length. It reaches
 * the fragment through the AdapterFactory that created it, and updateSendButton reads the binding,
 * so it should only run while the fragment's view exists.
 */
package com.melvofen.android.role;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import app.role.RoleViewModel;

import kotlin.jvm.internal.Lambda;

import java.util.Objects;

public final class OtherRoleCallback extends Lambda implements Function1 {
    public final SelectRoleFragment.AdapterFactory factory;

    public OtherRoleCallback(SelectRoleFragment.AdapterFactory adapterFactory) {
        super(1);
        this.factory = adapterFactory;
    }

    @Override
    public Object invoke(Object obj) {
        // The argument arrives untyped through Function1 and is cast, so a value that is not a
        // String throws ClassCastException.
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "otherRole");
        // Empty text clears roleName and disables save. Save enables only from 2
        // characters: "A" disables it, "Al" enables it.
        if (str.length() > 0) {
            SelectRoleFragment roleFragment = this.factory.fragment;
            RoleViewModel viewModel = roleFragment.getViewModel();
            Objects.requireNonNull(viewModel);
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            viewModel.roleName = str;
            this.factory.fragment.updateSendButton(str.length() > 1);
        } else {
            RoleViewModel viewModel = this.factory.fragment.getViewModel();
            Objects.requireNonNull(viewModel);
            viewModel.roleName = str;
            this.factory.fragment.updateSendButton(false);
        }
        // Unit is returned because the Kotlin function type expects a value.
        return Unit.INSTANCE;
    }
}
