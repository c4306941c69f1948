/* Stand-in for ksoap2 (see org.ksoap2.SoapEnvelope): one named parameter of a call. */
package org.ksoap2.serialization;

public class PropertyInfo {
	private String name;
	private Object value;
	private Object type;
	private String namespace;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
}
