/*
 * Builds GetchaButton from Robolectric attribute sets and checks what the attributes produce:
 * label text and colour, minimum height, background bitmap, and, for the state attribute, enabled
 * and clickable flags and whether the label or a spinner shows.
 */
package kr.jalnebex.presentation.component

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import kr.jalnebex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import utils.dp

@RunWith(RobolectricTestRunner::class)
class GetchaButtonTest {
    /**
     * The activity is built but not started; it only supplies a context.
     */
    private val context = Robolectric.buildActivity(Activity::class.java).get()

    private fun button(vararg attrs: Pair<Int, String>) = GetchaButton(
        context,
        Robolectric.buildAttributeSet().apply { attrs.forEach { addAttribute(it.first, it.second) } }.build()
    )

    /**
     * Reads the first child as the label; the loading test reads the second as the spinner.
     */
    private val GetchaButton.label get() = getChildAt(0) as TextView

    /**
     * Compares bitmap pixels with sameAs; current unwraps a container drawable to the one now
     * shown.
     */
    private fun assertBackground(drawableId: Int, button: GetchaButton) = assertTrue(
        (ContextCompat.getDrawable(context, drawableId) as BitmapDrawable).bitmap
            .sameAs((button.background.current as BitmapDrawable).bitmap)
    )

    @Test
    fun `attributes give the label, text colour, min height and background`() {
        val button = button(R.attr.text to "OK", R.attr.type to "secondary_a", R.attr.size to "medium")

        assertEquals("OK", button.label.text.toString())
        assertEquals(ContextCompat.getColor(context, R.color.typographySecondary), button.label.currentTextColor)
        // medium maps to a 56 dp minimum height, converted at the test display's density.
        assertEquals(56.dp, button.minimumHeight)
        assertBackground(R.drawable.button_secondary_a, button)
    }

    @Test
    fun `state, type and size pick enabled state, spinner and drawable`() {
        val disabled = button(R.attr.state to "disable")
        assertFalse(disabled.isEnabled || disabled.isClickable)
        assertBackground(R.drawable.button_primary_disable, disabled)

        val loading = button(R.attr.state to "loading")
        assertEquals(View.GONE, loading.label.visibility)
        assertEquals(View.VISIBLE, (loading.getChildAt(1) as ProgressBar).visibility)
        assertFalse(loading.isClickable)

        // With no type given the primary drawable is expected; tiny and small both pick a 48
        // variant.
        assertBackground(R.drawable.button_primary_48, button(R.attr.size to "tiny"))
        assertBackground(R.drawable.button_reset_48, button(R.attr.type to "reset", R.attr.size to "small"))
    }
}
