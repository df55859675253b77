/*
 * A button's text and action read from JSON, Serializable for Bundles and ObjectOutputStream.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class ActionTextButton(
    @field:Json(name = "text")
    val text: String?,
    @field:Json(name = "action")
    val action: String?,
): Serializable
