package kr.jalnebex

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import kr.jalnebex.presentation.SplashFragment

/** The launcher activity: shows the splash on its first creation. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SplashFragment())
                .commit()
        }
    }
}
