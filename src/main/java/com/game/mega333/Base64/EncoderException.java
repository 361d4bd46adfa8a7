package com.game.mega333.Base64;

/**
 * Thrown when an encoder is given input it cannot encode.
 */
public class EncoderException extends Exception {
    /**
     * Message only: no cause is kept, so details must go into the text.
     */
    public EncoderException(String message) {
        super(message);
    }
}
