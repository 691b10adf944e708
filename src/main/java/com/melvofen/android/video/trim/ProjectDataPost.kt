/*
 * Holds a project's name, mode, intention and tags. @Keep preserves it through code shrinking.
 */
package com.melvofen.android.video.trim

import androidx.annotation.Keep

@Keep
data class ProjectDataPost(
    val id: Int = 0,
    val name: String?,
    val mode: String?,
    val intention: String?,
    val tags: List<String>?,
    val ignoreInvalid: Boolean = true,
)
