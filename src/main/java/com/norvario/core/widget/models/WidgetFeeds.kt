package com.norvario.core.widget.models

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

// the widget's payload: the feature that its info button runs
data class ArcGisWidgetFeed(val featureID: String?)

// which forecast cone (5 or 3 days) holds the point
data class ZoneResponseFeed(val results: ConeResults?)
data class ConeResults(val coneValue: Int?)

// the evacuation zone holding the point, and the address of the property there
data class ForecastConeResponseFeed(val results: EvacZoneResults?)
data class EvacZoneResults(val evacZone: String?, val address: String?)

// each zone's evacuation status: Yes, Partial or No
data class EvacuationResponseFeed(val results: EvacStatusResults?)
data class EvacStatusResults(val evacStatus: EvacStatus?)
data class EvacStatus(val a: String?, val b: String?, val c: String?, val d: String?, val e: String?, val mobileHome: String?)

private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

// null when the text is not such JSON
private inline fun <reified T> String.parse(): T? = runCatching { moshi.adapter(T::class.java).fromJson(this) }.getOrNull()

fun String.getArcGisFeed(): ArcGisWidgetFeed? = parse()
fun String.getZoneResponseFeed(): ZoneResponseFeed? = parse()
fun String.getForecastConeResponseFeed(): ForecastConeResponseFeed? = parse()
fun String.getEvacuationResponseFeed(): EvacuationResponseFeed? = parse()
