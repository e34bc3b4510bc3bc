package org.weldero.widgets.gridp;

/**
 * Paging state: the current page, the page count, the rows per page and the record count.
 */
public class PaginatorConfig {

	/**
	 * All fields start at 0 until set; nothing here keeps page within 1..pages.
	 */
	private int page;
	private int pages;
	private int page_records;
	private int records_max;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getPage_records() {
		return page_records;
	}

	public void setPage_records(int page_records) {
		this.page_records = page_records;
	}

	public void setRecords_max(int records_max) {
		this.records_max = records_max;
	}
}
