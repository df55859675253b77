package com.norvario.core.features.all_in_one

import com.norvario.core.manifest.ManifestActivity

// class to create the fragment's view model
internal class AllInOneViewModelProvider(private val fragment: AllInOneFragment): () -> AllInOneViewModel {
    override fun invoke(): AllInOneViewModel {
        // mAct must be a ManifestActivity, or the cast throws.
        return AllInOneViewModel(fragment.mAct as ManifestActivity)
    }
}
