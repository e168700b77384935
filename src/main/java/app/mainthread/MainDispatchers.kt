/*
 * Provides a main-thread coroutine dispatcher backed by an asynchronous Handler, whose messages
 * are not held back by synchronization barriers. createAsyncHandler picks how to build that
 * Handler for the running API level.
 */
package app.mainthread

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlinx.coroutines.android.HandlerDispatcher as MainDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainDispatchers {
    @JvmField
    val mainDispatcher: MainDispatcher? = kotlin.runCatching {
        val handler = createAsyncHandler(Looper.getMainLooper(), true)
        handler.asCoroutineDispatcher()
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @JvmStatic
    @SuppressLint("DiscouragedPrivateApi", "SoonBlockedPrivateApi")
    fun createAsyncHandler(looper: Looper, async: Boolean): Handler {
        return if (async) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28, Handler.createAsync is static, so it is invoked with a null
                // receiver.
                val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                method.invoke(null, looper) as Handler
            } else {
                try {
                    // Below API 28, the hidden (Looper, Callback, boolean) constructor sets the
                    // async flag directly.
                    val constructor = Handler::class.java.getDeclaredConstructor(
                        Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    constructor.newInstance(looper, null, true)
                } catch (t: NoSuchMethodException) {
                    // Hidden constructor absent. Fall back to non-async Handler.
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
    }

}
