package com.jallevan.offcollect

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * RobolectricTestRunner that installs the manifest's providers (androidx.startup, which
 * WorkManager needs) and clears lifecycle's static AndroidViewModelFactory, which would otherwise
 * keep the first test's Application and database.
 */
class OffCollectTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, true)
        val factory = sandbox.robolectricClassLoader
            .loadClass("androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory")
        factory.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
