/*
 * Loads four mipmapped textures and draws a horizontal bar from them: a background and a shadow,
 * then a fill cut from the knob texture whose width follows current/total. A caller invokes
 * drawProgressBar each frame; it redraws the frame and, unless total is zero, recomputes the
 * percent and the fill region before drawing the fill and an optional percentage label. The ratio
 * scales the fill width and the bar height, but not the background. dispose releases all four
 * textures.
 */
package com.game.mega333.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BasedVAProgressBar extends BasedVAView {

	public static enum Themes{
		YELLOW
	}
	
	private TextureRegion backgroundProgressBar;
	private TextureRegion foregroundProgressBar;
	private TextureRegion foregroundProgressBarHeader;
	private TextureRegion shadowProgressBar;

	/**
	 * Sizes in texture pixels: the bar's source width and height, and the width of the leading cap
	 * cut from the knob image.
	 */
	private final int progressBarWidth = 290;
	private final int progressBarHeight = 11;
	private final int foregroundProgressBarHeaderWidth = 20;
	private final int foregroundProgressBarHeaderHeight = 20;

	public TextureRegion getBackgroundProgressBar(){
		return backgroundProgressBar;
	}

	public TextureRegion getForegroundProgressBar(){
		return foregroundProgressBar;
	}

	public TextureRegion getForegroundProgressBarHeader(){
		return foregroundProgressBarHeader;
	}

	public TextureRegion getShadowProgressBar(){
		return shadowProgressBar;
	}
	
	public int getProgressBarWidth() {
		return Math.round(progressBarWidth * ratio);
	}
	
	public int getProgressBarHeight() {
		return Math.round(progressBarHeight * ratio);
	}

	/**
	 * Scale applied when drawing the fill; it starts at 1 and is changed only through setRatio.
	 */
	private float ratio;
	private int percent;
	private boolean vertical = false;

	public BasedVAProgressBar(float x, float y, float width, float height, int zOrder, int type) {
		super(x, y, width, height, zOrder, type);

		backgroundProgressBar = new TextureRegion(smoothTexture("progress_bar.png"));
		foregroundProgressBar = new TextureRegion(smoothTexture("progress_knob.png"));
		foregroundProgressBarHeader = new TextureRegion(smoothTexture("progress_knob.png"));
		// The cap shows only the first 20 pixels of its own copy of the knob texture.
		foregroundProgressBarHeader.setRegionWidth(foregroundProgressBarHeaderWidth);
		shadowProgressBar = new TextureRegion(smoothTexture("progress_shadow.png"));

		ratio = 1f;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	/**
	 * Callers must not pass total 0.
	 */
	public void updateProgressBar(int current, int total) {
		percent = Math.round((float)current / (float)total * 100f);
		// The fill travels over 250 texture pixels, e.g. 50 of 200 gives 63 after rounding; the
		// ratio scales it when drawn.
		int movingWidth = Math.round(250 * ((float)current / (float)total));
		// The region's right edge is always at 290, and it grows leftward: 50 of 200 gives x =
		// 290-20-63 = 207 and width 83, while a full bar gives x = 20 and width 270.
		getForegroundProgressBar().setRegion(progressBarWidth - foregroundProgressBarHeaderWidth - movingWidth,0 ,
				foregroundProgressBarHeaderWidth + movingWidth, progressBarHeight);
	}

	/**
	 * The fill starts after the cap's unscaled width, whatever the ratio.
	 */
	public float getAdjustX() {
		return getX() + (this.foregroundProgressBarHeaderWidth);
	}

	public int getPercent() {
		return this.percent;
	}

	public String printPercent() {
		return percent + " %";
	}

	/**
	 * Each call creates a new Texture, so every region owns a separate instance even when two
	 * regions load the same file.
	 */
	public Texture smoothTexture(String imagePath){
		Texture texture = new Texture(Gdx.files.internal(imagePath), true);
		texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
		return texture;
	}

	public void drawProgressBar(SpriteBatch batch, int current, int total) {
		drawProgressBar(batch, null, current, total);
	}

	public void drawProgressBar(SpriteBatch batch, BitmapFont font, int current, int total){

		batch.draw(getBackgroundProgressBar(), getX(), getY());
		batch.draw(getShadowProgressBar(), getX() - 7f, getY() - 20f);

		// The frame is drawn even when total is 0; returning here avoids the division inside
		// updateProgressBar.
		if(total == 0)
			return;
		updateProgressBar(current, total);

		// Integer division makes the vertical offset 5 pixels, which the cap and the fill share.
		batch.draw(getForegroundProgressBarHeader(), getX() + 6f, getY() + (this.progressBarHeight / 2));
		batch.draw(getForegroundProgressBar(),getAdjustX(), getY() + (this.progressBarHeight / 2),
				getForegroundProgressBar().getRegionWidth() * ratio, getProgressBarHeight());
		if (font != null) {
			font.draw(batch, printPercent(), getX() * 2 - 15, getY() + 16f);
		}
	}

	/**
	 * Each region's texture was loaded separately, so all four are disposed; the regions are
	 * unusable after this.
	 */
	public void dispose(){
		backgroundProgressBar.getTexture().dispose();
		foregroundProgressBar.getTexture().dispose();
		foregroundProgressBarHeader.getTexture().dispose();
		shadowProgressBar.getTexture().dispose();
	}
}
