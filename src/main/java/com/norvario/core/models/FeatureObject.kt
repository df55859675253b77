/*
 * A manifest feature: its type picks the fragment, and its settings become the fragment's
 * arguments.
 */
package com.norvario.core.models

import java.io.Serializable

data class FeatureObject(
    val type: String?,
    val title: String?,
    val settings: Map<String, String>?,
): Serializable
