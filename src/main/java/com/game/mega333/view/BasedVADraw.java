/*
 * Base for drawable elements that hold a position, size, z-order, type and optional parent, plus
 * static helpers that draw textures, regions and sprites through a SpriteBatch. The parent-aware
 * draw overloads skip anything that does not overlap the parent at all and clip anything that
 * crosses the parent's edges. Clipping uses a GL scissor built from the parent's rectangle through
 * the shared static viewport, which therefore has to be assigned before any clipped draw runs.
 */
package com.game.mega333.view;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public abstract class BasedVADraw {
	
	protected float x;
	protected float y;
	protected float width;
	protected float height;
	protected int zOrder;
	protected int type;
	
	protected BasedVADraw parent = null;
	
	/**
	 * Scratch rectangles shared by every call, overwritten on each clipped draw, so their contents
	 * mean nothing between calls.
	 */
	private static Rectangle clipBounds = new Rectangle();
	private static Rectangle scissors = new Rectangle();
	/**
	 * Used to turn the parent's world rectangle into a screen scissor; it is dereferenced only on
	 * the clipping path.
	 */
	public static StretchViewport viewport;
	
	public abstract float getX();
	
	public abstract float getY();
	
	public abstract float getWidth();
	
	public abstract float getHeight();
	
	public abstract int getType();
	
	public abstract int getZOrder();
	
	public abstract BasedVADraw getParent();
	
	public abstract void setParent(BasedVADraw parent);
	
	public static void draw(SpriteBatch _batch, Texture _texture, float _x, float _y, float _width, float _height){
		_batch.draw(_texture, _x, _y, _width, _height);
	}
	
	public static void draw(SpriteBatch _batch, TextureRegion _texture, float _x, float _y, float _width, float _height) {
		_batch.draw(_texture, _x, _y, _width, _height);
	}
	
	public static void draw(SpriteBatch _batch, Texture _texture, float _x, float _y) {
		_batch.draw(_texture, _x, _y);
	}
	
	/**
	 * When the parent is null, neither test fires, so the sprite is drawn unclipped.
	 */
	public static void draw(SpriteBatch _batch, OrthographicCamera _camera, Sprite _texture, float _x, float _y, float _width, float _height, BasedVADraw _parent) {
		if (isOutsideParent(_x, _y, _width, _height, _parent)) return;
		// Parent (0,0,100,50) with child (80,10,30,20): 80+30 = 110 > 100, so the child is
		// scissored to the parent's box.
		if (hasClip(_x, _y, _width, _height, _parent)) {
			clipBounds.set(_parent.x, _parent.y, _parent.width, _parent.height);
			// Flushing first keeps sprites batched earlier from being cut by this scissor.
			_batch.flush();
			viewport.calculateScissors(_batch.getTransformMatrix(), clipBounds, scissors);
			ScissorStack.pushScissors(scissors);
			
			_batch.draw(_texture, _x, _y, _width, _height);
			
			// This second flush renders the sprite while the scissor is still active; popping
			// before it would leave the sprite unclipped.
			_batch.flush();
			ScissorStack.popScissors();
		} else {
			_batch.draw(_texture, _x, _y, _width, _height);
		}
	}
	
	public static void draw(SpriteBatch _batch, OrthographicCamera _camera, Texture _texture, float _x, float _y, float _width, float _height, BasedVADraw _parent) {
		if (isOutsideParent(_x, _y, _width, _height, _parent)) return;
		if (hasClip(_x, _y, _width, _height, _parent)) {
			clipBounds.set(_parent.x, _parent.y, _parent.width, _parent.height);
			_batch.flush();
			viewport.calculateScissors(_batch.getTransformMatrix(), clipBounds, scissors);
			ScissorStack.pushScissors(scissors);
			
			_batch.draw(_texture, _x, _y, _width, _height);
			
			_batch.flush();
			ScissorStack.popScissors();
		} else {
			_batch.draw(_texture, _x, _y, _width, _height);
		}
	}
	
	/**
	 * True when any edge of the child lies beyond the parent, using the parent's raw fields rather
	 * than its getters.
	 */
	private static boolean hasClip(float x, float y, float width, float height, BasedVADraw parent) {
		if (parent == null) return false;
		if (x < parent.x || y < parent.y || (x - parent.x) + width > parent.width || (y - parent.y) + height > parent.height) {
			return true;
		}
		return false;
	}
	
	/**
	 * Rectangle.overlaps uses strict comparisons, so a child that only touches the parent's edge
	 * counts as outside and is not drawn.
	 */
	private static boolean isOutsideParent(float x, float y, float width, float height, BasedVADraw parent) {
		if (parent == null) return false;
		Rectangle o1 = new Rectangle(x, y, width, height);
		Rectangle o2 = new Rectangle(parent.getX(), parent.getY(), parent.getWidth(), parent.getHeight());
		return !o1.overlaps(o2);
	}

}
