// Stand-in for the agency directory (GET /prod/departments: the departments of departments.json) and
// the push-registration service (GET /prod/register and /prod/unregister with deviceID and
// departmentID), which answers the device's registrations as a JSON array.
package stubs

import java.io.File
import java.util.concurrent.ConcurrentHashMap

object AgencyService {

    // department ids by device id
    val registrations = ConcurrentHashMap<String, MutableSet<String>>()

    fun departments(query: Map<String, String>) = File("stubs", "departments.json").readText()

    fun register(query: Map<String, String>) = update(query) { add(it) }

    fun unregister(query: Map<String, String>) = update(query) { remove(it) }

    private fun update(query: Map<String, String>, change: MutableSet<String>.(String) -> Unit): String {
        val departments = registrations.getOrPut(query["deviceID"]!!) { ConcurrentHashMap.newKeySet() }
        departments.change(query["departmentID"]!!)
        return StubServer.json.toJson(departments.sorted())
    }
}
