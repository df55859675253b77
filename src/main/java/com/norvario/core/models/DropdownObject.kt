/*
 * A title and value pair read from JSON, Serializable for Bundles and ObjectOutputStream.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class DropdownObject(
    @field:Json(name = "title")
    val title: String?,
    @field:Json(name = "value")
    val value: String?,
): Serializable
