/*
 * Adapts a ConstraintTracker to work specs: a subclass decides whether a spec uses the constraint
 * and whether a tracked state matches it, and this class checks the current state or streams state
 * changes.
 */
package app.constraints

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

abstract class WorkConstraintsTracker(private val tracker: ConstraintTracker<*>) {

    abstract fun hasConstraint(workSpec: WorkSpec): Boolean

    abstract fun isMatching(value: Any?): Boolean

    abstract val limit: Int

    fun matchesConstraints(workSpec: WorkSpec): Boolean {
        // Both conditions must hold, so a spec without the constraint never matches, whatever the
        // current state.
        return hasConstraint(workSpec) && isMatching(tracker.currentState())
    }

    fun observeConstraints(): Flow<ConstraintsState> {
        // Each collector registers its own listener. trySend never suspends, so a change is
        // dropped if the buffer is full. Cancelling collection removes the listener.
        return callbackFlow {
            val callback = object : ConstraintListener {
                override fun onConstraintChanged(newState: Any?) {
                    channel.trySend(
                        when {
                            isMatching(newState) -> ConstraintsState.Constrained(limit)
                            else -> ConstraintsState.NotConstrained
                        }
                    )
                }
            }

            tracker.addListener(callback)

            awaitClose { tracker.removeListener(callback) }
        }
    }
}
