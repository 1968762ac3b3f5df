/*
 * Serializable pair of an id string and a description string. The fixed serialVersionUID lets
 * serialized copies be read back after recompiling, as long as the fields stay compatible.
 */
package com.braletor.ib.bean;

import java.io.Serializable;

/**
 * 工作流按钮选项中的一项
 */
public class ButtonOptionItem implements Serializable {
	private static final long serialVersionUID = 3871468219462871250L;

	private String id;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
