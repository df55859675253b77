package com.norvario.core.utility

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

// ArrayList<String> to and from a JSON array
class StringArrayListMoshiAdapter {

    @FromJson
    fun fromJson(list: List<String>): ArrayList<String> = ArrayList(list)

    @ToJson
    fun toJson(list: ArrayList<String>): List<String> = list
}
