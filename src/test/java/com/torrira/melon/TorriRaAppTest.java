package com.torrira.melon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrira.melon.network.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorriRaAppTest {

	@Test
	public void onCreateRunsThroughStandInsRequestManagerAndImageLoader() {
		assertSame(RuntimeEnvironment.getApplication(), TorriRaApp.getInstance());
		assertNotNull(RequestManager.getInstance());
		assertNotNull(TorriRaApp.getPreferencesController());
		assertNotNull(TorriRaApp.tracker);
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
