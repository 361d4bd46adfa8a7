/*
 * Modal-looking message box drawn by the owner's render pass. The OK button is an invisible
 * scene2d Actor used only for hit testing; its picture and label are painted by draw() at the
 * actor's bounds. setMessage() shows or hides the whole thing, and the owner attaches what OK does
 * through setOkButtonListener().
 */
package com.game.mega333;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A message box with one OK button; a null message hides both.
 */
public class ShowMessage
{
    /**
     * Fixed screen coordinates of the box: it spans x 200 to 600 and y 150 to 300.
     */
    private static final float BOX_X = 200, BOX_Y = 150, BOX_WIDTH = 400, BOX_HEIGHT = 150;

    String message;
    private Texture boxImage;
    private Texture okImage;
    private Actor okButton;
    private ClickListener okListener;

    public ShowMessage(Stage _stage)
    {
        boxImage = new Texture(Gdx.files.internal("message_box.png"));
        okImage = new Texture(Gdx.files.internal("ok_button.png"));
        okButton = new Actor();
        // Centred in the box horizontally (200 + (400 - 100) / 2 = 350) and 15 units above its
        // bottom edge (150 + 15 = 165).
        okButton.setBounds(350, 165, 100, 36);
        okButton.setTouchable(Touchable.enabled);
        // Hidden so it takes no touches until a message is set.
        okButton.setVisible(false);
        _stage.addActor(okButton);
    }

    public void setMessage(String _message)
    {
        message = _message;
        // Visibility follows the message, so a null message also disables taps on OK.
        okButton.setVisible(_message != null);
    }

    /**
     * Replaces the OK button's listener; the button is on the stage given to the constructor.
     */
    public void setOkButtonListener(Stage _stage, ClickListener _listener)
    {
        // The previous listener is removed so repeated calls leave exactly one listener on the
        // button.
        if (okListener != null)
        {
            okButton.removeListener(okListener);
        }
        okListener = _listener;
        okButton.addListener(_listener);
    }

    public void draw(SpriteBatch _batch, BitmapFont _font)
    {
        if (message == null)
        {
            return;
        }
        _batch.draw(boxImage, BOX_X, BOX_Y, BOX_WIDTH, BOX_HEIGHT);
        // Text is wrapped inside 20-unit margins on both sides, with its first line at y 150 + 150
        // - 25 = 275.
        _font.draw(_batch, message, BOX_X + 20, BOX_Y + BOX_HEIGHT - 25, BOX_WIDTH - 40, Align.center, true);
        _batch.draw(okImage, okButton.getX(), okButton.getY(), okButton.getWidth(), okButton.getHeight());
        // The label sits 24 units above the button's bottom, at y 189 for the default bounds.
        _font.draw(_batch, "OK", okButton.getX(), okButton.getY() + 24, okButton.getWidth(), Align.center, false);
    }

    /**
     * Frees only the two textures; the OK actor stays on the stage.
     */
    public void dispose()
    {
        boxImage.dispose();
        okImage.dispose();
    }
}
