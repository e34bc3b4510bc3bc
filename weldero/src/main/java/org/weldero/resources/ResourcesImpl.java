/*
 * Keeps the program's settings in hf.ini under a home directory and gathers text resources from
 * installed OSGi bundles. getIni loads the file once into a static Properties shared by every
 * instance, copying a default hf.ini from the classpath first when none exists. getLocale,
 * getIniParam and setLocale all go through that one object, so a language set through one instance
 * is seen by all others. getBundleResources loads the matching bundle's default texts and then its
 * language file, whose keys override the defaults.
 */
package org.weldero.resources;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Settings kept in hf.ini of the program's home directory, and the resources of the bundles.
 */
public class ResourcesImpl implements IResources {
	private static final String HOME_property = "hf.home";
	private static final String HOME_default = ".weldero-hf";
	private static final String INI_file = "hf.ini";
	private static final String INI_locale = "locale";
	private static final String RESOURCES_props = "properties/props";
	private static final String IMAGE_app = "images/app.png";

	/**
	 * Null until the first getIni call; it is shared by every instance of this class.
	 */
	private static Properties ini = null;

	/**
	 * @return the home directory: the system property hf.home, or ~/.weldero-hf
	 */
	public static File getHome() {
		File home = new File(System.getProperty(HOME_property,
				System.getProperty("user.home") + File.separator + HOME_default));
		// Creates the directory so that hf.ini can be written into it; the result of mkdirs is not
		// checked.
		home.mkdirs();
		return home;
	}

	// hf.ini is copied from the default on first start and read once
	private static synchronized Properties getIni() {
		if (ini == null) {
			// Assigned before reading, so a failed read leaves an empty Properties and later calls
			// do not try again.
			ini = new Properties();
			File file = new File(getHome(), INI_file);
			try {
				if (!file.exists()) {
					// The default file is taken from the root of this class's classpath.
					try (InputStream in = ResourcesImpl.class.getResourceAsStream("/" + INI_file)) {
						Files.copy(in, file.toPath());
					}
				}
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					ini.load(reader);
				}
			} catch (IOException e) {
				// Errors are only printed; the getters then fall back, e.g. getLocale returns
				// "en".
				System.out.println(e.getMessage());
			}
		}
		return ini;
	}

	public Locale getLocale() {
		// Only a language code is stored, e.g. locale=de gives new Locale("de").
		return new Locale(getIni().getProperty(INI_locale, "en"));
	}

	/**
	 * Changes the language and keeps it in hf.ini
	 * @param locale the new language
	 */
	public void setLocale(Locale locale) {
		Properties props = getIni();
		props.setProperty(INI_locale, locale.getLanguage());
		// Writes out the whole in-memory Properties, not just the changed key.
		try (OutputStream out = Files.newOutputStream(new File(getHome(), INI_file).toPath())) {
			props.store(out, null);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	public Image getAppIcon() {
		return new ImageIcon(ResourcesImpl.class.getResource("/" + IMAGE_app)).getImage();
	}

	public String getIniParam(String name) {
		return getIni().getProperty(name);
	}

	public Properties getBundleResources(String symbolicName) {
		Properties props = new Properties();
		Bundle self = FrameworkUtil.getBundle(ResourcesImpl.class);
		// Outside an OSGi framework there is no bundle, so the result is empty.
		if (self == null)
			return props;
		for (Bundle bundle : self.getBundleContext().getBundles()) {
			if (bundle.getSymbolicName().equals(symbolicName)) {
				// the texts of the language overlay the default ones
				load(props, bundle.getEntry(RESOURCES_props + ".properties"));
				// With language "de" this reads properties/props_de.properties after
				// properties/props.properties, so a key found in both gets the German text.
				load(props, bundle.getEntry(RESOURCES_props + "_" + getLocale().getLanguage() + ".properties"));
			}
		}
		return props;
	}

	private void load(Properties props, URL url) {
		// A bundle without that entry adds nothing.
		if (url == null)
			return;
		try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			props.load(reader);
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
}
