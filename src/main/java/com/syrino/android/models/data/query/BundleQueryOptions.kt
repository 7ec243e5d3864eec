/*
 * Collects optional filters for a bundle query through chained with* calls, each of which stores
 * its value and returns the same instance. The get*Value methods then pass each filter to iff
 * along with its emptiness check and null, so the default empty arrays and blank sort can be told
 * apart from values that were set. The network ID starts from the current community at
 * construction, and only withExternalBundles changes it.
 */
package com.syrino.android.models.data.query

import com.syrino.android.extensions.iff
import com.syrino.android.models.data.Community

class BundleQueryOptions
{
    private var spaceIds: LongArray = longArrayOf()
    private var excludedBundleIds: LongArray = longArrayOf()
    private var bundleTypes: Array<String> = emptyArray()
    private var spaceTypes: Array<String> = emptyArray()
    private var sort: String = ""

    var networkId: Long = 0
        private set

    init
    {
        networkId = Community.current().id
    }

    fun withSpaceIds(spaceIds: LongArray): BundleQueryOptions
    {
        this.spaceIds = spaceIds
        return this
    }

    fun withExcludedBundleIds(bundleIds: LongArray): BundleQueryOptions
    {
        this.excludedBundleIds = bundleIds
        return this
    }

    fun withSpaceTypes(spaceTypes: Array<String>): BundleQueryOptions
    {
        this.spaceTypes = spaceTypes
        return this
    }

    fun withSortTop(): BundleQueryOptions
    {
        sort = "top"
        return this
    }

    fun withSortNew(): BundleQueryOptions
    {
        sort = "new"
        return this
    }

    // Besides setting the external bundle types, this also points the query at another network. A
    // later withInternalBundles or withMultipleBundles replaces the types but keeps this network
    // ID.
    fun withExternalBundles(targetNetworkId: Long): BundleQueryOptions
    {
        bundleTypes = arrayOf("external_single", "external_multiple")
        this.networkId = targetNetworkId
        return this
    }

    fun withInternalBundles(): BundleQueryOptions
    {
        bundleTypes = arrayOf("internal_single", "internal_multiple")
        return this
    }

    fun withMultipleBundles(): BundleQueryOptions
    {
        bundleTypes = arrayOf("internal_multiple")
        return this
    }

    fun getSpaceIdsValue(): LongArray?
    {
        return spaceIds.isEmpty().iff(null, spaceIds)
    }

    fun getExcludedBundleIdsValue(): LongArray?
    {
        return excludedBundleIds.isEmpty().iff(null, excludedBundleIds)
    }

    fun getSpaceTypesValue(): Array<String>?
    {
        return spaceTypes.isEmpty().iff(null, spaceTypes)
    }

    fun getSortValue(): String?
    {
        return sort.isBlank().iff(null, sort)
    }

    fun getBundleTypeValue() : Array<String>?
    {
        return bundleTypes.isEmpty().iff(null, bundleTypes)
    }

    // all on an empty array yields true, so this also holds before any bundle-type method has been
    // called.
    fun isExternalOnly(): Boolean
    {
        return bundleTypes.all { it == "external_single" || it == "external_multiple" }
    }
}
