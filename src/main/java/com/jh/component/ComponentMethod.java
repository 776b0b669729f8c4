package com.jh.component;

/**
 * The static method that gives a component's instance.
 */
public class ComponentMethod {
	/**
	 * Holds only the method's name, not its class or arguments.
	 */
	private String methodName;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
