/*
 * Manages the SDK's enabled state on top of a Koin container. init starts Koin with the
 * application and config. While the SDK is enabled, a module of singletons is loaded, logging
 * handlers are registered and one-time component setup runs. enableSDK and disableSDK flip an
 * atomic flag and load or unload that module, closing every Closeable singleton on the way down.
 * startTracking is gated on that flag and on the tracking manager's own state. init must run
 * first, since every other path reads the lateinit koin.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Context
import co.ab180.airbridge.internal.EventBuffer
import co.ab180.airbridge.internal.EventBufferImpl
import co.ab180.airbridge.internal.EventSender
import co.ab180.airbridge.internal.Installer
import co.ab180.airbridge.internal.InstallerImpl
import co.ab180.airbridge.internal.LifecycleController
import co.ab180.airbridge.internal.Logger
import co.ab180.airbridge.internal.Reporter
import co.ab180.airbridge.internal.SdkRegistry
import co.ab180.airbridge.internal.SdkRegistryImpl
import co.ab180.airbridge.internal.SessionTracker
import co.ab180.airbridge.internal.SessionTrackerImpl
import co.ab180.airbridge.internal.TrackingManager
import co.ab180.airbridge.internal.TrackingManagerImpl
import co.ab180.airbridge.internal.network.AppCredentials
import co.ab180.airbridge.internal.network.HttpClient
import co.ab180.airbridge.internal.network.HttpClientImpl
import co.ab180.airbridge.internal.event.CustomDomainsHolder
import co.ab180.airbridge.internal.event.EventQueue
import co.ab180.airbridge.internal.event.EventQueueWriter
import co.ab180.airbridge.internal.event.EventSource
import co.ab180.airbridge.internal.event.EventStore
import co.ab180.airbridge.internal.event.StorageManager
import co.ab180.airbridge.internal.event.StorageManagerImpl
import co.ab180.airbridge.internal.data.database.DatabaseHelper
import co.ab180.airbridge.internal.data.database.EventRepository
import co.ab180.airbridge.internal.data.database.EventRepositoryImpl
import co.ab180.airbridge.internal.data.provider.AppInfoProvider
import co.ab180.airbridge.internal.data.provider.AppInfoProviderImpl
import co.ab180.airbridge.internal.startup.Initializer
import co.ab180.airbridge.internal.signature.SignatureConfigurator
import co.ab180.dependencies.org.koin.core.Koin
import co.ab180.dependencies.org.koin.core.context.loadKoinModules
import co.ab180.dependencies.org.koin.core.context.startKoin
import co.ab180.dependencies.org.koin.core.context.unloadKoinModules
import co.ab180.dependencies.org.koin.core.module.Module
import co.ab180.dependencies.org.koin.dsl.binds
import co.ab180.dependencies.org.koin.dsl.module
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class AirbridgeInstance : AirbridgeInterface {
    /**
     * Assigned only in init; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var koin: Koin
        private set

    /**
     * Remembers the exact module loaded by setUpKoin so tearDownKoin can unload it; null while no
     * module is loaded.
     */
    private var koinModule: Module? = null

    private val sdkEnabled = AtomicBoolean(false)
    /**
     * Never reset, so the body of setUpSdkComponents runs once per instance even across repeated
     * disable and enable cycles.
     */
    private val sdkComponentsSetUp = AtomicBoolean(false)
    /**
     * Counts startTracking calls that passed both guards since the module was last loaded; only
     * the 0 to 1 step starts the session.
     */
    private val trackingStartCount = AtomicInteger(0)

    private val sdkLifecycle = LifecycleController()

    private fun setUpKoin() {
        val config = koin.get<AirbridgeConfig>()

        // Definitions with binds are also resolvable by each listed type, and those listing
        // Closeable are the ones tearDownKoin closes.
        val module = module {
            single<AppInfoProvider> { AppInfoProviderImpl() }
            single { DatabaseHelper(get()) }
            single<EventRepository> { EventRepositoryImpl(get()) }

            single<HttpClient> { HttpClientImpl() }
            // config is read once above, so these singletons use the config registered in init.
            single { AppCredentials(config.name, config.token, get()) }

            single { EventStore() } binds arrayOf(EventSource::class, Closeable::class)
            single<StorageManager> { StorageManagerImpl() }

            single { EventQueue() } binds arrayOf(EventQueueWriter::class, Closeable::class)

            single {
                CustomDomainsHolder(config.customDomains)
            }

            single<EventBuffer> { EventBufferImpl() }

            single { SdkRegistryImpl() } binds arrayOf(SdkRegistry::class, Closeable::class)

            single<Installer> { InstallerImpl() }
            single { SessionTrackerImpl() } binds arrayOf(SessionTracker::class, Closeable::class)
            single { Reporter() } binds arrayOf(EventSender::class, Closeable::class)

            single { TrackingManagerImpl() } binds arrayOf(TrackingManager::class, Closeable::class)
        }

        koinModule = module

        loadKoinModules(module)

        // Resolving SdkRegistry here creates it; the same handlers are removed in tearDownKoin.
        Logger.addHandlers(koin.get<SdkRegistry>().getHandlers())

        setUpSdkComponents()
    }

    private fun setUpSdkComponents() {
        if (sdkComponentsSetUp.getAndSet(true)) {
            return
        }

        val config = koin.get<AirbridgeConfig>()

        // A delete with a null where clause removes every row of the event table before
        // Initializer runs.
        if (config.isResetEventBufferEnabled) {
            koin.get<DatabaseHelper>().writableDatabase.run {
                delete("event", null, null)
                close()
            }
        }

        Initializer.instance.initialize(koin.get(), koin.get())

        if (config.isSDKSignatureSecretEnabled) {
            SignatureConfigurator.instance.configure(config.secretId, config.secretKey)
        }
    }

    @Throws(IOException::class)
    private fun tearDownKoin() {
        // Closes EventStore, EventQueue, SdkRegistryImpl, SessionTrackerImpl, Reporter and
        // TrackingManagerImpl; an IOException from one close ends the loop and propagates before
        // the module is unloaded.
        for (component in koin.getAll<Closeable>()) {
            component.close()
        }

        Logger.removeHandlers(koin.get<SdkRegistry>().getHandlers())

        // Unloading drops the singletons, so the next setUpKoin creates fresh ones.
        koinModule?.let { unloadKoinModules(it) }
        koinModule = null
        // The next module brings a new session tracker and registry, which must be started again.
        trackingStartCount.set(0)
    }

    @Throws(IOException::class)
    override fun disableSDK() {
        // getAndSet makes a repeated disable a no-op, and the flag is already false while teardown
        // runs.
        if (!sdkEnabled.getAndSet(false)) {
            return
        }

        sdkLifecycle.setEnabled(koin.get(), false)
        tearDownKoin()
    }

    override fun enableSDK() {
        // The flag is set before setUpKoin, so startTracking below passes its enabled check.
        if (sdkEnabled.getAndSet(true)) {
            return
        }

        sdkLifecycle.setEnabled(koin.get(), true)
        setUpKoin()

        // Without auto start the tracking manager is only initialized, and a later startTracking
        // call is needed.
        if (koin.get<AirbridgeConfig>().isAutoStartTrackingEnabled) {
            startTracking()
        } else {
            koin.get<TrackingManager>().initialize()
        }
    }

    /**
     * Yields null rather than throwing when no AirbridgeConfig is registered.
     */
    val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() = koin.getOrNull<AirbridgeConfig>()?.lifecycleIntegration

    override fun init(app: Application, config: AirbridgeConfig) {
        koin = startKoin {
            modules(
                module {
                    single<Application> { app }
                    single<Context> { app }
                },
                module { single { config } }
            )
        }.koin

        Logger.level = config.logLevel
        // Seeds the flag from config; afterwards only enableSDK and disableSDK change it.
        sdkEnabled.set(config.isSdkEnabled)

        // The enabled branch loads the module before attaching the lifecycle controller, so its
        // components exist first.
        if (isSdkEnabled()) {
            setUpKoin()
            sdkLifecycle.attach(app, isSdkEnabled())

            if (config.isAutoStartTrackingEnabled) {
                startTracking()
            }
        } else {
            sdkLifecycle.attach(app, isSdkEnabled())
        }
    }

    fun isSdkEnabled() = sdkEnabled.get()

    val isTrackingStarted: Boolean
        get() = koin.getOrNull<TrackingManager>()?.isTracking() == true

    override fun startTracking() {
        if (!sdkEnabled.get()) {
            return
        }

        // A second call while tracking logs and returns without touching the counter.
        if (isTrackingStarted) {
            Logger.log("Airbridge SDK already started tracking")
            return
        }

        koin.get<TrackingManager>().startTracking()
        // Session and collection start only on the first tracking start since the module loaded.
        if (trackingStartCount.getAndIncrement() == 0) {
            koin.get<SessionTracker>().startSession()
            koin.get<SdkRegistry>().startCollecting()
        }
    }
}
