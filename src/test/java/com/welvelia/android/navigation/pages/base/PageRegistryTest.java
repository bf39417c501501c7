package com.welvelia.android.navigation.pages.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.view.View;

import com.welvelia.android.navigation.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageRegistryTest {

	/**
	 * A page that only answers its view ids; every other method is a stub.
	 */
	private static Page pageFor(final String... viewIds) {
		return new Page() {
			public View createView(String pPath, Bundle pBundle) { return null; }
			public void release(String pPath) {}
			public String[] getViewIds() { return viewIds; }
			public void reset() {}
			public void onResume() {}
			public void onPause() {}
			public PageLevel getLevel() { return PageLevel.OUTER; }
		};
	}

	@Test
	public void subPathFallsBackToTheNearestRegisteredParent() {
		Page help = pageFor("/aide/aide", "/aide/version");
		Page hub = pageFor("/hub");
		PageRegistry registry = new PageRegistry();
		registry.register(help, hub);

		assertSame(help, registry.findPage("/aide/aide"));
		// Unregistered sub-paths fall back to the nearest registered parent, through findPage and
		// get alike.
		assertSame(help, registry.findPage("/aide/aide/login"));
		assertSame(help, registry.get("/aide/version/detail/2"));
		assertSame(hub, registry.findPage("/hub"));

		// "/aide" is only a prefix of registered ids, not an id itself, so there is no match.
		assertNull(registry.findPage("/aide"));
		assertNull(registry.findPage("/carte/zoom"));
		// A path without a leading slash, and a null path, give null rather than an error.
		assertNull(registry.findPage("carte"));
		assertNull(registry.findPage(null));
	}
}
