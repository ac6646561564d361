// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb), written for this project: called
// members only.
package com.just.agentweb

/**
 * Only the enum is kept here; AgentWeb's DefaultWebClient is a full web view client.
 */
class DefaultWebClient private constructor() {

    /** What a link to another app (a scheme other than http, https and the like) does. */
    enum class OpenOtherPageWays { DERECT, ASK, DISALLOW }
}
