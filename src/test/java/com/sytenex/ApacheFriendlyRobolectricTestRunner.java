package com.sytenex;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runner for the tests and the start: android-all ships old org.apache.http.* classes that clash
 * with httpclient 4.5, so the sandbox leaves that package (and the backend stand-in, one server per
 * JVM) to the normal class path.
 */
public class ApacheFriendlyRobolectricTestRunner extends RobolectricTestRunner {
    public ApacheFriendlyRobolectricTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** Never loaded; makes this runner's sandbox configuration differ from the stock one. */
    static final class SandboxKey {}

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .doNotAcquirePackage("backend.")
            .doNotAcquireClass("com.sytenex.ApacheFriendlyRobolectricTestRunner$SandboxKey")
            .build();
    }
}
