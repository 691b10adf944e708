/*
 * Role edit carrying custom and preset role strings together.
 */
package com.melvofen.android.profile

import androidx.annotation.Keep

@Keep
data class EditRole(val roleCustom: String, val rolePreset: String)
