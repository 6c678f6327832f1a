/*
 * Rates a password as Weak, Medium or Strong from its length and from how many of four character
 * kinds it uses: digits, ASCII upper case, ASCII lower case and printable ASCII symbols.
 */
package com.base.utils

class PassWordUtil {

    companion object {

        const val MEDIUM = "Medium"
        const val STRONG = "Strong"
        const val WEAK = "Weak"

        /**
         * Returns null for an empty string, or when no character falls in any of the four kinds,
         * since level then stays 0 and no when branch matches.
         */
        fun getPwdSecurityLevel(s: String): String? {
            val length = s.length
            var result: String? = null
            var level = 0
            var numNum = 0
            var upperNum = 0
            var lowerNum = 0
            var otherNum = 0
            for (aChar in s) {
                if (aChar in '0'..'9') {
                    numNum++
                } else if (aChar in 'A'..'Z') {
                    upperNum++
                } else if (aChar in 'a'..'z') {
                    lowerNum++
                } else if (aChar in '!'..'/' || aChar in ':'..'@'
                    || aChar in '['..'`' || aChar in '{'..'~') {
                    otherNum++
                }
            }
            // level counts how many kinds of characters the password contains
            if (numNum != 0) {
                level += 1
            }
            if (upperNum != 0) {
                level += 1
            }
            if (lowerNum != 0) {
                level += 1
            }
            if (otherNum != 0) {
                level += 1
            }
            // Twelve or more characters lower the kinds needed: 'Abc12345' (length 8, three kinds)
            // is Medium, and 'abcdef123456' (length 12, two kinds) is also Medium.
            if (length in 1..11) {
                when (level) {
                    1, 2 -> result = WEAK
                    3 -> result = MEDIUM
                    4 -> result = STRONG
                }
            } else if (length >= 12) {
                when (level) {
                    1 -> result = WEAK
                    2 -> result = MEDIUM
                    3, 4 -> result = STRONG
                }
            }
            return result
        }

        fun getMEDIUM(): String? {
            return MEDIUM
        }

        fun getSTRONG(): String? {
            return STRONG
        }

        fun getWEAK(): String? {
            return WEAK
        }
    }

}
