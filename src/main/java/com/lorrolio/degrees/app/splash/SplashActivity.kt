/*
 * Splash screen that shows a logo and waits for SplashViewModel to report the load result. A true
 * result opens MainActivity and a false result closes the app's splash. Observation starts before
 * startLoading, so the first result is not missed.
 */
package com.lorrolio.degrees.app.splash

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.lorrolio.degrees.app.MainActivity
import com.lorrolio.degrees.app.R
import com.lorrolio.degrees.app.utils.AppConfig

class SplashActivity : AppCompatActivity() {
    private fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * A null state is ignored and the screen stays up. Both the true and false branches call
     * finish, so the splash never returns on back.
     */
    private fun onLoadStateChanged(loadState: Boolean?) {
        if (loadState == true) {
            openMainActivity()
        } else if (loadState == false) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        val logo = findViewById<ImageView>(R.id.logoSplash)
        // The default logo is used when AppConfig has no instance or its logo resource is null.
        logo.setImageResource(AppConfig.getInstance()?.logoResource() ?: R.drawable.logo_home)

        val viewModel = ViewModelProvider(this).get(SplashViewModel::class.java)
        viewModel.loadState().observe(this) { state: Boolean? ->
            onLoadStateChanged(state)
        }
        viewModel.startLoading()
    }
}
