package com.melvofen.android.utils

import java.util.HashMap

object KeyValueParser {

    /**
     * Parses strings representing key-directory-like or map-like objects. Sample input: {key=value, ...}
     *
     * @return A map object parsed from a string
     */
    @JvmStatic
    fun parseKeyValueMap(inp: String?): Map<String, String>? {
        if (inp == null || inp.isEmpty()) {
            return null
        }

        // Every comma and "=" splits the text, so a key or value containing either one is skipped.
        // Duplicate keys keep the last value. "{a=1, b=2}" gives a→1 and b→2.
        val kvPairs = inp
            .removePrefix("{")
            .removeSuffix("}")
            .split(",")
        val kvPairMap = HashMap<String, String>()
        for (kvPair: String in kvPairs) {
            val splitPair = kvPair.split("=")
            if (splitPair.size != 2) {
                continue
            }

            val key = splitPair[0]
            val value = splitPair[1]

            kvPairMap[key.trim()] = value.trim()
        }

        return if (kvPairMap.isNotEmpty()) kvPairMap else null
    }
}
