/*
 * Carries one time offset that defaults to 0.0. @Keep retains the class under shrinking.
 */
package com.melvofen.android.video.trim

import androidx.annotation.Keep

@Keep
data class ProjectThumbnailPost(val timeOffset: Double = 0.0)
