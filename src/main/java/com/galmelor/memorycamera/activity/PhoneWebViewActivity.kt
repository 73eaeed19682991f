/*
 * Opens a screen that hosts a web-view fragment for a URL passed in the launch intent, under a
 * toolbar whose up arrow closes the screen. The companion start method writes the URL under the
 * "extra_url" key, and onCreate reads the same key back to build the fragment.
 */
package com.galmelor.memorycamera.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.ui.binding.ToolbarLayoutBinding
import app.camera.capture.FragmentFactory

class PhoneWebViewActivity : AppCompatActivity() {

    private val binding by lazy { ToolbarLayoutBinding.inflate(LayoutInflater.from(this)) }

    companion object {
        fun start(context: Context, url: String) {
            val intent = Intent()
            // Resolving the class through the application context lets callers pass any Context,
            // not only an Activity.
            intent.setClassName(context.applicationContext, PhoneWebViewActivity::class.java.name)
            intent.putExtra("extra_url", url)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // With no URL extra, no fragment is added and the screen shows only the toolbar.
        intent.getStringExtra("extra_url")?.let {
            val fragment = FragmentFactory.createFragment(FragmentFactory.FragmentType.WEB_VIEW, it)
            // The fragment's title doubles as its tag in the fragment manager.
            supportFragmentManager.beginTransaction().add(binding.frameLayout.id, fragment, fragment.title).commit()
        }
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow just finishes this screen rather than navigating to a parent
                // activity.
                navigateHome()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun navigateHome() {
        finish()
    }
}
