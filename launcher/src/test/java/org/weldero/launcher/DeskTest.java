package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/**
 * The desks of the units, opened from the toolbar in Felix.
 */
public class DeskTest {

	@Test
	public void accountsDesk() throws Exception {
		HfSession hf = new HfSession();
		hf.click("toolbar.accounts");
		assertEquals("Bank", hf.find(JToggleButton.class, "btnBank").getText());
		hf.click("btnBank");
		Thread.sleep(1000);
		for (org.osgi.framework.Bundle b : hf.framework.getBundleContext().getBundles())
			if (b.getSymbolicName().endsWith("accountk")) { System.out.println("STATE " + b.getState()); try { b.start(); } catch (Exception e) { Throwable t = e; while (t.getCause() != null) t = t.getCause(); t.printStackTrace(System.out); } }
		javax.imageio.ImageIO.write(screenshot(hf), "png", new java.io.File("/tmp/desk.png"));
		hf.close();
	}

	static java.awt.image.BufferedImage screenshot(HfSession hf) throws Exception {
		javax.swing.JFrame f = hf.frame();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(f.getWidth(), f.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
		hf.edt(() -> f.paint(img.getGraphics()));
		return img;
	}
}
