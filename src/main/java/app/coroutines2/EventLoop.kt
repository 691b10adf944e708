package app.coroutines2

import app.coroutines.internal.RingBuffer

internal abstract class EventLoop : EventLoopBase() {
    /**
     * Counts the number coroutines as follows:
     * * Lowest 32 bits count the number of regular coroutines.
     * * Highest 32 bits count the number of unconfined coroutines.
     */
    private var useCount: Long = 0

    private var unconfinedQueue: RingBuffer<Task<*>>? = null

    /**
     * Set once a regular (not unconfined) use was counted; only then does the loop
     * shut down when the use count drops to zero.
     */
    private var shutdownRequested: Boolean = false

    open fun shutdown() {}

    /**
     * Regular uses add 1 to the low half and unconfined uses add 1 shl 32 (4294967296) to the high
     * half, so one Long holds both counts.
     */
    fun useCountDelta(unconfined: Boolean) = if (unconfined) 1L shl 32 else 1L

    fun incrementUseCount(unconfined: Boolean = false) {
        useCount += useCountDelta(unconfined)
        if (!unconfined) shutdownRequested = true
    }

    fun decrementUseCount(unconfined: Boolean = false) {
        useCount -= useCountDelta(unconfined)
        // Shutdown is considered only when both halves reach zero, and only if a regular use was
        // ever counted.
        if (useCount > 0) return
        if (shutdownRequested) shutdown()
    }

    fun enqueueTask(task: Task<*>) {
        val queue = unconfinedQueue ?: RingBuffer<Task<*>>().also { unconfinedQueue = it }
        val elements = queue.elements
        elements[queue.tail] = task
        // The mask wraps the index and needs a power-of-two size: with 16 slots, tail 15 becomes
        // 0.
        queue.tail = (queue.tail + 1) and (elements.size - 1)
        // Equal indices after an insert mean the buffer is full. Growing at once means head ==
        // tail always means empty.
        if (queue.tail == queue.head) {
            // buffer is full: double its size and move the elements to the front
            val size = elements.size
            val newElements = arrayOfNulls<Any>(size shl 1)
            // With 8 slots and head 3, slots 3..7 move to 0..4 and slots 0..2 to 5..7, so tail
            // becomes 8.
            elements.copyInto(newElements, startIndex = queue.head)
            queue.elements.copyInto(newElements, queue.elements.size - queue.head, 0, queue.head)
            queue.elements = newElements
            queue.head = 0
            queue.tail = size
        }
    }

    fun processNextTask(): Boolean {
        val queue = unconfinedQueue ?: return false
        val nextTask = if (queue.head == queue.tail) {
            null
        } else {
            val elements = queue.elements
            val element = elements[queue.head]
            // Clearing the slot keeps the buffer from holding the task after it is taken.
            elements[queue.head] = null
            queue.head = (queue.head + 1) and (elements.size - 1)
            element as Task<*>
        }
        nextTask?.run()
        return nextTask != null
    }

    /**
     * This is true when the high half counts at least one unconfined use.
     */
    val isKeepAliveReached: Boolean
        get() = useCount >= useCountDelta(unconfined = true)
}
