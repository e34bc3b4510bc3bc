/*
 * Account logic for accounts of type "emoney": it fills the grid from the loaded accounts, then
 * restores saved component values only when they are newer than the start time and the connection
 * is up.
 */
package org.weldero.hf;

import java.util.Date;

import org.weldero.db.DAOImpl;
import org.weldero.db.objects.Connect;
import org.weldero.widgets.constants.IWidgetsConstants;
import org.osgi.framework.BundleContext;

public class AccounteCommon extends AccountbCommon implements IWidgetsConstants{

	public AccounteCommon(BundleContext context) {
		super(context);
	}


	@Override
	protected void setAccountType(){
		this.ACCOUNT_type = "emoney";
	}

	public void showAccounts(long start_time) {
		drawAccount(null);
		// With a null or empty list the grid gets no records.
		if(accounts!=null&&accounts.size()>0){
			AccountbDAO adao = createAccountbDAO();
			Object[][] data = adao.accounts2Objects(accounts);
			this.grid.addRecords(data);
		}

		Date saved = this.getSaveDateTime();
		// For example, saved 5000 ms and start 3000 ms give diff 2000, so values are restored;
		// equal times are not.
		long diff = saved.getTime()-start_time;
		Connect connect = new DAOImpl().getConnect();
		if(diff>0&&connect.isConnected()) this.restoreComponentsValue();

	}



}
