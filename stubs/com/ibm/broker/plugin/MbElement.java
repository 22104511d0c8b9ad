package com.ibm.broker.plugin;

/**
 * Stand-in for the integration server's MbElement, which no registry serves: a node of a message
 * tree with a name, a value and an ordered list of children. The no-argument constructor makes a
 * root, the part the integration server plays when it hands a flow its tree.
 */
public class MbElement {

	public static final int TYPE_NAME_VALUE = 0x03000000;

	private String name;
	private Object value;
	private MbElement firstChild;
	private MbElement lastChild;
	private MbElement nextSibling;

	public MbElement createElementAsFirstChild(int type) throws MbException {
		MbElement child = new MbElement();
		child.nextSibling = firstChild;
		if (lastChild == null)
			lastChild = child;
		firstChild = child;
		return child;
	}

	public MbElement createElementAsLastChild(int type) throws MbException {
		MbElement child = new MbElement();
		if (lastChild == null)
			firstChild = child;
		else
			lastChild.nextSibling = child;
		lastChild = child;
		return child;
	}

	public MbElement getFirstChild() throws MbException {
		return firstChild;
	}

	public MbElement getLastChild() throws MbException {
		return lastChild;
	}

	public MbElement getNextSibling() throws MbException {
		return nextSibling;
	}

	public String getName() throws MbException {
		return name;
	}

	public void setName(String name) throws MbException {
		this.name = name;
	}

	public void setValue(Object value) throws MbException {
		this.value = value;
	}

	public String getValueAsString() throws MbException {
		return value == null ? null : value.toString();
	}
}
