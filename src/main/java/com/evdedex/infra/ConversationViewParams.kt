package com.evdedex.infra

/**
 * How the conversation screen is shown.
 */
class ConversationViewParams
