package library

import app.data.ProjectRepository

/**
 * Pull-to-refresh work, run off the main thread: loads the project list from the database again.
 */
object LibraryRefreshTask : Runnable {
    override fun run() {
        ProjectRepository.INSTANCE.reload()
    }
}
