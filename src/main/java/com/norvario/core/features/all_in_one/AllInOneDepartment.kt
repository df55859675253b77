/*
 * An agency read from the feed JSON, plus a favorite flag held as Compose state that starts false
 * and is set after parsing.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// one agency of the all-in-one list
class AllInOneDepartment(val id: String, val title: String, val city: String, val location: String) {

    @Transient
    private val favorite = mutableStateOf(false)

    fun isFavorite(): MutableState<Boolean> = favorite
}
