/*
 * Byte-array form of Encoder, reporting failure through EncoderException.
 */
package com.game.mega333.Base64;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] source) throws EncoderException;
}
