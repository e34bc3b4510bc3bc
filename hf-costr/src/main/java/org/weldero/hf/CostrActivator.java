package org.weldero.hf;

import java.awt.Container;
import java.util.Locale;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * @see org.weldero.hf.CostbActivator
 */
public class CostrActivator extends  CostbActivator implements BundleActivator  {

	/**
	 * Dado que implementa la interfaz BundleActivator, en el método start
	 * se lanza getGuiMode() para iniciar la creación del panel.
	 * 
	 *  @see org.weldero.hf.CostbActivator
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// The parent start runs first so the context is set before the GUI mode is requested; the
		// panel is built later in the response handlers.
		super.start(context);
		getGuiMode();

	}

	public void changeConnect()  {
		// jpanel stays null until the container response arrives, so calls before then do nothing.
		if(jpanel!=null){
			((CostrPanel) jpanel).changeConnect();
		}
	}
	
	public void changeLocale(Locale locale)  {
		if(jpanel!=null){
			((CostrPanel) jpanel).changeLocale(locale);
		}
	}
	
	public void saveComponentParams()  {
		if(jpanel!=null){
			jpanel.saveComponentParams();
		}
	}
	
	/**
	 * Recibe el modo de GUI y pide el contenedor del panel.
	 */
	@Override
	public void getGuimodeResponseMessage(String message) {
		super.getGuimodeResponseMessage(null); // Las siguientes acciones anulan el evento original
		
		// The GUI mode is stored before requesting the container, since the panel is created only
		// after that reply.
		guimode = message;
		sendPanelRequestEvent();			// Pide el contenedor para poder crear el panel
	}

	/**
	 * Recibe el contenedor y crea en él el panel.
	 */
	@Override
	public void getPanelResponseContainer(Container contenedor) {
		super.getPanelResponseContainer(null); // Las siguientes acciones anulan el evento original
		
		// The panel is created only here, once the container has been received.
		jpanel = new CostrPanel(this);
		((CostrPanel)jpanel).createPanel(contenedor);
	}

}
