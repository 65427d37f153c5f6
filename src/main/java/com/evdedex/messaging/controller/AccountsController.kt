package com.evdedex.messaging.controller

import com.evdedex.infra.auth.LPAuthenticationParams

/**
 * The brands' accounts: the authentication each brand's conversation was opened with.
 */
class AccountsController {

    private val authParams = HashMap<String, LPAuthenticationParams>()

    /**
     * Null when the brand has no stored entry.
     */
    fun getLPAuthenticationParams(brandId: String): LPAuthenticationParams? = authParams[brandId]
}
