/*
 * Shows the intro layout, then after 1.5 seconds on the main thread opens MainActivity and
 * finishes itself so the intro leaves the back stack; onCreate starts this and onDestroy cancels
 * it.
 */
package brinoria.road_rules.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import brinoria.road_rules.R

class Intro_Page : AppCompatActivity() {
    /**
     * Kept so onDestroy can cancel the delayed launch; null until showIntro runs.
     */
    private var introJob: Job? = null

    fun showIntro() {
        setContentView(R.layout.intro_layout)
        introJob = CoroutineScope(Dispatchers.Main).launch {
            delay(1500)
            startActivity(Intent(this@Intro_Page, MainActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showIntro()
    }

    override fun onDestroy() {
        // A screen left before the delay ends opens nothing.
        introJob?.cancel()
        super.onDestroy()
    }
}
