/*
 * Saves a desk of components through one JBCommon and restores them through a second instance with
 * the same bundle name, with the hf.home system property pointing at a fresh temporary directory.
 * It checks that values come back by component type and name, and that a different bundle name
 * finds nothing saved.
 */
package org.weldero.universal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Saving and restoring the values of a desk's named components.
 */
public class JBCommonTest {

	@Test
	public void savedValuesComeBackOnlyForNamedComponents() throws Exception {
		// A new temporary directory keeps files from earlier runs out of the first read, so the
		// save time still reads as zero before anything is saved.
		System.setProperty("hf.home", Files.createTempDirectory("hf-common").toString());
		JBCommon saver = new JBCommon(context("org.weldero.hf.test"));
		saver.readComponentParams();
		assertEquals(0, saver.getSaveDateTime().getTime());
		saver.createDesk();
		JTextField name = new JTextField("Card");
		name.setName("tfName");
		JTextField unnamed = new JTextField("lost");
		JCheckBox active = new JCheckBox("", true);
		active.setName("chkActive");
		JComboBox<String> currency = new JComboBox<>(new String[] { "RUB", "USD" });
		currency.setSelectedIndex(1);
		currency.setName("cbCurrencies");
		saver.getPnlDesk().add(name);
		saver.getPnlDesk().add(unnamed);
		saver.getPnlDesk().add(active);
		saver.getPnlDesk().add(currency);
		saver.saveComponentParams();

		JBCommon reader = new JBCommon(context("org.weldero.hf.test"));
		reader.readComponentParams();
		assertTrue(reader.getSaveDateTime().getTime() > 0);
		JTextField name2 = new JTextField();
		JCheckBox active2 = new JCheckBox();
		JComboBox<String> currency2 = new JComboBox<>(new String[] { "RUB", "USD" });
		reader.restoreComponentsValue(name2, "JTextField", "tfName");
		reader.restoreComponentsValue(active2, "JCheckBox", "chkActive");
		reader.restoreComponentsValue(currency2, "JComboBox", "cbCurrencies");
		assertEquals("Card", name2.getText());
		assertTrue(active2.isSelected());
		assertEquals(1, currency2.getSelectedIndex());
		// Four components were added but only three have names, so the unnamed field is not
		// stored.
		assertEquals(3, reader.cparams.size());
		// another type under the same name, and another bundle, have nothing saved
		assertNull(reader.extractComponentParams("JTextArea", "tfName"));
		// This uses the same home directory as the other two instances, but the symbolic name
		// differs.
		JBCommon other = new JBCommon(context("org.weldero.hf.other"));
		other.readComponentParams();
		assertFalse(other.cparams.size() > 0);
	}

	private static BundleContext context(String symbolicName) {
		// The handler answers every call with symbolicName, so the proxy suits only calls that
		// return a String, such as getSymbolicName.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> symbolicName);
		// Every call on this context returns the fake bundle, as getBundle would.
		return (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> bundle);
	}
}
