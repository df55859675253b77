// Stand-in for the paginated blog service (GET /dev/paginatedBlog/): the entries of blog.json kept
// to the blogKey and type asked for, ordered by date as "sort" says (dateAsc, dateDesc), paged by
// "limit" and "page", answered as {"entries":[…]}; a blogKey that the data lacks gets an empty body.
package stubs

object BlogService {

    @Suppress("UNCHECKED_CAST")
    fun page(query: Map<String, String>): String {
        val entries = ((StubServer.read("blog.json") as Map<String, Any?>)["entries"] as List<Map<String, Any?>>)
            .filter { it["blogKey"] == query["blogKey"] }
        if (entries.isEmpty()) return ""
        val byDate = entries.filter { it["type"] == query["type"] }.sortedBy { it["date"] as String }
        val ordered = if (query["sort"] == "dateDesc") byDate.reversed() else byDate
        val limit = query["limit"]?.toInt() ?: ordered.size
        val page = query["page"]?.toInt() ?: 1
        return StubServer.json.toJson(mapOf("entries" to ordered.drop((page - 1) * limit).take(limit)))
    }
}
