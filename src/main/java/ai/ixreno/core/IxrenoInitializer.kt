package ai.ixreno.core

import ai.ixreno.Ixreno
import ai.ixreno.core.di.KoinInstanceHolder
import ai.ixreno.core.di.sdkModule
import android.content.Context
import androidx.startup.Initializer
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication

/**
 * This class gets called before the Application Class gets initialised.
 * So you can do what ever you need to do, to init the Ixreno sdk.
 */
class IxrenoInitializer : Initializer<Unit> {

    override fun create(context: Context) {

        // The Koin app must be set before Ixreno.init, since components resolve through
        // KoinInstanceHolder and would fail on an unset lateinit.
        KoinInstanceHolder.koinApp = koinApplication {
            androidContext(context.applicationContext)
            modules(sdkModule)
        }

        Ixreno.init(
            application = context.applicationContext,
        )
    }

    /**
     * No other initializers need to run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = mutableListOf()
}
