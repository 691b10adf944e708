/*
 * Lets the user name a project being imported and then save or cancel. The URI comes in as an
 * intent extra, the Cancel and Save listeners each get this activity, and a watcher on the title
 * field shows or hides Save as the text changes. The typed title is written to the saved-instance
 * bundle and put back into the field when the activity is recreated.
 */
package com.melvofen.android.video.import_video

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.activity.BaseActivity
import app.video.importer.CancelButtonClickListener
import app.video.importer.ImportButtonClickListener
import com.melvofen.android.R

class ImportProjectActivity : BaseActivity() {

    companion object {
        /**
         * Prefixing with the class name keeps both keys distinct from keys built by other classes.
         */
        private val name = ImportProjectActivity::class.java.name
        val KEY_URI = "${name}.EXTRA_URI"
        val KEY_PROJECT_TITLE = "${name}.EXTRA_PROJECT_TITLE"
    }

    var uri: String? = null
    lateinit var editTitle: EditText
    lateinit var btnSave: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_project)

        // Stays null when the activity is started without extras or without this key.
        uri = intent?.extras?.getString(KEY_URI, null)

        findViewById<TextView>(R.id.btn_cancel).setOnClickListener(CancelButtonClickListener(this))
        btnSave = findViewById<TextView>(R.id.btn_save)
        btnSave.setOnClickListener(ImportButtonClickListener(this))


        editTitle = findViewById<EditText>(R.id.edit_title)
        // Every edit, including the setText during restore, ends in a visibility check of Save.
        editTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                updateSaveButtonVisibility()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // The watcher is attached before this point, so the restored text also passes through it.
        if (savedInstanceState != null) {
            val title = savedInstanceState.getString(KEY_PROJECT_TITLE)
            title?.let {
                editTitle.setText(title)
                updateSaveButtonVisibility()
            }
        }
    }

    /**
     * Save is shown only when the trimmed title has two or more characters: "a" and " a " hide it,
     * "ab" shows it.
     */
    private fun updateSaveButtonVisibility() {
        val title: String = editTitle.text.toString()
        btnSave.visibility = if (title.trim().length > 1) View.VISIBLE else View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the raw, untrimmed text, so spaces survive recreation.
        outState.putString(KEY_PROJECT_TITLE, editTitle.text.toString())
        super.onSaveInstanceState(outState)
    }
}
