/*
 * Extends the drawable base with a list of child drawables and abstract methods to add and query
 * children, while redeclaring the inherited accessors as abstract for concrete views.
 */
package com.game.mega333.view;

import java.util.List;

public abstract class BasedVAViewBase extends BasedVADraw {
	
	/**
	 * The field is not initialised here, so subclasses must create the list before adding
	 * children.
	 */
	protected List<BasedVADraw> children;
	
	public abstract void addChild(BasedVADraw child);
	
	public abstract boolean hasChildren();
	
	public abstract List<BasedVADraw> getChildren();
	
	@Override
	public abstract void setParent(BasedVADraw parent);
	
	@Override
	public abstract BasedVADraw getParent();
	
	@Override
	public abstract float getX();
	
	@Override
	public abstract float getY();
	
	@Override
	public abstract float getWidth();
	
	@Override
	public abstract float getHeight();

	@Override
	public abstract int getType();
	
	@Override
	public abstract int getZOrder();

}
