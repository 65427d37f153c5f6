package com.evdedex.infra.auth

/**
 * How a brand's consumer is authenticated for a conversation.
 */
class LPAuthenticationParams
