/*
 * Holds the element name under which HfBaseCommon saves the selected toolbar button.
 */
package org.weldero.hf;

public interface IHfConstants {
    final static String TAG_SelectedButtonItem = "SelectedButtonItem"; 
}
