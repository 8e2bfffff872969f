package org.synorel.util.classutil;

import java.io.Serializable;

/**
 * Base of named constants. Two constants are equal when they are of the same class and have the
 * same name, so a constant keeps its identity through Java serialization.
 */
public abstract class ConstantObject implements Serializable {

	private final String name;

	protected ConstantObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && name.equals(((ConstantObject) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
