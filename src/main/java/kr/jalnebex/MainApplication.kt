package kr.jalnebex

import android.app.Application
import device.DeviceIdStore

/** The app's process: opens the device-id store before any screen reads it. */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        DeviceIdStore.open(this)
    }
}
