package app.scan.data;

/**
 * Holds the filter, version and timing values. The fields are package-private, so classes in
 * app.scan.data can change them without the setters.
 */
public class ScanSettings
{
	String sourceFilter;
	String maskFilter;
	String targetFilter;
	String firmwareVersion;
	String hardwareVersion;
	int mode;
	int timeout;
	int step;
	int retryCount;
	int status;
	int threshold;
	int offset;
	
	/**
	 * Starts from the same values reset() restores, so there is only one set of defaults.
	 */
	public ScanSettings()
	{
		reset();
	}
	
	public String getSourceFilter()
	{
		return sourceFilter;
	}

	public String getFirmwareVersion()
	{
		return firmwareVersion;
	}

	public int getMode()
	{
		return mode;
	}

	public String getMaskFilter()
	{
		return maskFilter;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public String getHardwareVersion()
	{
		return hardwareVersion;
	}

	public String getTargetFilter()
	{
		return targetFilter;
	}

	public int getStatus()
	{
		return status;
	}
	
	public int getRetryCount()
	{
		return retryCount;
	}

	public int getStep()
	{
		return step;
	}

	public int getOffset()
	{
		return offset;
	}
	
	public int getThreshold()
	{
		return threshold;
	}
	
	/**
	 * Puts every field back to its default. The filters are kept as text ("255"), not as numbers.
	 * The constructor calls this too, so changing a value here changes new instances as well.
	 */
	public void reset()
	{
		sourceFilter = "255";
		targetFilter = "255";
		maskFilter = "255";
		firmwareVersion = "0.1.0";
		hardwareVersion = "0.1.0";
		mode = 0;
		step = 0;
		retryCount = 0;
		timeout = 99;
		offset = 0;
		threshold = 50;
		status = 0;
	}
	
	public void setSourceFilter(String sourceFilter)
	{
		this.sourceFilter = sourceFilter;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setMaskFilter(String maskFilter)
	{
		this.maskFilter = maskFilter;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public void setTargetFilter(String targetFilter)
	{
		this.targetFilter = targetFilter;
	}

	public void setStatus(int 	status)
	{
		this.status = status;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	public void setStep(int step)
	{
		this.step = step;
	}
	
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	public void setThreshold(int threshold)
	{
		this.threshold = threshold;
	}
	
	/**
	 * Sets both values together, so they change in one call.
	 */
	public void setTimeoutAndOffset(int timeout, int offset)
	{
		this.timeout = timeout;
		this.offset = offset;
	}

	/**
	 * The order here is source, target, firmware, hardware, unlike the field order.
	 */
	public void setFiltersAndVersions(String sourcefilter,
			String targetfilter, String firmverion, String hardwareversion)
	{
		this.sourceFilter = sourcefilter;
		this.targetFilter = targetfilter;
		this.firmwareVersion = firmverion;
		this.hardwareVersion = hardwareversion;
	}
}
