/*
 * Opens the desks of the units through HfSession, which starts the program in Felix with a fresh
 * home directory, and checks desk captions, the state of each desk's bundle and the language
 * switch. The bundle state is read straight from the framework's bundle context, while buttons and
 * captions are found by component name and waited for. The language test runs a second session on
 * the same home to check that the choice outlives a restart.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.osgi.framework.Bundle;

/**
 * The desks of the units, opened from the frame's toolbar in Felix.
 */
public class DeskTest {

	/**
	 * Each row gives a toolbar button, a desk button on that desk and the desk button's English
	 * caption; find waits up to its timeout, so a desk that never shows fails as timed out.
	 */
	@ParameterizedTest
	@CsvSource({ "toolbar.accounts, btnBank, Bank", "toolbar.costs, btnAuto, Auto",
			"toolbar.reports, btnCosts, Costs", "toolbar.references, btnCategories, Categories" })
	public void toolbarShowsTheDesk(String toolbar, String button, String text) throws Exception {
		HfSession hf = new HfSession();
		hf.click(toolbar);
		assertEquals(text, hf.find(JToggleButton.class, button).getText());
		hf.close();
	}

	@Test
	public void deskButtonStartsOneBundleAtATimeAndIsSelectedAgain() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		hf.click("btnBank");
		// ACTIVE means the click started the bundle whose symbolic name is
		// "org.weldero.hf.hf-accountk".
		assertEquals(Bundle.ACTIVE, state(hf, "hf-accountk"));
		hf.click("btnEmoney");
		// The earlier bundle drops to RESOLVED, which means stopped but still installed, so only
		// one desk bundle is running at a time.
		assertEquals(Bundle.RESOLVED, state(hf, "hf-accountk"));
		assertEquals(Bundle.ACTIVE, state(hf, "hf-accounte"));
		// a button whose bundle is not installed starts nothing and shows nothing
		hf.click("btnCash");
		// After btnCash the previous bundle stays active and its button stays selected, and the
		// loop below checks that no dialog opened.
		assertEquals(Bundle.ACTIVE, state(hf, "hf-accounte"));
		assertTrue(hf.find(JToggleButton.class, "btnEmoney").isSelected());
		for (Window w : Window.getWindows())
			assertTrue(!(w instanceof JDialog) || !w.isShowing());

		// another desk stops this one with its leaf; coming back selects the button again
		hf.click("toolbar.costs");
		// Leaving for another desk stops the accounts bundle, and returning starts it again.
		assertEquals(Bundle.RESOLVED, state(hf, "hf-accounte"));
		hf.click("toolbar.accounts");
		assertTrue(hf.find(JToggleButton.class, "btnEmoney").isSelected());
		assertEquals(Bundle.ACTIVE, state(hf, "hf-accounte"));
		hf.close();
	}

	@Test
	public void languageRelabelsTheFrameAndTheDeskAndIsKept() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		hf.click("toolbar.language");
		assertEquals("Домашние финансы", hf.frame().getTitle());
		assertEquals("Счета", hf.find(AbstractButton.class, "toolbar.accounts").getText());
		assertEquals("Банк", hf.find(JToggleButton.class, "btnBank").getText());
		hf.close();

		// A new session on the same home starts in Russian, and one more click on the language
		// button switches back to English.
		HfSession again = new HfSession(hf.home);
		assertEquals("Домашние финансы", again.frame().getTitle());
		again.click("toolbar.language");
		assertEquals("Home finance", again.frame().getTitle());
		again.close();
	}

	private static int state(HfSession hf, String artifact) {
		for (Bundle b : hf.framework.getBundleContext().getBundles())
			if (b.getSymbolicName().equals("org.weldero.hf." + artifact))
				return b.getState();
		// 0 matches no OSGi bundle state constant, so a missing bundle fails any state assertion.
		return 0;
	}

	/** Paints the main window, for a look at it while writing a test */
	static java.awt.image.BufferedImage screenshot(HfSession hf) throws Exception {
		javax.swing.JFrame f = hf.frame();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(f.getWidth(), f.getHeight(),
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		// The frame is painted on the event thread into an RGB image of the frame's current size.
		hf.edt(() -> f.paint(img.getGraphics()));
		return img;
	}
}
