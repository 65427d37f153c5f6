/*
 * Records, for each brand id, whether cobrowse is active, in one shared instance whose two methods
 * synchronize on it.
 */
package com.evdedex.messaging.background

/**
 * Which brands have a cobrowse session running.
 */
class CoBrowseManager private constructor() {

    private val activeBrands = HashSet<String>()

    @Synchronized
    fun setIsCobrowseActive(brandId: String, isActive: Boolean) {
        // No count is kept: one false clears any number of trues.
        if (isActive) activeBrands.add(brandId) else activeBrands.remove(brandId)
    }

    @Synchronized
    fun isCobrowseActive(brandId: String): Boolean = brandId in activeBrands

    companion object {
        @JvmField
        val instance = CoBrowseManager()
    }
}
