// Stand-in for Google Play services' com.google.android.gms.common.annotation.KeepName (a keep marker for the shrinker).
package com.google.android.gms.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface KeepName {
}
