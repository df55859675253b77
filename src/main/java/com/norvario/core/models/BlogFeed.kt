/*
 * A blog feed's entries, each with an optional extra naming a feature.
 */
package com.norvario.core.models

data class BlogFeed(val entries: List<BlogItem>)

data class BlogItem(val extra: BlogExtra?)

data class BlogExtra(val featureID: String?)
