package app.coroutines2

import app.coroutines.internal.LockFreeLinkedListNode
import app.coroutines.internal.RemovedNode

internal abstract class JobListNode<J : Job>(
    @JvmField val job: J
) : JobNode(), DisposableHandle, Incomplete {

    override val list: NodeList? get() = null

    override val isCompleting: Boolean get() = true

    override fun dispose() {
        val job = job as JobSupport
        // The loop retries whenever the job state changed under a failed compare-and-set.
        while (true) { // remove logic depends on the state of the job
            val state = job.state()
            if (state !is JobListNode<*>)  // not a single node -- remove this node from the list, if there is one
            {
                // Only an Incomplete state with a list can contain this node.
                if (state !is Incomplete || state.list == null) return // only remove when state is Incomplete
                while (true) {
                    val oldNext = next

                    // Next already being a RemovedNode means this node was removed.
                    if (oldNext is RemovedNode) {
                        return
                    }
                    if (oldNext === this) {
                        return
                    }
                    val target = oldNext as LockFreeLinkedListNode

                    // The marker is created once per successor and cached, so repeated attempts
                    // reuse it.
                    var removedRef = target._removedRef

                    if (removedRef == null) {
                        removedRef = RemovedNode(target)
                        LockFreeLinkedListNode.removedRefUpdater.lazySet(target, removedRef)

                    }

                    // Swapping next for a RemovedNode that wraps the successor marks this node
                    // removed. On failure next changed and is read again.
                    if (LockFreeLinkedListNode.nodeUpdater.compareAndSet(this, oldNext, removedRef)) {
                        target.finishRemove(null)
                        return
                    }
                }
            }
            if (state !== this)// not our node -- does not need to be removed
                    return
            // When this node is the whole state, removal means moving the job to EmptyState.
            if (JobSupport.stateUpdater.compareAndSet(job, state, EmptyState)) return // Ok -- removed
            // otherwise retry with the new state
        }
    }
}
