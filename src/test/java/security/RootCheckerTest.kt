/*
 * Moves one root signal at a time, through Robolectric's shadow package manager and a reflective
 * write to Build.TAGS, and checks that each turns the result to rooted while release-keys with no
 * package does not.
 */
package security

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class RootCheckerTest {
    @Test
    fun `test-keys or a root manager means rooted, a clean build does not`() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Build.TAGS is final, so reflection sets it; the value holds for the rest of the test.
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "release-keys")
        assertFalse(RootChecker(activity).isRooted())

        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.topjohnwu.magisk" })
        assertTrue(RootChecker(activity).isRooted())

        shadowOf(activity.packageManager).deletePackage("com.topjohnwu.magisk")
        ReflectionHelpers.setStaticField(Build::class.java, "TAGS", "test-keys")
        assertTrue(RootChecker(activity).isRooted())
    }
}
