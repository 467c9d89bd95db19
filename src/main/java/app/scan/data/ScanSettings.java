/*
 * Mutable holder of filter strings, version strings and several int settings, written by single or
 * combined setters and read by getters. The constructor calls reset(), so a new object starts with
 * the values reset() writes, and calling reset() again restores them. No setter checks or clamps
 * its value.
 */
package app.scan.data;

/**
 * Holds the registry's labels, versions and settings. The fields are package-private, so classes
 * in app.scan.data can change them without the setters.
 */
public class ScanSettings
{
	String sourceFilter;
	String maskFilter;
	String targetFilter;
	String firmwareVersion;
	String hardwareVersion;
	int masterAmp;
	int powerLevel;
	int satPolarization;
	int satGain;
	int monitor;
	int threshold;
	int slope;
	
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

	public int getMasterAmp()
	{
		return masterAmp;
	}

	public String getMaskFilter()
	{
		return maskFilter;
	}

	public int getPowerLevel()
	{
		return powerLevel;
	}

	public String getHardwareVersion()
	{
		return hardwareVersion;
	}

	public String getTargetFilter()
	{
		return targetFilter;
	}

	public int getMonitor()
	{
		return monitor;
	}
	
	public int getSatGain()
	{
		return satGain;
	}

	public int getSatPolarization()
	{
		return satPolarization;
	}

	public int getSlope()
	{
		return slope;
	}
	
	public int getThreshold()
	{
		return threshold;
	}
	
	/**
	 * Defaults: the three filters are "255", both versions are "0.1.0", power level is 99 and
	 * threshold is 50; every other int is 0.
	 */
	public void reset()
	{
		sourceFilter = "255";
		targetFilter = "255";
		maskFilter = "255";
		firmwareVersion = "0.1.0";
		hardwareVersion = "0.1.0";
		masterAmp = 0;
		satPolarization = 0;
		satGain = 0;
		powerLevel = 99;
		slope = 0;
		threshold = 50;
		monitor = 0;
	}
	
	public void setSourceFilter(String sourceFilter)
	{
		this.sourceFilter = sourceFilter;
	}

	public void setMasterAmp(int masterAmp)
	{
		this.masterAmp = masterAmp;
	}

	public void setMaskFilter(String maskFilter)
	{
		this.maskFilter = maskFilter;
	}

	public void setPowerLevel(int powerLevel)
	{
		this.powerLevel = powerLevel;
	}

	public void setTargetFilter(String targetFilter)
	{
		this.targetFilter = targetFilter;
	}

	public void setMonitor(int 	monitor)
	{
		this.monitor = monitor;
	}

	public void setSatGain(int satGain)
	{
		this.satGain = satGain;
	}

	public void setSatPolarization(int satPolarization)
	{
		this.satPolarization = satPolarization;
	}
	
	public void setSlope(int slope)
	{
		this.slope = slope;
	}
	
	public void setThreshold(int threshold)
	{
		this.threshold = threshold;
	}
	
	/**
	 * Writes both fields in one call; each also has its own setter.
	 */
	public void setPowerLevelAndSlope(int powerLevel, int slope)
	{
		this.powerLevel = powerLevel;
		this.slope = slope;
	}

	/**
	 * Arguments come in the order source, target, firmware, hardware; the mask filter is left as
	 * it was.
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
