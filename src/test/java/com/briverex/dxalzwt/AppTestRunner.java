/*
 * Robolectric runner used by every test. It leaves the Apache HTTP client and backend packages to
 * the system class loader, so one copy of their classes, and of their static state, serves every
 * sandbox.
 */
package com.briverex.dxalzwt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * 所有测试共用的 Robolectric runner：Apache httpclient 与后台替身由系统类加载器加载，
 * 全部测试共用一个沙箱。
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage keeps these packages out of Robolectric's instrumenting loader,
		// which the static backend in AppTestBase depends on.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("backend.")
				.build();
	}
}
