package org.weldero.launcher;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts the program: Apache Felix with every bundle of the folder "bundles" beside this jar
 * installed, then the framework bundle and the frame bundle started.
 */
public class Main {
	/** The framework bundle and the frame bundle, started in this order */
	public static final String[] STARTED = { "weldero.jar", "hf.jar" };

	public static void main(String[] args) throws Exception {
		// the program's language comes from hf.ini; a text missing in it falls back to English, the
		// bundles' default texts, and not to the language of the machine
		Locale.setDefault(Locale.ENGLISH);
		// The folder of the running jar; the bundles folder sits beside it.
		File home = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
		Framework framework = start(new File(home, "bundles"));
		// Timeout 0 waits without limit. System.exit then ends the JVM even while non-daemon
		// threads, such as the AWT event thread, are still alive.
		framework.waitForStop(0);
		System.exit(0);
	}

	/**
	 * Starts Felix with the bundles of the folder
	 * @param bundles folder of the bundle jars
	 * @return the running framework
	 */
	public static Framework start(File bundles) throws Exception {
		Map<String, String> config = new HashMap<>();
		// Fresh storage on every run, cleaned on first init, so no bundle cache from an earlier
		// run is reused.
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("hf-felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory that ServiceLoader finds, and throws
		// NoSuchElementException if there is none.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();

		// the started bundles are installed first, so that they stop last
		List<String> jars = new ArrayList<>(Arrays.asList(STARTED));
		for (String jar : bundles.list()) {
			// Jars already named in STARTED are not added twice. The order of the rest follows the
			// directory listing.
			if (!jars.contains(jar))
				jars.add(jar);
		}
		List<Bundle> installed = new ArrayList<>();
		for (String jar : jars)
			installed.add(context.installBundle(new File(bundles, jar).toURI().toString()));
		// Only the first STARTED.length bundles, which are the STARTED jars, are started here.
		for (int i = 0; i < STARTED.length; i++)
			installed.get(i).start();
		return framework;
	}
}
