/*
 * Byte-array form of Decoder, reporting failure through DecoderException.
 */
package com.game.mega333.Base64;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] source) throws DecoderException;
}
