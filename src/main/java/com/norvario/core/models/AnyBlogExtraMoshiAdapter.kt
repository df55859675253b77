package com.norvario.core.models

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader

// An entry's "extra" reads as null unless it is a JSON object.
class AnyBlogExtraMoshiAdapter {

    @FromJson
    fun fromJson(reader: JsonReader, delegate: JsonAdapter<BlogExtra>): BlogExtra? {
        if (reader.peek() == JsonReader.Token.BEGIN_OBJECT) {
            return delegate.fromJson(reader)
        }
        reader.skipValue()
        return null
    }
}
