/*
 * Shows the sort button's label as "Sort by" plus the chosen entry of sortItems. sortIndex must be
 * a valid index into sortItems, or the lookup throws.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// layout of the sort by button
internal class SortByEnumButtonContent(private val sortItems: Array<String>,
                                       private val sortIndex: Int): @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(sortButtonRow: RowScope) {
            Text(text = "Sort by ${sortItems[sortIndex]}"
            )
    }
}
