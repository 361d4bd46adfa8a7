/*
 * Generic encode contract on Object, reporting failure through EncoderException.
 */
package com.game.mega333.Base64;

public interface Encoder {
    Object encode(Object source) throws EncoderException;
}
