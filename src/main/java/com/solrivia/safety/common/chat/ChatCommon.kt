/*
 * Defines the ordered avatar drawable resource IDs, so a position in the list selects an avatar
 * image; reordering or removing entries changes which image an existing index maps to.
 */
package com.solrivia.safety.common.chat

import com.solrivia.safety.common.R

/**
 * Holds 24 entries, indices 0 to 23; the trailing comma and blank line add no element.
 */
val AVATAR_LIST = listOf(
    R.drawable.avatar0,
    R.drawable.avatar1,
    R.drawable.avatar2,
    R.drawable.avatar3,
    R.drawable.avatar4,
    R.drawable.avatar5,
    R.drawable.avatar6,
    R.drawable.avatar7,
    R.drawable.avatar8,
    R.drawable.avatar9,
    R.drawable.avatar10,
    R.drawable.avatar11,
    R.drawable.avatar12,
    R.drawable.avatar13,
    R.drawable.avatar14,
    R.drawable.avatar15,
    R.drawable.avatar16,
    R.drawable.avatar17,
    R.drawable.avatar18,
    R.drawable.avatar19,
    R.drawable.avatar20,
    R.drawable.avatar21,
    R.drawable.avatar22,
    R.drawable.avatar23,

)
