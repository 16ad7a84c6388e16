package ai.ixreno.core.di

import org.koin.core.KoinApplication

/**
 * Set once by IxrenoInitializer; any access before that throws.
 */
object KoinInstanceHolder {
    lateinit var koinApp: KoinApplication
}
