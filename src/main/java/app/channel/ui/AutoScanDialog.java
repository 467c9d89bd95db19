/*
 * Lets the user pick a port, a channel range and start and end channels, then starts an automatic
 * scan. Spinner callbacks on the UI thread only store values and set bits in pendingFlags. A
 * one-thread worker polls those bits every 100 ms, rebuilds the channel list and posts spinner
 * updates and range checks back to the primary handler. Listeners and the worker start 50 ms after
 * construction. Scan or cancel sets the stop bit, shuts the worker down and posts a close request;
 * scan also posts a scan command with a bundle to the secondary side.
 */
package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.franklin.dcf_new_generation.DcfApplication;

import app.device.sync.DeviceCommand;
import app.transmission.AttrIds;
import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;
import app.util.ChannelItem;
import app.util.ThreadUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AutoScanDialog extends AlertDialog
{
	TransmissionHub controller;
	TextView titleView;
	Context context;
	View contentView;
	Button scanButton;
	Button cancelButton;
	Spinner portSpinner;
	Spinner rangeSpinner;
	Spinner startChannelSpinner;
	Spinner endChannelSpinner;
	LinearLayout optionsLayout;
	int selectedPort;
	int startChannel;
	int selectedRange;
	int endChannel;
	TextView statusView;
	/**
	 * Bitmask of pending work. The UI thread sets bits and the worker clears them, so it is
	 * touched only through isFlagSet and setFlag, which both lock on the dialog.
	 */
	int pendingFlags;
	/**
	 * Each flag is its own bit, so several can be pending at once; choosing a port, for example,
	 * leaves 0x1 | 0x2 = 0x3.
	 */
	int portFlag = 0x00000001;
	int channelFlag = 0x00000002;
	int stopFlag = 0x00000004;
	int startFlag = 0x00000008;
	int endFlag = 0x00000010;
	ExecutorService worker;
	/**
	 * ChannelItem per port, in the same order as the port spinner's labels, so a spinner position
	 * indexes straight into it.
	 */
	ArrayList portItems;
	/**
	 * Replaced whole by the worker on each rebuild; its positions match the current channel
	 * adapter.
	 */
	ArrayList channelItems;
	
	public AutoScanDialog(Context context)
	{
		super(context);
		initViews(context);
	}

	/**
	 * True if any bit of f is set; the lock makes the read see writes made by the other thread.
	 */
	boolean isFlagSet(int f)
	{	
		synchronized(this)
		{
			if((pendingFlags & f) != 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Each pass handles port, then channel, then start/end bits, checks stop, posts any rebuild
	 * and sleeps. Because stop is checked before the post, a rebuild prepared in the stopping pass
	 * is dropped.
	 */
	private Runnable pollTask = new Runnable()
	{
		
		@Override
		public void run()
		{
			// Declared outside the loop, so the last adapter built stays available to later
			// passes.
			ArrayAdapter adapter = null;
			
			while(true)
			{
				boolean start = false;
				// 262144 marks programmatic spinner updates so the selection listener ignores them
				controller.getEventTracker().clearFlag(262144);
				
				// The new port was already stored by the listener; this bit only asks for a UI
				// rebuild.
				if(isFlagSet(portFlag))
				{
					setFlag(portFlag, false);
					start = true;
				}
				if(isFlagSet(channelFlag))
				{					
					// Filled aside, so the UI thread never reads a half-built list.
					ArrayList items = new ArrayList<>();
					int startIndex = controller.getChannelTable().getStartChannel(1);
					int endIndex = controller.getChannelTable().getEndChannel(3);
					// A new list also puts the chosen start back at its first channel and the end at
					// its last.
					startChannel = startIndex;
					endChannel = endIndex;
					// One slot per channel, inclusive; a start of 2 and an end of 69 give 68
					// entries, with channel j at index j - 2.
					String[] channels = new String[endIndex - startIndex + 1];	
					for(int j = startIndex; j <= endIndex; j++)
					{
						channels[j - startIndex] = controller.getChannelTable().getChannelName(j);
						items.add(new ChannelItem(controller.getChannelTable().getChannelName(j),j));
					}
					channelItems = items;
					adapter = new ArrayAdapter(context,android.R.layout.simple_spinner_item, channels);
					
					setFlag(channelFlag, false);
					start = true;
				}
				
				// The check runs on the UI thread. A start of 40 with an end of 21 shows the red
				// error and disables scan; any start up to the end clears it. Both bits are
				// cleared together.
				if(isFlagSet(startFlag) || isFlagSet(endFlag))
				{
					controller.getPrimaryHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							if(startChannel > endChannel)
							{
								statusView.setText(StringIds.channelRangeError);
								statusView.setTextColor(Color.RED);
								scanButton.setEnabled(false);
							}
							else
							{
								statusView.setText("");
								scanButton.setEnabled(true);
							}
						}
					});
					setFlag(startFlag,false);
					setFlag(endFlag,false);
				}
				
				if(isFlagSet(stopFlag))
					break;
				if(start)
				{
					// Final copy so the posted Runnable can capture this pass's adapter.
					final ArrayAdapter channelAdapter = adapter;
					controller.getPrimaryHandler().post(
							new Runnable()
							{
								

								@Override
								public void run()
								{
									// Set before any setSelection, so the callbacks those calls
									// trigger are dropped by itemListener until the worker's next
									// pass clears the bit.
									controller.getEventTracker().addFlag(262144);				
						
									// Puts the range spinner back on the stored range.
									rangeSpinner.setSelection(selectedRange);
									
									channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									startChannelSpinner.setAdapter(channelAdapter);
									int i;
									// Finds the position whose ChannelItem id equals the chosen
									// channel. There is no break, so with repeated ids the last
									// match wins; with no match the spinner keeps its default.
									for(i = 0; i < channelItems.size(); i++)
									{
										if(((ChannelItem)channelItems.get(i)).getId() == startChannel)
											startChannelSpinner.setSelection(i);
									}
									endChannelSpinner.setAdapter(channelAdapter);
									for(i = 0; i < channelItems.size(); i++)
									{
										if(((ChannelItem)channelItems.get(i)).getId() == endChannel)
											endChannelSpinner.setSelection(i);
									}
								
								}
							});
				}
				// The 100 ms wait bounds the delay between a selection and the matching UI update.
				ThreadUtil.sleep(100L);				
			}			
		}	
		
	};
							
	/**
	 * A port change requests both a port and a channel rebuild, since the list depends on the
	 * port; a range change requests a channel rebuild only. Start and end store the ChannelItem
	 * id, not the position.
	 */
	private AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView parent, View v, int pos, long rowId)
		{
			if(controller.getEventTracker().hasFlag(262144))
				return;
			
			if(parent == portSpinner)
			{
				selectedPort = ((ChannelItem)portItems.get(pos)).getId();
				Log.d("AutoScanDialog", "sp_port  = " + selectedPort);
				setFlag(portFlag,true);	
				setFlag(channelFlag,true);
			}
			else if(parent == rangeSpinner)
			{
				selectedRange = pos;
				setFlag(channelFlag,true);
			}
			else if(parent == startChannelSpinner)
			{
				startChannel = ((ChannelItem)channelItems.get(pos)).getId();
				setFlag(startFlag,true);
			}
			else if(parent == endChannelSpinner)
			{
				endChannel = ((ChannelItem)channelItems.get(pos)).getId();
				setFlag(endFlag,true);
			}
		}

		@Override
		public void onNothingSelected(AdapterView parent)
		{
			
		}
		
	};
	
	/**
	 * Both buttons stop the worker first. shutdown() does not interrupt the running loop; the stop
	 * bit is what ends it on its next check.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(v == scanButton || v == cancelButton)
			{
				Log.d("AutoScanDialog", "bt_scan,  bt_cancel");
				setFlag(stopFlag, true);
				worker.shutdown();
				if(v == scanButton)
				{
					// The channel keys are the same in both branches; only the filter differs: 0
					// when the port id is 0, 3 otherwise.
					Bundle scanBundle = new Bundle();
					scanBundle.putInt("port", selectedPort);
					if(selectedPort == 0)
					{
						scanBundle.putInt("filter", 0);
						scanBundle.putInt("channel_in", startChannel);
						scanBundle.putInt("channel_scan_end", endChannel);
					}
					else
					{
						scanBundle.putInt("filter", 3);
						scanBundle.putInt("channel_in", startChannel);
						scanBundle.putInt("channel_scan_end", endChannel);
					}
					// The close request goes to the primary side before the scan command goes to
					// the secondary side.
					controller.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);
					// A DCF3 device (feature 32768) takes its own scan command.
					DeviceCommand.CommandType scan = controller.getSessionTracker().hasFlag(32768)
							? DeviceCommand.CommandType.CMD_AUTO_SCAN_LIMIT_DCF3 : DeviceCommand.CommandType.CMD_AUTO_SCAN_LIMIT;
					controller.postToSecondary(scan.ordinal(), scanBundle, 0, 0, 0);
				}
				else if((v == cancelButton))
				{
					controller.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);
				}
			}
			
		}
	};
	
	/**
	 * Builds the title, inflates the layout and fills the port and range spinners. Listeners and
	 * the worker are attached only inside the delayed Runnable, so no listener sees the spinners
	 * before then.
	 */
	void initViews(Context c)
	{
		controller = DcfApplication.getInstance().getAppComponent();
		pendingFlags = 0;
		context = c;
		titleView = new TextView(c);
		titleView.setText(c.getResources().getString(StringIds.autoScanTitle));
		titleView.setBackgroundColor(Color.DKGRAY);
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		setCustomTitle(titleView);
		LayoutInflater inflater = (LayoutInflater) c.getSystemService("layout_inflater");
		contentView = inflater.inflate(LayoutIds.autoScanDialog, null);
		setView(contentView);
		
		scanButton = contentView.findViewById(ViewIds.scanButton);
		cancelButton = contentView.findViewById(ViewIds.viewIdLowerK);
		portSpinner = contentView.findViewById(ViewIds.viewIdLowerD0);
		rangeSpinner = contentView.findViewById(ViewIds.rangeSpinner);
		startChannelSpinner = contentView.findViewById(ViewIds.startChannelSpinner);
		endChannelSpinner = contentView.findViewById(ViewIds.endChannelSpinner);
		optionsLayout = contentView.findViewById(ViewIds.optionsLayout);
		statusView = contentView.findViewById(ViewIds.statusText);
		
		// Session flag 128 hides the options layout.
		if(controller.getSessionTracker().hasFlag(128))
			optionsLayout.setVisibility(View.GONE);
		else
			optionsLayout.setVisibility(View.VISIBLE);
		
		portItems = new ArrayList();
		// Returns the labels and fills portItems in parallel, one ChannelItem per label.
		String[] portLabels = controller.getRegistry().getUhfPortNames(c, portItems);
		ArrayAdapter portAdapter = new ArrayAdapter(c,android.R.layout.simple_spinner_item, portLabels);
		portAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		portSpinner.setAdapter(portAdapter);
		
		ArrayAdapter rangeAdapter = new ArrayAdapter(c,android.R.layout.simple_spinner_item, c.getResources().getStringArray(AttrIds.scanRanges));
		rangeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rangeSpinner.setAdapter(rangeAdapter);
		// The first port is the default, so at least one port must exist or get(0) throws.
		selectedPort = ((ChannelItem)portItems.get(0)).getId();
		controller.getPrimaryHandler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				portSpinner.setOnItemSelectedListener(itemListener);
				rangeSpinner.setOnItemSelectedListener(itemListener);
				startChannelSpinner.setOnItemSelectedListener(itemListener);
				endChannelSpinner.setOnItemSelectedListener(itemListener);
				
				scanButton.setOnClickListener(clickListener);
				cancelButton.setOnClickListener(clickListener);
				
				// Set before the worker starts, so its first pass builds the channel list for the
				// default port and range.
				setFlag(channelFlag,true);	
				
				worker = Executors.newFixedThreadPool(1);
				worker.submit(pollTask);
			}
			
		}, 50);
	}
	
	/**
	 * Read-modify-write under the same lock as isFlagSet, so a set on the UI thread and a clear on
	 * the worker cannot lose each other's bits.
	 */
	void setFlag(int f, boolean set)
	{
		synchronized(this)
		{
			if(set)
				pendingFlags = pendingFlags | f;
			else
				pendingFlags = pendingFlags & ~f;
		}
	}
	
}
