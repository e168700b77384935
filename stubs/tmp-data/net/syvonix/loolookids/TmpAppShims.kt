// TEMPORARY (data branch): only what the data layer calls of issue 4's LooLooApplication (the
// Companion's device flags) and ServiceFactory (createRepository, as that file builds it), so that
// the data layer compiles before those files do. Delete the whole stubs/tmp-data/ folder once
// issue 4's files leave the exclusion list.
package net.syvonix.loolookids

import android.app.Application
import android.content.Context
import app.remote.VideoRemoteRepository
import app.settings.LocalVideoRepository
import repository.VideoRepository
import repository.VideoRepositoryImpl

class LooLooApplication : Application() {
    companion object {
        private var isTv = false
        private var isTablet = false

        fun isTablet() = isTablet

        fun isTv() = isTv
    }
}

object ServiceFactory {
    @JvmField
    val instance = this

    fun createRepository(context: Context): VideoRepository =
            VideoRepositoryImpl(VideoRemoteRepository(context), LocalVideoRepository(context))
}
