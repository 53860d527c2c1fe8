/*
 * Holds one mutable, process-wide heartbeat interval value that any code may reassign.
 */
package com.solrivia.safety.common

object Config {
    var heartBeatInterval: Int = 30000
}
