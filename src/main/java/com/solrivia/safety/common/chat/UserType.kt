/*
 * Enumerates two user kinds, each carrying an integer code, and is marked Serializable.
 */
package com.solrivia.safety.common.chat

import java.io.Serializable

/**
 * Code is set explicitly per constant (Young 1, Teach 2), independent of ordinal.
 */
enum class UserType(val code: Int) : Serializable {
    Young(1), Teach(2)
}
