package com.game.mega333.Base64;

/**
 * Thrown when a decoder is given input it cannot decode.
 */
public class DecoderException extends Exception {
    /**
     * Message only: no cause is kept, so details must go into the text.
     */
    public DecoderException(String message) {
        super(message);
    }
}
