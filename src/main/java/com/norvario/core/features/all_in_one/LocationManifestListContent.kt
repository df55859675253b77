/*
 * Fills a lazy column with the department list. It adds an optional favorites header with an Edit
 * button, then one card per department. An "Other Agencies" label goes before the item at index
 * firstNonFavorite, and a spacer closes the list.
 */
package com.norvario.core.features.all_in_one

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

// layout for the list of all manifests at all locations
internal class LocationManifestListContent(private val firstNonFavorite: Int
                                           , private val locations: SnapshotStateList<AllInOneDepartment>
                                           , private val fragment: AllInOneFragment
                                           , private val sortIndex: Int): (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The favorites header shows whenever firstNonFavorite is not 0.
        if (firstNonFavorite != 0) {
            lazyColumn.item {
                fragment.BasicSpacer(5)
                Row(modifier = Modifier.fillMaxWidth(0.9f)
                    , horizontalArrangement = Arrangement.Start
                    , verticalAlignment = Alignment.Top) {
                    Spacer(Modifier.fillMaxWidth(0.025f))
                    // The label and the Edit button split the Row's leftover width 0.55 to 0.1, so
                    // the label gets five and a half times the button's share.
                    Text(text = "Your Agencies"
                        , modifier = Modifier
                            .weight(0.55f)
                            .align(Alignment.CenterVertically)
                        , textAlign = TextAlign.Start)
                    TextButton(onClick = manifestListEditClick(fragment)
                        , modifier = Modifier
                            .weight(0.1f)
                            .align(Alignment.CenterVertically)) {
                        Text("Edit", textAlign = TextAlign.End)
                    }
                    Spacer(Modifier.fillMaxWidth(0.025f))
                }
                fragment.BasicSpacer(5)
            }
        }
        if (locations.isNotEmpty()) {
            lazyColumn.items(locations.size
                , contentType = manifestListContentType(locations)) { index ->
                val location = locations[index]
                // With two favorites, firstNonFavorite is 2, so the label sits above the third
                // card. At index 0 it is skipped, so when firstNonFavorite is 0 neither heading
                // appears.
                if (firstNonFavorite == index && index != 0) {
                    fragment.BasicSpacer(10)
                    Text(text = "Other Agencies"
                        , modifier = Modifier.fillMaxWidth(0.9f)
                        , textAlign = TextAlign.Start)
                    fragment.BasicSpacer(5)
                }
                // The card type comes from each item's own flag, not from where it sits relative
                // to firstNonFavorite.
                if (location.isFavorite().value) {
                    fragment.LocationFavoriteManifestCard(location, sortIndex)
                } else {
                    fragment.LocationManifestCard(location)
                }
            }
        }
        // This is added even when locations is empty, so the column always ends with this bottom
        // spacer.
        lazyColumn.item { fragment.BasicSpacer(15) }
    }
}
