package app.scan.data;

/**
 * One channel of the registry: the input port and channel it takes, the first output channel it
 * uses, and how many output channels it spans (1 until set).
 */
public class ChannelInfo
{
	private int inPort;
	private int inChannel;
	private int outChannel;
	private int channelCount = 1;

	public ChannelInfo(int inPort, int inChannel, int outChannel)
	{
		setRoute(inPort, inChannel, outChannel);
	}

	public int getInPort()
	{
		return inPort;
	}

	public int getInChannel()
	{
		return inChannel;
	}

	public int getOutChannel()
	{
		return outChannel;
	}

	public int getChannelCount()
	{
		return channelCount;
	}

	public void setChannelCount(int count)
	{
		channelCount = count;
	}

	public void setRoute(int inPort, int inChannel, int outChannel)
	{
		this.inPort = inPort;
		this.inChannel = inChannel;
		this.outChannel = outChannel;
	}
}
