/*
 * Basic view node that holds its rectangle, z-order and type in fields inherited from
 * BasedVAViewBase. addChild() links both ways: the child goes into this node's list, and the
 * child's parent is set to this node.
 */
package com.game.mega333.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain node: keeps its rectangle, z-order and type, and its children in the order added.
 */
public class BasedVAView extends BasedVAViewBase {

	public BasedVAView(float x, float y, float width, float height, int zOrder, int type) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.zOrder = zOrder;
		this.type = type;
		// Each node starts with its own empty list, so hasChildren() is false until addChild() is
		// called.
		this.children = new ArrayList<BasedVADraw>();
	}

	@Override
	public void addChild(BasedVADraw child) {
		children.add(child);
		// The back link means a child added to a second node ends up pointing only at the later
		// parent.
		child.setParent(this);
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public List<BasedVADraw> getChildren() {
		// Returns the live list, not a copy, so changes made through it change this node.
		return children;
	}

	@Override
	public void setParent(BasedVADraw parent) {
		this.parent = parent;
	}

	@Override
	public BasedVADraw getParent() {
		return parent;
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getZOrder() {
		return zOrder;
	}
}
