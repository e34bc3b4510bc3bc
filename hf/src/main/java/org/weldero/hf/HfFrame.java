/*
 * Sets up the main window of this bundle and prepares the database tables it needs. createJFrame
 * lets the superclass build the frame and services, stores the locale, applies localized text and
 * then shows the window. changeConnect runs createTables only for a live connection. createTables
 * creates tables in a fixed order through one ModuleDAO and then updates last-month totals. Each
 * create step logs success through the activator and shows an error dialog on failure, using the
 * locale stored by createJFrame.
 */
package org.weldero.hf;

import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.weldero.db.DAOImpl;
import org.weldero.db.interfaces.IDAO;
import org.weldero.db.objects.Connect;
import org.weldero.jframe.JBFrame;
import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.osgi.framework.BundleContext;

/**
 * Class creates GUI
 */
public class HfFrame extends JBFrame {
	/**
	 * May be null; every log call checks it before use.
	 */
	protected HfActivator activator = null;
	/**
	 * Set in createJFrame and read later by transFailed to pick the dialog language.
	 */
	private Locale locale = null;

	/**
	 * Keys looked up in the properties/props bundle to get the error dialog title and message.
	 */
	private final String RESOURCES_error	= "error";
	private final String RESOURCES_trans 	= "err.trans"; 
	
	/**
	 * The %s receives a table-name constant from ModuleDAO.
	 */
	private final String LOG_MSG_create	= "Table '%s' was created";
	
	/**
	 * Constructor for the object
	 * @param activator is a reference for HfActivator
	 * @param context sets HfFrames's context
	 */
	public HfFrame(HfActivator activator, BundleContext context) {
		super(context);
		this.activator = activator;
	}
	
	/**
	 * Creates new Jframe, applies the locale and shows it
	 * @param menuListener listener for calling menu operations
	 * @param toolbarListener listener for calling toolbar operations
	 */
	public void createJFrame(ActionListener menuListener, ActionListener toolbarListener) {
		// The superclass must run first because changeLocale below uses jframe, menuService and
		// tbService.
		super.createJFrame(menuListener, toolbarListener);
		
		IResources resources = new ResourcesImpl();
		locale = resources.getLocale();
		
		// The window becomes visible only after the title and labels have been localized.
		this.changeLocale(locale);
		
		jframe.repaint();
		jframe.setVisible(true);
	}

	/**
	 * Changes locale of the frame
	 * @param locale reference for changing 
	 */
	public void changeLocale(Locale locale) {
		String resProps = "properties/props";
		// With a null locale the title is left as it is, but the menu and toolbar text are still
		// updated.
		if (locale != null) {
			ResourceBundle resources_incl = ResourceBundle.getBundle(resProps, locale);
			jframe.setTitle(resources_incl.getString("title"));
		}
		IResources resources = new ResourcesImpl();
		if (resources != null) {
			// The properties are chosen by this bundle's symbolic name and go to the menu and
			// toolbar services; a service that is null is skipped.
			Properties props = resources.getBundleResources(context.getBundle().getSymbolicName());
			if (menuService != null) menuService.changeLocale(props);
			if (tbService != null) tbService.changeLocale(props);
		}
	}
	
	/**
	 * method changes connect
	 */
	public void changeConnect() {
		IDAO dao = new DAOImpl();
		Connect connect = dao.getConnect();
		
		// A missing or disconnected Connect skips table creation entirely, with no message.
		if ((connect != null) && connect.isConnected())
			createTables(connect);
	} // changeConnect
	
	private void transFailed() {
		String title = RESOURCES_error;
		String text = RESOURCES_trans;
		// Uses the locale stored by createJFrame.
		ResourceBundle resources = ResourceBundle.getBundle("properties/props", locale);
		if (resources != null) {
			title = resources.getString(title);
			text = resources.getString(text);
		}
		
		IDAO dao = new DAOImpl();
		// Any error text the DAO holds is appended on its own line below the localized message.
		String error = dao.getExceptionText();
		if ((error != null) && (error.length() > 0))
			text += "\n"+ error;
		
		JOptionPane.showMessageDialog(null,	text, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * method creates tables
	 * @param connect database connection
	 */
	private void createTables(Connect connect) {
		// One ModuleDAO is shared by all steps; a failing step shows its dialog but the later
		// steps still run.
		ModuleDAO mdao = new ModuleDAO();
		
		createTableCurrencies(mdao);
		createTableCurrencies_lang(mdao);
		createTableCategories(mdao);
		createTableAccounts(mdao);
		createTableTranstotal(mdao);
		createTableIncome(mdao);
		createTableCost(mdao);
		createTableCosta(mdao);
		createTableTransfer(mdao);
		createTableExchange(mdao);
		// Runs after every create step, with the Connect already checked in changeConnect.
		mdao.updateTranstotalLastMonth(connect);
	} // createTables
	
	/**
	 * method return object connect
	 * @return object connect
	 */
	public Connect getConnect() {
		// Creates a new DAOImpl on each call; every create helper calls this again instead of
		// using the Connect given to createTables.
		IDAO dao = new DAOImpl();
		
		return dao.getConnect();
	} // getConnect
	
	private void createTableCurrencies(ModuleDAO mdao) {
		// Return code 1 means the table was created and is logged at level 5, -1 opens the error
		// dialog, and any other value, such as 0, passes silently.
		int rc = mdao.createCurrencies(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_CURRENCIES);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			transFailed();
	}
	
	private void createTableCurrencies_lang(ModuleDAO mdao) {
		int rc = mdao.createCurrencies_lang(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_CURRENCIES_LANG);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			transFailed();
	}
	
	private void createTableExchange(ModuleDAO mdao) {
		int rc = mdao.createExchange(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_EXCHANGE);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
	
	private void createTableCategories(ModuleDAO mdao) {
		int rc = mdao.createCategories(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_CATEGORIES);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1) 
			this.transFailed();
	}
	
	private void createTableAccounts(ModuleDAO mdao) {
		int rc = mdao.createTableAccounts(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_ACCOUNTS);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
	
	private void createTableTranstotal(ModuleDAO mdao) {
		int rc = mdao.createTableTranstotal(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_TRANSTOTAL);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
	
	private void createTableIncome(ModuleDAO mdao) {
		int rc = mdao.createIncome(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_INCOME);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
	
	private void createTableCost(ModuleDAO mdao) {
		int rc = mdao.createCost(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_COST);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
	
	private void createTableCosta(ModuleDAO mdao) {
		// Follows the same return-code handling as the other create helpers.
		int rc = mdao.createCosta(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_COSTA);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
	
	private void createTableTransfer(ModuleDAO mdao) {
		// Last table step; updateTranstotalLastMonth in createTables runs right after it.
		int rc = mdao.createTransfer(getConnect());
		
		if (rc == 1) {
			if (activator != null) {
				String msg = String.format(LOG_MSG_create, mdao.TABLE_TRANSFER);
				activator.logMessage(5, msg);
			}
		} else if (rc == -1)
			this.transFailed();
	}
}
