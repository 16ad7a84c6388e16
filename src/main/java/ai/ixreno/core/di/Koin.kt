/*
 * Declares the SDK's Koin singletons: the activity tracker and the connectivity check.
 */
package ai.ixreno.core.di

import ai.ixreno.core.NetworkStateProvider
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val sdkModule = module {
    // The cast works because IxrenoInitializer passes applicationContext, which is the
    // Application.
    single(createdAtStart = true) { ActivityProvider(androidContext() as Application) }

    // Built on first lookup, whereas the activity provider is created when the Koin app starts, so
    // its lifecycle callbacks are registered without any request.
    single<NetworkStateProvider> {
        NetworkStateProvider.NetworkStateProviderImpl(
            androidContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        )
    }

}
