/*
 * Mutable packet holder; Communicator fills and reads only body, which holds one decoded incoming
 * packet's text.
 */
package com.game.mega333.BaseModel;

public class VALIBNetPacket
{
	public StringBuffer header;
	
	public StringBuffer body;
		
	public boolean bReadHeader;
	public boolean bReadBody;
	public int headerBytesRead;
	public int bodyBytesRead;
	public int bodyLength;
	
	public StringBuffer dataBuffer;
	public StringBuffer headerBuffer;
	public StringBuffer bodyBuffer;
}
