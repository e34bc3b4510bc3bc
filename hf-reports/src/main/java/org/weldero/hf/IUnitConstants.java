package org.weldero.hf;

/**
 * Shared names for the XML nodes that store a unit's saved GUI state.
 */
public interface IUnitConstants {
	// node naming in XML
	public static final String TAG_SelectedButtonItem = "SelectedButtonItem";
}
