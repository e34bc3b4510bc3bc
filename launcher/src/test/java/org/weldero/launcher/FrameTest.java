/*
 * Starts the program in a fresh home directory and checks that the first start creates the tables
 * and seeds the currencies, while a second start on that home adds nothing. Both the Exit button
 * and closing the window must stop the Felix framework.
 */
package org.weldero.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The first start, a second start and the exit, through the frame bundle in Felix.
 */
public class FrameTest {

	@Test
	public void firstStartCreatesTablesAndSeedsCurrencies() throws Exception {
		HfSession hf = new HfSession();
		assertEquals("Home finance", hf.frame().getTitle());
		assertEquals("Exit", hf.find(AbstractButton.class, "toolbar.exit").getText());
		hf.close();

		List<List<String>> tables = hf.query("select tablename from sys.systables where tabletype = 'T'");
		// Only user tables, type 'T', are counted.
		assertEquals(10, tables.size());
		assertEquals(List.of(List.of("USD", "Доллар США")), hf.query(
				"select l.charcode, l.name from jbt_currencies c, jbt_currencies_lang l where c.id = l.pid and c.numcode = 840 and l.lang = 'ru'"));
		// Three English names plus their three Russian ones make the six rows that the second
		// start must keep.
		assertEquals("3", hf.query("select count(*) from jbt_currencies_lang where lang = 'en'").get(0).get(0));

		// a second start creates nothing and seeds nothing twice
		HfSession again = new HfSession(hf.home);
		again.frame();
		again.close();
		assertEquals("6", again.query("select count(*) from jbt_currencies_lang").get(0).get(0));
	}

	@Test
	public void exitAndClosingTheWindowEndTheProgram() throws Exception {
		HfSession hf = new HfSession();
		JFrame frame = hf.frame();
		hf.clickLater(hf.find(AbstractButton.class, "toolbar.exit"));
		// RESOLVED means the framework itself has stopped, and the frame has been disposed.
		hf.framework.waitForStop(20000);
		assertEquals(Bundle.RESOLVED, hf.framework.getState());
		assertTrue(!frame.isDisplayable());

		HfSession again = new HfSession(hf.home);
		JFrame window = again.frame();
		// WINDOW_CLOSING has the same effect as the window's close button.
		again.edt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		again.framework.waitForStop(20000);
		assertEquals(Bundle.RESOLVED, again.framework.getState());
	}
}
