/*
 * Holds one component entry read from the configuration asset: the class to create at startup, an
 * optional no-argument factory method name, and the raw inner text that Configuration.initApp
 * later passes to that class.
 */
package com.jh.component;

public class Component {
	private String childContent;
	private ComponentMethod method; 
	private String initClass;
	private String name;
	public String getChildContent() {
		return childContent;
	}
	public void setChildContent(String childContent) {
		this.childContent = childContent;
	}
	public ComponentMethod getMethod() {
		return method;
	}
	public void setMethod(ComponentMethod method) {
		this.method = method;
	}
	public String getInitClass() {
		return initClass;
	}
	public void setInitClass(String initClass) {
		this.initClass = initClass;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
}
