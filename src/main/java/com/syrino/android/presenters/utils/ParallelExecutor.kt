package com.syrino.android.presenters.utils

import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.network.CommandError
import timber.log.Timber

/**
 * Runs tasks side by side and reports once all are done. A task whose failure matters fails the
 * whole run (reported once); another task's failure counts as done.
 */
class ParallelExecutor {
    class ParallelTask(val name: String, val failureMatters: Boolean, val task: (onComplete: MNAction, onError: MNConsumer<CommandError>) -> Unit)

    private val tasks = ArrayList<ParallelTask>()

    fun addTask(task: ParallelTask) {
        tasks.add(task)
    }

    fun execute(onSuccess: () -> Unit, onError: (CommandError) -> Unit) {
        var remaining = tasks.size
        var failed = false
        if (remaining == 0) onSuccess()
        tasks.forEach { task ->
            var finished = false
            fun finish(error: CommandError?) {
                if (finished || failed) return
                finished = true
                if (error != null && task.failureMatters) {
                    failed = true
                    Timber.w("${task.name} failed: ${error.message}")
                    onError(error)
                } else if (--remaining == 0) {
                    onSuccess()
                }
            }
            task.task({ finish(null) }, { finish(it) })
        }
    }
}
