/*
 * Turns a manifest feature into its fragment by type and shows that fragment in place of the
 * activity's content, on the back stack. featureToggle and arcGisWidget are built through their
 * own newInstance; allInOne is built here, with its settings wrapped in OCVArgs under "args". A
 * null or unknown type gives null, and runFeature then only shows a toast.
 */
package com.norvario.core.manifest.runners

import android.os.Bundle
import com.norvario.core.base.BaseFragment
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.features.all_in_one.AllInOneFragment
import com.norvario.core.features.feature_toggle.FeatureToggleFragment
import com.norvario.core.models.AppManifest
import com.norvario.core.models.FeatureObject
import com.norvario.core.utility.OCVArgs
import com.norvario.core.widget.views.ArcGisWidget

// makes and shows the fragment of a manifest feature
class ManifestActionRunner(private val activity: CoordinatorActivity) {

    fun getFragmentFromFeature(feature: FeatureObject?, manifest: AppManifest, usesToolbar: Boolean): BaseFragment? {
        // The settings are copied into a HashMap, the type OCVArgs takes; a null feature or null
        // settings give an empty map.
        val args = OCVArgs(HashMap(feature?.settings ?: emptyMap()))
        return when (feature?.type) {
            "featureToggle" -> FeatureToggleFragment.newInstance(args, activity)
            "arcGisWidget" -> ArcGisWidget.newInstance(args, activity)
            "allInOne" -> AllInOneFragment().also {
                // Set before the fragment attaches; onAttach then sets mAct again from its
                // context.
                it.setCoordinatorAct(activity)
                // BaseFragment.setArguments copies the settings into this Bundle under their own
                // keys, so the fragment can read "feed" directly.
                it.arguments = Bundle().apply { putSerializable("args", args) }
            }
            else -> null
        }
    }

    fun runFeature(manifest: AppManifest, feature: FeatureObject) {
        val fragment = getFragmentFromFeature(feature, manifest, true)
        if (fragment == null) {
            activity.displayToast("This feature is not available")
            return
        }
        // addToBackStack lets Back pop the fragment, and ManifestActivity then shows its list
        // again.
        activity.supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    companion object {
        @JvmStatic
        fun getInstance(activity: CoordinatorActivity) = ManifestActionRunner(activity)
    }
}
