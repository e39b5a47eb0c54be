package com.calsano.applock.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calsano.applock.R

/**
 * The main screen, to which the settings screens return.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
