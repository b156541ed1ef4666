/*
 * Reports a device as rooted when any of three checks hits: the build tags contain test-keys, a
 * file exists at a known su path, or a known root-manager package is installed.
 */
package security

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import java.io.File

/** Tells whether the device looks rooted: su binaries, a test-keys build, or a root manager. */
class RootChecker(private val activity: Activity) {

    /**
     * The checks short-circuit in order, so the package lookups run only when the first two find
     * nothing; null tags count as not rooted.
     */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true ||
            SU_PATHS.any { File(it).exists() } ||
            ROOT_PACKAGES.any { isInstalled(it) }

    private fun isInstalled(packageName: String): Boolean = try {
        activity.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    companion object {
        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
        )
        private val ROOT_PACKAGES = listOf(
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser"
        )
    }
}
