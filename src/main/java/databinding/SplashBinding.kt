/*
 * Inflates the splash layout and pairs its FrameLayout root with the banner ImageView found inside
 * it.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import kr.jalnebex.R

/** The view binding of res/layout/splash.xml. */
class SplashBinding private constructor(val root: FrameLayout, val ivBanner: ImageView) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SplashBinding {
            // Inflating unattached returns the layout's own root, which the cast needs; attaching
            // happens on the next line.
            val root = inflater.inflate(R.layout.splash, parent, false) as FrameLayout
            if (attachToParent) parent?.addView(root)
            return SplashBinding(root, root.findViewById<ImageView>(R.id.iv_banner)!!)
        }
    }
}
