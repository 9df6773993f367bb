package com.jallevan.offcollect

import com.jallevan.offcollect.stub.BackendStub
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.nio.file.Path

/**
 * RobolectricTestRunner that starts the backend stand-in (stubs/backend) once per JVM on a free
 * loopback port and points the app's base-URL setting at it, installs the manifest's providers (androidx.startup, which
 * WorkManager needs) and clears lifecycle's static AndroidViewModelFactory, the app's static
 * database and the androidx.startup and WorkManager instances, which would otherwise keep the first test's Application.
 */
class OffCollectTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        backend
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, true)
        val factory = sandbox.robolectricClassLoader
            .loadClass("androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory")
        factory.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        sandbox.robolectricClassLoader.loadClass("com.jallevan.offcollect.data.database.FarmBridgeDatabase")
            .getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        for ((owner, fields) in listOf(
            "androidx.startup.AppInitializer" to listOf("sInstance"),
            "androidx.work.impl.WorkManagerImpl" to listOf("sDelegatedInstance", "sDefaultInstance")
        )) {
            val type = sandbox.robolectricClassLoader.loadClass(owner)
            for (name in fields) type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    /**
     * The periodic worker that each Application schedules may still be running when its test ends;
     * opening this test's database first keeps it from building the next test's shared instance.
     */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val app = bootstrappedMethod.declaringClass.classLoader.loadClass("org.robolectric.RuntimeEnvironment")
            .getMethod("getApplication").invoke(null)
        app.javaClass.getMethod("getDatabase").invoke(app)
        super.afterTest(method, bootstrappedMethod)
    }

    companion object {
        val backend: BackendStub by lazy {
            BackendStub.start(0, Path.of("stubs/backend/data")).also {
                System.setProperty("offcollect.api.url", it.baseUrl())
            }
        }
    }
}
