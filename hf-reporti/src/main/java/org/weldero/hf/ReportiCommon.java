package org.weldero.hf;

import java.util.Date;
import java.util.List;

import org.weldero.db.objects.Connect;
import org.osgi.framework.BundleContext;

/**
 * Income report: everything comes from ReportcCommon except the two loads, which read the
 * incomes through ReportiDAO. The chart titles come from this bundle's texts of the same keys.
 */
public class ReportiCommon extends ReportcCommon {

    public ReportiCommon(BundleContext context) {
        super(context);
    }

    /**
     * These overrides must keep ReportcCommon's signatures to take effect; otherwise the cost
     * tables would be read instead of the income ones.
     */
    @Override
    protected List<DataBarItem> loadDataBar(Connect connect, String accounts, Date from, Date to) {
        return new ReportiDAO().loadDataBar(connect, accounts, from, to);
    }

    @Override
    protected List<DataPieItem> loadDataPie(Connect connect, String accounts, Date from, Date to) {
        return new ReportiDAO().loadDataPie(connect, accounts, from, to);
    }
}
