/*
 * Parses res/raw/app_manifest with Moshi's Kotlin reflection adapter when the parser is
 * constructed; ManifestActivity builds it lazily and reads appManifest with !!, so a JSON null
 * there throws.
 */
package com.norvario.core.manifest

import android.content.Context
import com.norvario.core.R
import com.norvario.core.models.AppManifest
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

// reads the app manifest shipped in res/raw
class ManifestParser(context: Context) {

    val appManifest: AppManifest? = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        .adapter(AppManifest::class.java)
        .fromJson(context.resources.openRawResource(R.raw.app_manifest).bufferedReader().use { it.readText() })
}
