/*
 * Subscription plan tiers, each paired with the identifier string given to its constructor.
 */
package com.melvofen.android.login;

public enum PlanType {
    UNKNOWN(""),
    STANDARD("standard"),
    PRO("pro"),
    PRO_PLUS("proPlus");

    public final String planId;

    private PlanType(String planId) {
        this.planId = planId;
    }
}
