/*
 * Holds login-screen settings read from JSON by Moshi, with each property tied to its JSON key
 * through a field-level annotation. Every property is nullable, so a key missing from the JSON
 * leaves that property null.
 */
package com.norvario.core.models

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Java serialization of this object throws NotSerializableException unless any non-null
 * DropdownObject, ActionTextButton and LoginFooter values are Serializable too.
 */
data class LoginObject(
    @field:Json(name = "authType")
    val authType: String?,
    @field:Json(name = "deleteAccountFeature")
    val deleteAccountFeature: String?,
    @field:Json(name = "dropdownItems")
    val dropdownItems: List<DropdownObject>?,
    @field:Json(name = "forgotPasswordButton")
    val forgotPasswordButton: ActionTextButton?,
    @field:Json(name = "footer")
    val footer: LoginFooter?,
    @field:Json(name = "logoUrl")
    val logoUrl: String?,
    @field:Json(name = "passwordPlaceholder")
    val passwordPlaceholder: String?,
    @field:Json(name = "pinID")
    val pinID: String?,
    @field:Json(name = "registerButton")
    val registerButton: ActionTextButton?,
    @field:Json(name = "showDeleteAccount")
    val showDeleteAccount: Boolean?,
    @field:Json(name = "subtitle")
    val subtitle: String?,
    @field:Json(name = "title")
    val title: String?,
    @field:Json(name = "usernamePlaceholder")
    val usernamePlaceholder: String?,
): Serializable
