package org.weldero.hf;

import java.util.Date;
import java.util.List;

import org.weldero.db.objects.Connect;
import org.osgi.framework.BundleContext;

/**
 * Income report: everything comes from ReportcCommon except the two loads, which read the
 * incomes through ReportiDAO, and the chart title keys.
 */
public class ReportiCommon extends ReportcCommon {

    public ReportiCommon(BundleContext context) {
        super(context);
        // setLocale reads the chart titles through these keys.
        RESOURCES[RSC_costs] = "title.incomes";
        RESOURCES[RSC_cost_bar] = "title.income.bar";
        RESOURCES[RSC_cost_pie] = "title.income.pie";
    }

    @Override
    protected List<DataBarItem> loadDataBar(Connect connect, String accounts, Date from, Date to) {
        return new ReportiDAO().loadDataBar(connect, accounts, from, to);
    }

    @Override
    protected List<DataPieItem> loadDataPie(Connect connect, String accounts, Date from, Date to) {
        return new ReportiDAO().loadDataPie(connect, accounts, from, to);
    }
}
