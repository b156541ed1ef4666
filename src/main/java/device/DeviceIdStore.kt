package device

import android.content.Context
import android.content.SharedPreferences

/** The device id that the JS side sets and the splash reads, kept across launches. */
object DeviceIdStore {
    private const val PREFS = "device_id_store"
    private const val KEY = "device_id"

    private lateinit var prefs: SharedPreferences

    /** Opens the store; MainApplication calls it with the application context. */
    fun open(context: Context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    /** The stored id, blank until one is set. */
    fun get(): String = prefs.getString(KEY, "") ?: ""

    fun set(id: String) {
        prefs.edit().putString(KEY, id).apply()
    }
}
