package library

import com.melvofen.android.db.greendao.ProjectDbEntity

/**
 * Posted by LibraryFragment's project observer: swaps the adapter's list for the filtered one and
 * redraws every row.
 */
class Listupdater(private val fragment: LibraryFragment, private val list: List<ProjectDbEntity>) : Runnable {
    override fun run() {
        fragment.adapter.projects.clear()
        fragment.adapter.projects.addAll(list)
        fragment.adapter.notifyDataSetChanged()
    }
}
