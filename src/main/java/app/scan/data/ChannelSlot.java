package app.scan.data;

/**
 * One output channel: whether a registry channel uses it, and from which input.
 */
public class ChannelSlot
{
	private boolean used;
	private int inChannel = -1;
	private int inPort = -1;

	public boolean isUsed()
	{
		return used;
	}

	public void setUsed(boolean used)
	{
		this.used = used;
	}

	public void setInChannel(int inChannel)
	{
		this.inChannel = inChannel;
	}

	public void setInPort(int inPort)
	{
		this.inPort = inPort;
	}
}
