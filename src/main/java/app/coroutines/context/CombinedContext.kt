/*
 * Keeps a coroutine context as a chain that leans left: each node holds one element, with the rest
 * of the chain on its left, and the chain ends in a plain element. get walks from the newest
 * element leftward, and fold visits elements from oldest to newest. minusKey rebuilds only the
 * nodes it must, and plus folds the added context in while replacing elements that share a key.
 * Equality ignores order.
 */
package app.coroutines.context

import java.io.Serializable

class CombinedContext(
    @JvmField val left: CoroutineContext,
    @JvmField val element: CoroutineContext.Element
) : CoroutineContext, Serializable {
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            // The rightmost element is checked first, so a later element wins. The loop walks the
            // chain without recursion.
            cur.element[key]?.let { return it }
            
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A match here drops just this node and keeps the whole left side unchanged.
        element[key]?.let { return left }
        val newParent = left.minusKey(key)
        return when {
            // The identity check returns the same node when nothing below changed, so no new node
            // is allocated.
            newParent === left -> this
            // When the left side empties, the lone element is returned instead of a one-node
            // chain.
            newParent === EmptyContext -> element
            else -> CombinedContext(newParent, element)
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext) this
        else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            // Example: adding B2, which has B's key, to [A, B] turns acc into A, so the result is
            // [A, B2] with the replacement at the right end.
            if (removed === EmptyContext) element
            else CombinedContext(removed, element)
        }

    // Number of elements in this chain of contexts
    fun foldAll(): Int {
        // Counting starts at 2 for this node's element plus at least one on its left, so [A, B, C]
        // counts 3.
        var count = 2
        var current = this
        while (true) {
            current = current.left as? CombinedContext ?: return count
            count++
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is CombinedContext &&
                other.foldAll() == foldAll() &&
                other.containsAll(this)
    }

    // True when every element of the given chain is present in this context
    private fun containsAll(context: CombinedContext): Boolean {
        var current = context
        while (true) {
            if (get(current.element.key) != current.element) return false
            val next = current.left
            // The innermost left is always a plain element, so the walk ends by looking it up
            // directly.
            if (next !is CombinedContext) return get((next as CoroutineContext.Element).key) == next
            current = next
        }
    }

    /**
     * Recursion makes this the sum of all element hashes, so reordered chains hash alike, matching
     * equals.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
