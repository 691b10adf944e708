/*
 * A client id paired with a list of event maps for battery analytics.
 */
package com.melvofen.android.utils

import androidx.annotation.Keep

@Keep
data class BatteryDataAnalytic(val client_id: String, val events: List<Map<String, Any>>)
