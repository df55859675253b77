/*
 * Sort orders, each naming the string key that departments are compared by.
 */
package com.norvario.core.features.all_in_one

enum class DepartmentSortType(val key: (AllInOneDepartment) -> String) {
    TITLE({ it.title }),
    CITY({ it.city }),
    LOCATION({ it.location }),
}
