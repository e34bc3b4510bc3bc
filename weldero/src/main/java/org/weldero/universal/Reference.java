package org.weldero.universal;

/**
 * An id and a name, as shown in the combo boxes.
 */
public class Reference {
	private int id = 0;
	private String name = null;

	public Reference() {
	}

	public Reference(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The combo boxes show the name, so a Reference without a name yields null here.
	 */
	public String toString() {
		return name;
	}
}
