// Stand-in for the Android Networking library's request priority; the replacement does not queue by it.
package com.androidnetworking.common

/**
 * Only HIGH here; the library also has LOW, MEDIUM and IMMEDIATE.
 */
enum class Priority { HIGH }
