/*
 * Shows the agencies of the feed setting as a Compose list with favorites first, under a button
 * that cycles through the sort types. onViewInflated creates the view model, starts the fetch with
 * the current sort, and hands the list content the favorites count, the department list, this
 * fragment and the sort index. Add marks a department as a favorite, writes it to the cached set,
 * sends a push registration and re-sorts. Remove shows on favorite cards only while editMode is
 * on. sortIndex is shared by the button and by every re-sort, so each change keeps the chosen
 * order.
 */
package com.norvario.core.features.all_in_one

import android.view.View
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.unit.dp
import com.norvario.core.R
import com.norvario.core.base.OCVFragment
import com.norvario.core.manifest.ManifestActivity

// every agency's manifest, the user's favorites first
class AllInOneFragment : OCVFragment() {

    /**
     * Set in onViewInflated; every composable below uses it with !!, so none of them may run
     * before the view is inflated.
     */
    var vm: AllInOneViewModel? = null
    val editMode = mutableStateOf(false)
    /**
     * Indexes both DepartmentSortType.entries and the department_sort_names array, so the array
     * must list the names in enum order and have no more items than the enum has entries; it is
     * state so that the button label recomposes.
     */
    private val sortIndex = mutableIntStateOf(0)

    override fun setLayoutID() {
        layoutID = R.layout.all_in_one_frag
    }

    override fun onViewInflated() {
        vm = AllInOneViewModelProvider(this)()
        // The feed reaches the arguments through BaseFragment.setArguments, which copies each
        // setting under its own key; with no "feed" setting the !! throws.
        vm!!.fetchDepartments(requireArguments().getString("feed")!!, DepartmentSortType.entries[sortIndex.intValue])
        findViewById<ComposeView>(R.id.all_in_one_compose).setContent {
            val sortItems = stringArrayResource(R.array.department_sort_names)
            // This is the view model's SnapshotStateList itself, so replacing its contents
            // recomposes this block.
            val locations = vm!!.departments
            // favorites are sorted first, so the first non-favorite follows them
            val firstNonFavorite = locations.count { it.isFavorite().value }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // With three sort names the index goes 0, 1, 2, then back to 0, which is Title,
                // City, Location, Title; the label then names the new sort.
                Button(onClick = {
                    sortIndex.intValue = (sortIndex.intValue + 1) % sortItems.size
                    vm!!.sortDepartmentList(DepartmentSortType.entries[sortIndex.intValue])
                }) { SortByEnumButtonContent(sortItems, sortIndex.intValue)(this) }
                // With one favorite among four rows the count passed here is 1, the index where
                // the non-favorites begin.
                LazyColumn(horizontalAlignment = Alignment.CenterHorizontally,
                    content = LocationManifestListContent(firstNonFavorite, locations, this@AllInOneFragment, sortIndex.intValue))
            }
        }
    }

    @Composable
    fun BasicSpacer(height: Int) {
        Spacer(Modifier.height(height.dp))
    }

    // a favorite's card; Remove shows in edit mode
    @Composable
    fun LocationFavoriteManifestCard(department: AllInOneDepartment, sortIndex: Int) {
        DepartmentCard(department) {
            if (editMode.value) {
                // Composed only while editMode is true, so flipping editMode adds or drops the
                // button.
                TextButton(onClick = LocationFavoriteRemoveAction(department, this, sortIndex)) { Text("Remove") }
            }
        }
    }

    /**
     * A card for a non-favorite, whose Add button makes it a favorite.
     */
    @Composable
    fun LocationManifestCard(department: AllInOneDepartment) {
        DepartmentCard(department) {
            // The flag is set before the re-sort so that the department moves into the favorites
            // group. The cache and push calls cast mAct to ManifestActivity, so this fragment must
            // run in one. The push call also creates and caches the device id on this thread
            // before its request starts.
            TextButton(onClick = {
                department.isFavorite().value = true
                vm!!.addFavoriteToCache(mAct as ManifestActivity, department)
                vm!!.addPushRegistration(mAct as ManifestActivity, department)
                vm!!.sortDepartmentList(DepartmentSortType.entries[sortIndex.intValue])
            }) { Text("Add") }
        }
    }

    @Composable
    private fun DepartmentCard(department: AllInOneDepartment, action: @Composable () -> Unit) {
        // Cards take 90% of the width with 4 dp padding; the weighted text column takes what the
        // action slot leaves.
        Card(Modifier.fillMaxWidth(0.9f).padding(4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f).padding(8.dp)) {
                    Text(department.title)
                    Text("${department.city}, ${department.location}")
                }
                action()
            }
        }
    }

    override fun onClick(v: View?) {}
}

// turns edit mode on and off
internal fun manifestListEditClick(fragment: AllInOneFragment): () -> Unit = {
    fragment.editMode.value = !fragment.editMode.value
}

// favorites and the others are rows of two kinds
internal fun manifestListContentType(locations: SnapshotStateList<AllInOneDepartment>): (Int) -> Any? = { index ->
    locations[index].isFavorite().value
}
