/*
 * Routes KoinComponent lookups to the SDK's own Koin application in KoinInstanceHolder.
 */
package ai.ixreno.core.di

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

interface CustomKoinComponent : KoinComponent {

    override fun getKoin(): Koin {
        return KoinInstanceHolder.koinApp.koin
    }

}
