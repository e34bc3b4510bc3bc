package org.weldero.widgets.gridp;

/**
 * Receives the page requests of a paginator.
 */
public interface IPaginator {

	/**
	 * Called from the paginator's buttons; each click then redraws the page label from the config.
	 */
	void selectFirst();

	void selectPrev();

	void selectNext();

	void selectLast();

	/**
	 * @param page - number of the page, from 1
	 */
	void selectPage(int page);
}
