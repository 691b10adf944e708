/*
 * Request body wrapping a role edit for a user's profile.
 */
package com.melvofen.android.profile

import androidx.annotation.Keep

@Keep
data class EditProfile(val role: EditRole)
