/*
 * Clears a department's favorite flag, drops it from the view model's cache and push registration,
 * then re-sorts the department list; the fragment's vm must be set first, since each call uses !!.
 */
package com.norvario.core.features.all_in_one

import com.norvario.core.manifest.ManifestActivity

// class to remove a department from the user's favorites
internal class LocationFavoriteRemoveAction(private val department: AllInOneDepartment
                                            , private val fragment: AllInOneFragment
                                            , private val sortIndex: Int): () -> Unit {
    override fun invoke() {
        department.isFavorite().value = false
        fragment.vm!!.removeFavoriteFromCache(fragment.mAct as ManifestActivity, department)
        fragment.vm!!.removePushRegistration(fragment.mAct as ManifestActivity, department)
        // Index 0, 1 and 2 pick title, city and location; any other index, such as 5 or -1, falls
        // back to title.
        fragment.vm!!.sortDepartmentList(when (sortIndex) {
            0 -> DepartmentSortType.TITLE
            1 -> DepartmentSortType.CITY
            2 -> DepartmentSortType.LOCATION
            else -> DepartmentSortType.TITLE
        })
    }
}
