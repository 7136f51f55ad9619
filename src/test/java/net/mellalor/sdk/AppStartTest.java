package net.mellalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.nio.file.Files;

import net.mellalor.util.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private static boolean logged(String part) {
		for (String line : Game.logs(SDK.LOG_TAG)) if (line.contains(part)) return true;
		return false;
	}

	private static File overrideFile() {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getExternalFilesDir(null), "crc/" + Encryption.getMd5("mellalor_sdk_cfg"));
		file.getParentFile().mkdirs();
		return file;
	}

	@Test
	public void theManifestsApplicationLoadsTheAssetAndRegistersQuick2() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QuickSdkApp);
		assertTrue(logged("sdk cfg : {\"Quick2\":{"));
		assertTrue(logged("\"productCode\":\"demo-product-code\""));
		assertTrue(logged("reg sdk proxy [net.mellalor.sdk.Quick2]"));
		assertTrue(SDK.getSdkId("Quick2") > 0);
		assertTrue(SDK.getSdk(SDK.getSdkId("Quick2")) instanceof Quick2);
	}

	@Test
	@Config(application = SdkApplication.class)
	public void sdkApplicationDoesTheSameWithoutQuickSdk() {
		assertTrue(logged("Application is attachBaseContext!"));
		assertTrue(logged("\"productKey\":\"demo-product-key\""));
		assertTrue(logged("reg sdk proxy [net.mellalor.sdk.Quick2]"));
		assertTrue(logged("Application is Create!"));
		assertTrue(SDK.getSdkId("Quick2") > 0);
	}

	@Test
	public void anOverrideFileIsMergedOverTheAsset() throws Exception {
		Files.write(overrideFile().toPath(), Encryption.CompressStr(
				"{\"Quick2\":{\"enable\":true,\"productCode\":\"override-code\",\"productKey\":\"k\"},\"Off\":{\"enable\":false}}", 16));
		Game.freshStart();
		assertEquals("override-code", SDK.getSdk(SDK.getSdkId("Quick2")).getConfig().getString("productCode"));
		assertTrue(logged("\"Off\":{\"enable\":false}"));
	}

	@Test
	public void anEmptyOverrideFileKeepsTheAssetConfig() throws Exception {
		overrideFile().createNewFile();
		Game.freshStart();
		assertEquals("demo-product-key", SDK.getSdk(SDK.getSdkId("Quick2")).getConfig().getString("productKey"));
	}

	@Test
	public void noConfigAssetRegistersNothingAndSkipsTheOverride() throws Exception {
		Files.write(overrideFile().toPath(), Encryption.CompressStr("{\"Quick2\":{\"enable\":true}}", 16));
		Game.freshProcess();
		final AssetManager none = AssetManager.class.getDeclaredConstructor().newInstance();
		SDK.loadModule(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return none;
			}
		});
		assertTrue(SDK.noAnySdk());
		assertEquals(null, SDK.GetAllSdk());
	}
}
