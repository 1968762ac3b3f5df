/*
 * Holds what a button-option dialog needs: a title, an icon, a dialog type string and a list of
 * ButtonOptionItem entries, all serializable with the object.
 */
package com.braletor.ib.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @类名 ButtonOption.java
 */
public class ButtonOption implements Serializable {

	/**
	 * @属性名 serialVersionUID
	 * @属性类型 long 
	 */
	private static final long serialVersionUID = -4551031720323069775L;
	
	private String title;
	
	private String icon;
	
	private List<ButtonOptionItem> options;
	
	//dialog的类型
	private String dialogType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public List<ButtonOptionItem> getOptions() {
		return options;
	}

	public void setOptions(List<ButtonOptionItem> options) {
		this.options = options;
	}

	public String getDialogType() {
		return dialogType;
	}

	public void setDialogType(String dialogType) {
		this.dialogType = dialogType;
	}
	
	/**
	 * Creates the list on first use, so items can be added one at a time without calling
	 * setOptions first; a list given earlier to setOptions is appended to, not replaced.
	 */
	public void addData(ButtonOptionItem item) {
        if (options == null) {
            options = new ArrayList<ButtonOptionItem>();
        }
        options.add(item);
    }
	
	
}
