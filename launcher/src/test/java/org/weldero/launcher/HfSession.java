package org.weldero.launcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.osgi.framework.launch.Framework;

/**
 * The program as a user runs it: Felix with the built bundles, a home directory of its own, and
 * the Swing components found by their names.
 */
public class HfSession implements AutoCloseable {
	/**
	 * In milliseconds. It bounds both waitFor and the wait for the framework to stop.
	 */
	private static final long TIMEOUT = 20000;
	public final File home;
	public final Framework framework;
	/**
	 * The one program of this JVM. The hf.home property and the Swing windows are shared, so two
	 * programs must never run at once.
	 */
	private static HfSession running = null;

	public HfSession() throws Exception {
		this(Files.createTempDirectory("hf-home").toFile());
	}

	public HfSession(File home) throws Exception {
		// a test that failed half-way leaves its program running: it is stopped first
		if (running != null && running.framework.getState() == org.osgi.framework.Bundle.ACTIVE)
			running.close();
		// A second session on the same home replaces this one.
		running = this;
		this.home = home;
		// Set before the start, since the program reads its home from this property.
		System.setProperty("hf.home", home.getPath());
		// Resolved against the working directory, which must be the launcher module holding the
		// built bundles.
		framework = Main.start(new File("target/bundles"));
	}

	/** @return the program's visible main window */
	public JFrame frame() {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing())
					return (JFrame) w;
			return null;
		});
	}

	/** @return the showing component of that type and name, waiting for it to appear */
	public <T extends Component> T find(Class<T> type, String name) {
		return waitFor(() -> {
			for (Window w : Window.getWindows()) {
				T c = search(w, type, name);
				if (c != null)
					return c;
			}
			return null;
		});
	}

	private static <T extends Component> T search(Component c, Class<T> type, String name) {
		// Only showing components match. A same-named component on a hidden desk is skipped.
		if (type.isInstance(c) && name.equals(c.getName()) && c.isShowing())
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = search(child, type, name);
				if (found != null)
					return found;
			}
		return null;
	}

	/** @return the showing button whose caption, without HTML, is the text */
	public AbstractButton button(String text) {
		return waitFor(() -> {
			List<AbstractButton> buttons = new ArrayList<>();
			for (Window w : Window.getWindows())
				collect(w, buttons);
			// Tags are stripped, so "<html><b>Add</b></html>" matches "Add".
			for (AbstractButton b : buttons)
				if (b.isShowing() && b.getText() != null && b.getText().replaceAll("<[^>]*>", "").trim().equals(text))
					return b;
			return null;
		});
	}

	private static void collect(Component c, List<AbstractButton> buttons) {
		if (c instanceof AbstractButton)
			buttons.add((AbstractButton) c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, buttons);
	}

	/** Runs on the event thread and waits for it */
	public void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** Clicks the named button and waits for the click to be handled */
	public void click(String name) throws Exception {
		AbstractButton b = find(AbstractButton.class, name);
		edt(b::doClick);
	}

	/** Clicks the row of the named table with the mouse and waits for the click to be handled */
	public void clickRow(String name, int row) throws Exception {
		JTable table = find(JTable.class, name);
		edt(() -> {
			Rectangle cell = table.getCellRect(row, 0, true);
			// Press, release and click at one pixel inside cell (row, 0), so a listener on any of
			// the three events sees it.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** Clicks the button later, for a click that opens a message box */
	public void clickLater(AbstractButton b) {
		// Does not wait: invokeAndWait would block until the modal box closed, and nothing would
		// be left to answer it.
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Waits for a message box, answers it with the option of that caption (null: the first)
	 * @return the message it showed
	 */
	public String answer(String option) throws Exception {
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof JOptionPane)
							return (JDialog) w;
			return null;
		});
		// The option pane is read as the first child of the content pane.
		JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
		String message = String.valueOf(pane.getMessage());
		List<AbstractButton> buttons = new ArrayList<>();
		collect(pane, buttons);
		AbstractButton b = buttons.get(0);
		// A null option matches no caption, so the first button stays. With several matches, the
		// last one wins.
		for (AbstractButton candidate : buttons)
			if (candidate.getText().equals(option))
				b = candidate;
		clickLater(b);
		// Waits for the box to close, so the next answer cannot find this box again.
		waitFor(() -> dialog.isShowing() ? null : dialog);
		return message;
	}

	/** Waits until the condition gives a value */
	public static <T> T waitFor(java.util.function.Supplier<T> condition) {
		// Polls every 50 ms. Past the timeout it throws an AssertionError, so the test fails
		// instead of hanging.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			T value = condition.get();
			if (value != null)
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Stops the program and waits for it */
	public void close() throws Exception {
		framework.stop();
		framework.waitForStop(TIMEOUT);
	}

	/**
	 * Runs a query on the program's database once the program has stopped
	 * @return the rows, each column as text
	 */
	public List<List<String>> query(String sql) throws SQLException {
		// Call only after close: each run shuts down the embedded database, and the program would
		// lose it.
		List<List<String>> rows = new ArrayList<>();
		run(stmt -> {
			try (ResultSet rset = stmt.executeQuery(sql)) {
				while (rset.next()) {
					List<String> row = new ArrayList<>();
					for (int i = 1; i <= rset.getMetaData().getColumnCount(); i++)
						row.add(rset.getString(i));
					rows.add(row);
				}
			}
		});
		return rows;
	}

	/** Runs statements on the program's database once the program has stopped, e.g. to seed it */
	public void update(String... sqls) throws SQLException {
		// Each statement runs on its own connection, followed by its own shutdown of the database.
		for (String sql : sqls)
			run(stmt -> stmt.executeUpdate(sql));
	}

	private interface Work {
		void run(Statement stmt) throws SQLException;
	}

	private void run(Work work) throws SQLException {
		// The embedded Derby database under the session's home.
		String url = "jdbc:derby:" + new File(home, "db").getPath();
		try (Connection connection = DriverManager.getConnection(url); Statement stmt = connection.createStatement()) {
			work.run(stmt);
		} finally {
			try {
				// The shutdown releases the database files, so the next start on this home can
				// open them.
				DriverManager.getConnection(url + ";shutdown=true");
			} catch (SQLException e) {
				// Derby reports its shutdown as an exception
			}
		}
	}
}
