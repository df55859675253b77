package com.norvario.core.manifest

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.runners.ManifestActionRunner

// The launcher: lists the manifest's features by title; a tap runs that feature.
class ManifestActivity : CoordinatorActivity() {

    val parser by lazy { ManifestParser(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manifest = parser.appManifest!!
        val features = manifest.features.values.toList()
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, features.map { it.title })
        list.setOnItemClickListener { _, _, position, _ ->
            ManifestActionRunner.getInstance(this).runFeature(manifest, features[position])
        }
        // the list hides while a feature is shown; Back returns to it
        supportFragmentManager.addOnBackStackChangedListener {
            list.visibility = if (supportFragmentManager.backStackEntryCount > 0) View.GONE else View.VISIBLE
        }
        setContentView(list)
    }
}
