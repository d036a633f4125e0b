/*
 * Holds where a command is delivered: a host id, a gRPC channel or none to run in this process,
 * and optional headers. ICCommand.runAtCourier reads the channel to choose local or remote
 * execution and attaches the headers when present.
 */
package com.calretro.pacs.intracom.frmw;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;

public class Courier
{
	String hostId;
	ManagedChannel channel;
	Metadata metadata;
	
	Courier(String hostId)
	{
		this.hostId = hostId;
		this.channel = null;	// Meaning that local instance should be used
		this.metadata = null;
	}
	
	Courier(String hostId, ManagedChannel channel)
	{
		this.hostId = hostId;
		this.channel = channel;
		this.metadata = null;
	}
	
	void setMetadata(String key, String value)
	{
		// The metadata is created lazily, so getMetadata returns null until the first key is set,
		// and runAtCourier then adds no header interceptor.
		if(metadata == null)
			metadata = new Metadata();
		ChannelMgr.logger.debug("Add meta to " + hostId + ": " + key + " = " + value);
		metadata.put(Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER), value);
	}
	
	ManagedChannel getChannel()
	{
		return channel;
	}
	
	String getHostId()
	{
		return hostId;
	}
	
	Metadata getMetadata()
	{
		return metadata;
	}
}
