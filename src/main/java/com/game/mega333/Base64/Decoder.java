/*
 * Generic decode contract on Object, reporting failure through DecoderException.
 */
package com.game.mega333.Base64;

public interface Decoder {
    Object decode(Object source) throws DecoderException;
}
