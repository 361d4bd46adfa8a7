package com.game.mega333.util;

/**
 * Callback for a ping-pong round trip; receives the measured delay and the payload sent with the
 * ping.
 */
public interface VAPingPongListener {
  //delayInMillis delay in network
  //pingPongPayload data sent with ping request
  void pingPongWarning(float delayInMillis, Object pingPongPayload);
}
