/*
 * Loads the agency list from a feed, marks each agency as a favorite when its id is in the set
 * cached under all_in_one/favorites, and keeps the list in a Compose state list sorted favorites
 * first. Adding or removing a favorite rewrites that cached set. addPushRegistration and
 * removePushRegistration send register or unregister requests that carry the department id and a
 * device id, which is made once and then cached. Replies arrive on APICoordinator's background
 * thread, so a fetch posts its list change to the UI thread.
 */
package com.norvario.core.features.all_in_one

import android.util.Log
import android.util.Pair
import androidx.compose.runtime.mutableStateListOf
import com.norvario.core.manifest.ManifestActivity
import com.norvario.core.transactions.ReturnDelegate
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.UUID

// the agencies of the all-in-one list, the user's favorites and their push registrations
class AllInOneViewModel(private val mAct: ManifestActivity) {

    private val TAG = "AllInOneViewModel - "
    private val pushRegisterAddress = "https://push.example/prod/register"
    private val pushUnregisterAddress = "https://push.example/prod/unregister"

    /**
     * Compose observes this list, so it is changed only on the UI thread.
     */
    val departments = mutableStateListOf<AllInOneDepartment>()

    fun fetchDepartments(feed: String, sortType: DepartmentSortType) {
        mAct.apiCoordinator.GET(feed, object : ReturnDelegate<String> {
            override fun receive(value: String?) {
                val type = Types.newParameterizedType(List::class.java, AllInOneDepartment::class.java)
                val list = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                    .adapter<List<AllInOneDepartment>>(type).fromJson(value ?: "[]").orEmpty()
                val favorites = favorites(mAct)
                // The flags are set on the background thread before the list is published.
                list.forEach { it.isFavorite().value = it.id in favorites }
                mAct.runOnUiThread {
                    // clear then addAll replaces the rows, and the sort runs in the same UI-thread
                    // task so that it sees the new rows.
                    departments.clear()
                    departments.addAll(list)
                    sortDepartmentList(sortType)
                }
            }

            override fun error(error: String) {
                // On failure the rows already shown stay as they are.
                Log.e(TAG, "fetchDepartments() - error: $error")
            }
        }, Pair("x-api-key", "noApiKey"), listOf(), "")
    }

    // favorites first, then by the sort type's key
    fun sortDepartmentList(type: DepartmentSortType) {
        // false orders before true, so favorites come first and ties fall to the type's key;
        // sortedWith is stable. Example: with B a favorite and TITLE, the titles [C, B, A] become
        // [B, A, C].
        val sorted = departments.sortedWith(compareBy({ !it.isFavorite().value }, type.key))
        departments.clear()
        departments.addAll(sorted)
    }

    /**
     * A missing file gives an empty set, while a stored value that is not a HashSet throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun favorites(act: ManifestActivity) =
        act.transactionCoordinator.load("all_in_one", "favorites") as HashSet<String>? ?: HashSet()

    /**
     * Loads the set, applies update, then writes it back. Adding an id already present or removing
     * one that is absent leaves the set unchanged.
     */
    private fun updateFavorites(act: ManifestActivity, update: (HashSet<String>) -> Unit) {
        act.transactionCoordinator.cache("all_in_one", "favorites", favorites(act).also(update))
    }

    fun addFavoriteToCache(act: ManifestActivity, dept: AllInOneDepartment) = updateFavorites(act) { it.add(dept.id) }

    fun removeFavoriteFromCache(act: ManifestActivity, dept: AllInOneDepartment) = updateFavorites(act) { it.remove(dept.id) }

    // this device's id for the push-registration service, made once and kept
    private fun deviceID(act: ManifestActivity) = act.transactionCoordinator.load("all_in_one", "device") as String?
        ?: UUID.randomUUID().toString().also { act.transactionCoordinator.cache("all_in_one", "device", it) }

    /**
     * deviceID runs on the calling thread while the parameters are built, so the id is cached
     * before the request thread starts. The reply body is ignored and failures are only logged.
     */
    private fun pushRegistration(act: ManifestActivity, address: String, dept: AllInOneDepartment) {
        act.apiCoordinator.GET(address, object : ReturnDelegate<String> {
            override fun receive(value: String?) {}

            override fun error(error: String) {
                Log.e(TAG, "pushRegistration() - error: $error")
            }
        }, Pair("x-api-key", "noApiKey"), listOf(Pair("deviceID", deviceID(act)), Pair("departmentID", dept.id)), "")
    }

    fun addPushRegistration(act: ManifestActivity, dept: AllInOneDepartment) = pushRegistration(act, pushRegisterAddress, dept)

    fun removePushRegistration(act: ManifestActivity, dept: AllInOneDepartment) = pushRegistration(act, pushUnregisterAddress, dept)
}
