/*
 * Exposes the stored device ID to React Native: JS can read it synchronously and write it back,
 * both passing straight through DeviceIdStore.
 */
package kr.jalnebex.bridge.splash

import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import device.DeviceIdStore

class SplashModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
	override fun getName(): String = "SplashModule"

	/** 네이티브 → RN 에 기기 ID를 동기로 넘겨줌 */
	@ReactMethod(isBlockingSynchronousMethod = true)
	fun getDeviceId(): String {
		val deviceId = DeviceIdStore.get()
		Log.d(TAG, "getDeviceId()='$deviceId'")
		return deviceId
	}

	/**
	 * Asynchronous bridge call with no callback, so JS cannot know when the store has been
	 * updated.
	 */
	@ReactMethod
	fun setDeviceId(id: String) {
		Log.d(TAG, "setDeviceId('$id')")
		DeviceIdStore.set(id)
	}

	companion object {
		const val TAG = "SplashModule"
	}
}
