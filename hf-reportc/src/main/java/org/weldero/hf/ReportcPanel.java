/*
 * Builds the report panel by delegating to a ReportcCommon held in the inherited rptc field, and
 * forwards locale, connection and save requests to it. createPanel must run before changeConnect
 * or getJPanel, which use rptc directly.
 */
package org.weldero.hf;

import java.awt.Container;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;

public class ReportcPanel extends ReportbPanel
{
  public ReportcPanel(ReportcActivator activator)
  {
    super (activator);
  }


  @Override
  public void createPanel(Container container)
  {
    rptc = new ReportcCommon(context);
    rptc.readComponentParams();
    rptc.createDesk();

    container.add(rptc.getPnlDesk());
    // The desk stays hidden while its components are built and values restored, and is shown only
    // after layout.
    rptc.getPnlDesk().setVisible(false);

    rptc.createGUI(rptc.getPnlDesk());
    changeLocale(locale);
    rptc.loadActiveAccounts();
    Date saved = null;
    // Any failure reading the save time leaves saved null, which skips restoration.
    try {
      saved = rptc.getSaveDateTime();
    } catch (Exception e) {}

    // Restore saved values only if they were saved after this start and a connection is open
    if (saved != null) {
      long diff = saved.getTime() - activator.getStartTime();
      Connect connect = new DAOImpl().getConnect();
      if (diff > 0 && connect != null && connect.isConnected()) {
        ((ReportcCommon)rptc).restoreComponentsValue();
      }
    }

    container.doLayout();
    rptc.getPnlDesk().doLayout();
    rptc.getPnlDesk().setVisible(true);
  }


  @Override
  public void changeLocale(Locale locale)
  {
    this.locale = locale;
    if (locale != null) {
      // A null locale only updates the field and leaves the texts in rptc unchanged.
      ResourceBundle rsc = ResourceBundle.getBundle("properties/props", locale);
      if (rsc != null) {
        rptc.setLocale(rsc);
      }
    }
  }


  @Override
  public void changeConnect()
  {
    rptc.changeConnect();
  }


  @Override
  public void saveComponentParams()
  {
    if (rptc != null) {
      rptc.saveComponentParams();
    }
  }


  @Override
  public JPanel getJPanel() 
  { 
    return rptc.getPnlDesk(); 
  }
}
