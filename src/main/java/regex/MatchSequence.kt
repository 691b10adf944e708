/*
 * Lazily splits the input into the pieces between matches: each piece runs from the end of the
 * previous match to the start of the next one nextMatch finds, and the last runs to the end of the
 * input. The iterator computes one piece ahead, on demand from hasNext or next.
 */
package regex

/**
 * A [Sequence] that returns the ranges of this char sequence that are produced by the
 * [nextMatch] function.
 */
internal class MatchSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val nextMatch: CharSequence.(Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    override fun iterator() = MatchIterator()

    private inner class MatchIterator : Iterator<IntRange> {
        var nextState = -1 // -1 for unknown, 0 for done, 1 for continue
        var nextItem: IntRange? = null
        var counter = 0
        var nextSearchIndex = startIndex.coerceIn(0, input.length)
        var currentStartIndex = nextSearchIndex

        private fun calculateNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // With a positive limit, the limit-th piece takes the rest of the input: "a,b,c"
                // split on commas with limit 2 gives "a", then "b,c".
                if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) {
                    nextItem = currentStartIndex..input.lastIndex
                    nextSearchIndex = -1
                } else {
                    val match = nextMatch(input, nextSearchIndex)
                    if (match == null) {
                        nextItem = currentStartIndex..input.lastIndex
                        nextSearchIndex = -1
                    } else {
                        val (index, length) = match
                        nextItem = currentStartIndex until index
                        currentStartIndex = index + length
                        // Searching one past an empty match stops the same position matching
                        // forever; after an empty match at the end the index passes the length,
                        // and the final piece is an empty range.
                        nextSearchIndex = currentStartIndex + if (length == 0) 1 else 0
                    }
                }
                nextState = 1
            }
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calculateNext()
            return nextState == 1
        }

        override fun next(): IntRange {
            if (nextState == -1)
                calculateNext()

            if (nextState == 0)
                throw NoSuchElementException()
            val result = nextItem as IntRange
            nextItem = null
            nextState = -1
            return result
        }
    }
}
