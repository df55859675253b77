/*
 * A footer text read from JSON, Serializable for Bundles and ObjectOutputStream.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

data class LoginFooter(
    @field:Json(name = "text")
    val text: String?,
): Serializable
