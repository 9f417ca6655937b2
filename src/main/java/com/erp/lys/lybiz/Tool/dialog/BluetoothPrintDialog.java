/*
 * Shows a dialog that either emails an order-style document as plain text or prints it as a label
 * on a Bluetooth printer through TscPrinter. The constructor only stores the document values, and
 * onCreate inflates the layout and calls initViews, which picks captions by printType and wires
 * the click handlers. Printing runs on a PrintThread that calls printTicket, which reports back
 * through messageHandler so that the result dialogs appear on the thread that built this dialog.
 * Device names and addresses live in two parallel lists, filled from bonded devices and from
 * discovery broadcasts. dismiss cancels discovery and unregisters the receiver.
 */
package com.erp.lys.lybiz.Tool.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.erp.lys.lybiz.Main.MainActivity;
import com.erp.lys.lybiz.R;
import com.erp.lys.lybiz.Tool.TscPrinter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothPrintDialog
  extends Dialog
{
  /**
   * Static because it is used in the super(...) call, which runs before any instance field exists.
   */
  private static int dialogTheme = R.style.CustomDialog;
  private BluetoothAdapter bluetoothAdapter;
  private LinearLayout bluetoothLayout;
  private TextView deviceNameView;
  private LinearLayout mailLayout;
  private LinearLayout printLayout;
  private ImageView scanIcon;
  private ListView deviceList;
  private Button printButton;
  private View rootView;
  /**
   * Created in initViews and shared by both print modes; the port opened in mode 1 stays open
   * until mode 2 or the finish button closes it.
   */
  private TscPrinter printer;
  /**
   * Vertical position of the next printer command; printTicket resets it to 0 and advances it
   * after each row, so each row's position depends on the rows above it.
   */
  private int cursorY = 0;
  private String emailBody;
  /**
   * An empty string means no device is chosen, and the print button refuses to start while it
   * stays empty.
   */
  private String selectedAddress = "";
  private Context context;
  /**
   * These default empty lists are replaced by the constructor's lists. The five item lists are
   * read by the same index, so each must have at least as many entries as itemNames.
   */
  private List<String> itemNames = new ArrayList();
  private List<String> itemDescriptions = new ArrayList();
  private List<String> itemQuantities = new ArrayList();
  private List<String> itemPrices = new ArrayList();
  private List<String> itemAmounts = new ArrayList();
  /**
   * Fixed part of the label length in printTicket; each item adds 9.375 to it.
   */
  private int baseY = 103;
  /**
   * Set to 1 for the first print, which opens the port; the reprint button in messageHandler
   * raises it to 2.
   */
  private int printMode = 1;
  private String title;
  private String subtitle;
  private String orderNo;
  private String orderDate;
  private String barcodeValue;
  private String itemCount;
  private String typeTitle;
  private String typeLabel;
  private String firstLabel;
  private String secondLabel;
  private String optionLabel;
  private String optionValue;
  private String firstValue;
  private String secondValue;
  private String thirdValue;
  private String fourthValue;
  private String fifthValue;
  private String sixthValue;
  private String totalOne;
  private String totalTwo;
  private String totalThree;
  private String footer;
  /**
   * Selects the captions in initViews (cases 0 to 4) and decides whether the option row appears in
   * both outputs.
   */
  private int printType;
  private String extraInfo;
  private String headerCode;
  private String footerCode;
  /**
   * Parallel to deviceAddresses: index i in both lists describes the same device, and the adapter
   * and the item click rely on that.
   */
  private List<String> deviceNames = new ArrayList();
  private List<String> deviceAddresses = new ArrayList();
  /**
   * Both flags tell dismiss which Bluetooth cleanup is needed; unregistering a receiver that was
   * never registered throws IllegalArgumentException.
   */
  private boolean receiverRegistered = false;
  private boolean discoveryStarted = false;
  
  /**
   * Only stores the values; views and captions are set up later in onCreate. The lists are kept by
   * reference, not copied, so changes the caller makes before printing or emailing show up here.
   */
  public BluetoothPrintDialog(Context context, String title, String subtitle, String orderNo, String orderDate, String barcodeValue, String itemCount, String optionValue, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, String sixthValue, List<String> itemNames, List<String> itemDescriptions, List<String> itemQuantities, List<String> itemPrices, List<String> itemAmounts, String totalOne, String totalTwo, String totalThree, String footer, int printType, String extraInfo, String headerCode, String footerCode)
  {
    super(context, dialogTheme);
    this.context = context;
    this.title = title;
    this.subtitle = subtitle;
    this.orderNo = orderNo;
    this.orderDate = orderDate;
    this.barcodeValue = barcodeValue;
    this.itemCount = itemCount;
    this.optionValue = optionValue;
    this.firstValue = firstValue;
    this.secondValue = secondValue;
    this.thirdValue = thirdValue;
    this.fourthValue = fourthValue;
    this.fifthValue = fifthValue;
    this.sixthValue = sixthValue;
    this.totalOne = totalOne;
    this.totalTwo = totalTwo;
    this.totalThree = totalThree;
    this.footer = footer;
    this.itemNames = itemNames;
    this.itemDescriptions = itemDescriptions;
    this.itemQuantities = itemQuantities;
    this.itemPrices = itemPrices;
    this.itemAmounts = itemAmounts;
    this.printType = printType;
    this.extraInfo = extraInfo;
    this.footerCode = footerCode;
    this.headerCode = headerCode;
  }
  
  /**
   * Must run after onCreate has set rootView, since every view lookup goes through it.
   */
  private void initViews()
  {
    printButton = ((Button)rootView.findViewById(R.id.print_btn));
    scanIcon = ((ImageView)rootView.findViewById(R.id.scanbluetooth));
    deviceNameView = ((TextView)rootView.findViewById(R.id.devicename));
    deviceList = ((ListView)rootView.findViewById(R.id.listView_showDevice));
    bluetoothLayout = ((LinearLayout)rootView.findViewById(R.id.bluetoothlayout));
    mailLayout = ((LinearLayout)rootView.findViewById(R.id.maillayout));
    printLayout = ((LinearLayout)rootView.findViewById(R.id.printlayout));
    // Sets the MainActivity formatters that the item rows use for quantity, rate and amount, so it
    // has to run before any printing or emailing.
    MainActivity.setDecimalFormats(footerCode, extraInfo, headerCode);
    // Default captions for the first two value rows; types 1 and 4 replace them below.
    firstLabel = context.getString(R.string.print_msg9);
    secondLabel = context.getString(R.string.print_msg10);
    // A printType outside 0 to 4 leaves typeTitle and typeLabel null, which StringBuilder writes
    // as "null". Types 3 and 4 never set optionLabel, and both outputs skip the option row for
    // exactly those two types.
    switch (printType)
    {
    case 0: 
      typeTitle = context.getString(R.string.print_msg1);
      typeLabel = context.getString(R.string.print_msg7);
      optionLabel = context.getString(R.string.print_msg8);
      break;
    case 1: 
      typeTitle = context.getString(R.string.print_msg2);
      typeLabel = context.getString(R.string.print_msg33);
      optionLabel = context.getString(R.string.print_msg32);
      firstLabel = context.getString(R.string.print_msg34);
      secondLabel = context.getString(R.string.print_msg35);
      break;
    case 2: 
      typeTitle = context.getString(R.string.print_msg3);
      typeLabel = context.getString(R.string.print_msg31);
      optionLabel = context.getString(R.string.print_msg32);
      break;
    case 3: 
      typeTitle = context.getString(R.string.print_msg36);
      typeLabel = context.getString(R.string.print_msg7);
      break;
    case 4: 
      typeTitle = context.getString(R.string.print_msg37);
      typeLabel = context.getString(R.string.print_msg7);
      firstLabel = context.getString(R.string.print_msg34);
      secondLabel = context.getString(R.string.print_msg35);
    }
    printer = new TscPrinter();
    // Emailing needs no device, so the dialog closes as soon as the chooser is launched.
    mailLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        sendByEmail();
        dismiss();
      }
    });
    printLayout.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Set before the checks so that dismiss knows discovery may be running; dismiss calls
        // cancelDiscovery only when the adapter is also non-null.
        discoveryStarted = true;
        // Clearing both lists together keeps them the same length and aligned, and drops devices
        // from an earlier scan.
        deviceNames.clear();
        deviceAddresses.clear();
        MainActivity.showProgress();
        // A null adapter means the device has no Bluetooth support.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
        {
          Toast.makeText(context, context.getString(R.string.print_msg23), Toast.LENGTH_SHORT).show();
          MainActivity.hideProgress();
        }
        else if (!bluetoothAdapter.isEnabled())
        {
          Toast.makeText(context, context.getString(R.string.print_msg24), Toast.LENGTH_SHORT).show();
          // Asks the system to turn Bluetooth on; this click ends here, so the user has to tap the
          // print row again once Bluetooth is enabled.
          Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
          context.startActivity(intent);
          MainActivity.hideProgress();
        }
        else
        {
          bluetoothLayout.setVisibility(View.VISIBLE);
          Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
          // The first bonded device is preselected, so printing can start without a tap on the
          // list. With no bonded devices, selectedAddress keeps whatever value it already had.
          if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices)
            {
              deviceNames.add(device.getName());
              deviceAddresses.add(device.getAddress());
              Log.d("getName", String.valueOf(device.getName()));
              Log.d("getAddress", device.getAddress());
            }
            selectedAddress = deviceAddresses.get(0);
            deviceNameView.setText(deviceNames.get(0));
          }
          // The adapter reads deviceNames directly, so later additions only need a notify.
          deviceList.setAdapter(new DeviceListAdapter(context));
          IntentFilter filter = new IntentFilter("android.bluetooth.device.action.FOUND");
          // Registered on the dialog's context with a FOUND filter and undone in dismiss.
          context.registerReceiver(discoveryReceiver, filter);
          receiverRegistered = true;
          bluetoothAdapter.startDiscovery();
          MainActivity.hideProgress();
        }
      }
    });
    // position indexes both parallel lists; choosing an entry with an empty address makes the
    // print button refuse to print.
    deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        scanIcon.setBackgroundResource(R.drawable.btconnection);
        selectedAddress = deviceAddresses.get(position);
        deviceNameView.setText(deviceNames.get(position));
      }
    });
    // Hides the device list and opens the system Bluetooth settings, for example to pair a printer
    // that is not yet bonded.
    scanIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        bluetoothLayout.setVisibility(View.GONE);
        Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
        context.startActivity(intent);
      }
    });
    printButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Printing runs off the UI thread because printTicket sends commands and polls the status
        // in a loop; messageHandler hides the progress when the thread reports back.
        if (selectedAddress.equals("")) {
          Toast.makeText(context, context.getResources().getString(R.string.print_msg42), Toast.LENGTH_SHORT).show();
        } else {
          MainActivity.showProgress();
          // Resetting to 1 makes each new print reopen the port, even after an earlier reprint
          // raised the mode.
          printMode = 1;
          new PrintThread().start();
        }
      }
    });
  }
  
  /**
   * Mode 1 opens the port and ends by offering a reprint (message 0). Mode 2 reuses the open port,
   * prints a copy with a different header caption, closes the port and sends message 3.
   */
  private void printTicket(int mode)
  {
    if (mode == 1) {
      printer.openPort(selectedAddress);
    }
    Log.d("bluetoothaddr", selectedAddress);
    Log.d("TscDll.status()", printer.status());
    // A status of "-1" before any command is sent means nothing is printed, and only message 1
    // goes to the handler.
    if (printer.status().equals("-1"))
    {
      Message message = new Message();
      message.obj = Integer.valueOf(1);
      messageHandler.sendMessage(message);
    }
    else
    {
      // The label length grows with the item count. For example, 4 items give 103 + 1 + (int)37.5
      // = 141, and no items give 104.
      int labelLength = baseY + 1 + (int)(9.375F * itemNames.size());
      printer.setup(70, labelLength, 2, 10, 0, 0, 0);
      // Setup and clearBuffer run before the first row, so each print starts from an empty buffer.
      printer.clearBuffer();
      try
      {
        cursorY = 0;
        if (mode == 1) {
          // Each command is one text line ending in a newline, with cursorY as its vertical
          // coordinate. It is encoded as Big5 so the Chinese captions reach the printer in that
          // charset.
          printer.sendCommand(new StringBuilder().append("TEXT 400,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"----").append(context.getString(R.string.print_msg25)).append("----\"\n").toString().getBytes("BIG5"));
        } else {
          printer.sendCommand(new StringBuilder().append("TEXT 400,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"----").append(context.getString(R.string.print_msg28)).append("----\"\n").toString().getBytes("BIG5"));
        }
        // The step after each row follows its font size: 50 after the larger text and 25 after
        // small rows. Changing a font therefore means changing the step that follows it.
        cursorY += 50;
        printer.sendCommand(new StringBuilder().append("TEXT 285,").append(cursorY).append(",\"chinese.TTF\",0,16,16,2,\"------------------　").append(typeTitle).append("　------------------\"\n").toString().getBytes("BIG5"));
        cursorY += 50;
        printer.sendCommand(new StringBuilder().append("TEXT 285,").append(cursorY).append(",\"chinese.TTF\",0,16,16,2,\"").append(title).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 50;
        printer.sendCommand(new StringBuilder().append("TEXT 285,").append(cursorY).append(",\"chinese.TTF\",0,9,9,2,\"").append(subtitle).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 285,").append(cursorY).append(",\"chinese.TTF\",0,9,9,2,\"").append(context.getString(R.string.print_msg4)).append("：").append(orderNo).append("  ").append(context.getString(R.string.print_msg26)).append("：").append(orderDate).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 50;
        printer.sendCommand(new StringBuilder().append("BARCODE 285, ").append(cursorY).append(", \"128\",50,0,0,2,2,2,\"").append(barcodeValue).append("\"\n").toString().getBytes("BIG5"));
        // The barcode row gets a step of 75, taller than any text row.
        cursorY += 75;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(typeTitle).append(context.getString(R.string.print_msg6)).append("：").append(barcodeValue).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(typeLabel).append("：").append(itemCount).append("\"\n").toString().getBytes("BIG5"));
        // Same condition as in sendByEmail, because types 3 and 4 have no option caption.
        if ((printType != 3) && (printType != 4)) {
          printer.sendCommand(new StringBuilder().append("TEXT 300,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(optionLabel).append("：").append(optionValue).append("\"\n").toString().getBytes("BIG5"));
        }
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(firstLabel).append("：").append(firstValue).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(secondLabel).append("：").append(secondValue).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(context.getString(R.string.print_msg11)).append("：").append(thirdValue).append("\"\n").toString().getBytes("BIG5"));
        // Shares cursorY with the previous row, which puts two label/value pairs side by side at x
        // 0 and x 300.
        printer.sendCommand(new StringBuilder().append("TEXT 300,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(context.getString(R.string.print_msg12)).append("：").append(fourthValue).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(context.getString(R.string.print_msg13)).append("：").append(fifthValue).append("\"\n").toString().getBytes("BIG5"));
        printer.sendCommand(new StringBuilder().append("TEXT 300,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(context.getString(R.string.print_msg14)).append("：").append(sixthValue).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("BAR 0, ").append(cursorY).append(", 600, 1\n").toString().getBytes("BIG5"));
        cursorY += 25;
        int i = 0;
        // Each item takes three rows of 25 each: name, description and price line. The price line
        // strips commas before parsing, so "1,250.5" becomes 1250.5 before MainActivity.rateFormat
        // formats it; each entry must therefore be numeric.
        while (i < itemNames.size())
        {
          printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"》").append(itemNames.get(i)).append("\"\n").toString().getBytes("BIG5"));
          cursorY += 25;
          printer.sendCommand(new StringBuilder().append("TEXT 50,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(itemDescriptions.get(i)).append("\"\n").toString().getBytes("BIG5"));
          cursorY += 25;
          printer.sendCommand(new StringBuilder().append("TEXT 550,").append(cursorY).append(",\"chinese.TTF\",0,8,8,3,\"$").append(MainActivity.qtyFormat.format(Double.parseDouble(itemQuantities.get(i).replace(",", "")))).append(" X ").append(MainActivity.rateFormat.format(Double.parseDouble(itemPrices.get(i).replace(",", "")))).append(" = $ ").append(MainActivity.priceFormat.format(Double.parseDouble(itemAmounts.get(i).replace(",", "")))).append("\"\n").toString().getBytes("BIG5"));
          cursorY += 25;
          i++;
        }
        printer.sendCommand(new StringBuilder().append("BAR 0, ").append(cursorY).append(", 600, 1\n").toString().getBytes("BIG5"));
        cursorY += 25;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,10,10,\"").append(context.getString(R.string.print_msg17)).append("：\"\n").toString().getBytes("BIG5"));
        printer.sendCommand(new StringBuilder().append("TEXT 275,").append(cursorY).append(",\"chinese.TTF\",0,10,10,\"").append(context.getString(R.string.print_msg18)).append("：\"\n").toString().getBytes("BIG5"));
        // Moves down 50 to place the larger third caption, then back up 50 so that totalOne and
        // totalTwo land on the row of their captions, and finally down again for totalThree beside
        // the third caption.
        cursorY += 50;
        printer.sendCommand(new StringBuilder().append("TEXT 250,").append(cursorY).append(",\"chinese.TTF\",0,12,12,\"").append(context.getString(R.string.print_msg19)).append("：\"\n").toString().getBytes("BIG5"));
        cursorY -= 50;
        printer.sendCommand(new StringBuilder().append("TEXT 225,").append(cursorY).append(",\"chinese.TTF\",0,10,10,3,\"$ ").append(totalOne).append("\"\n").toString().getBytes("BIG5"));
        printer.sendCommand(new StringBuilder().append("TEXT 550,").append(cursorY).append(",\"chinese.TTF\",0,10,10,3,\"$ ").append(totalTwo).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 50;
        printer.sendCommand(new StringBuilder().append("TEXT 550,").append(cursorY).append(",\"chinese.TTF\",0,12,12,3,\"$ ").append(totalThree).append("\"\n").toString().getBytes("BIG5"));
        cursorY += 40;
        printer.sendCommand(new StringBuilder().append("BAR 0, ").append(cursorY).append(", 600, 1\n").toString().getBytes("BIG5"));
        cursorY += 10;
        printer.sendCommand(new StringBuilder().append("TEXT 0,").append(cursorY).append(",\"chinese.TTF\",0,8,8,\"").append(footer).append("\"\n").toString().getBytes("BIG5"));
        // Leaves a wide gap above the signature line.
        cursorY += 125;
        printer.sendCommand(new StringBuilder().append("TEXT 100,").append(cursorY).append(",\"chinese.TTF\",0,12,12,\"").append(context.getString(R.string.print_msg27)).append("：___________________\"\n").toString().getBytes("BIG5"));
        cursorY += 75;
        // Sent last, after every row is in the buffer.
        printer.sendCommand("PRINT 1\n".getBytes("BIG5"));
        printer.sendCommand("EOP\n".getBytes("BIG5"));
      }
      catch (UnsupportedEncodingException encodingException)
      {
        // An encoding failure skips the remaining commands, including PRINT, but the status wait
        // and the result message below still run.
        Log.d("Encoding", encodingException.toString());
      }
      // Polls until the printer stops reporting "-1"; the result message is sent only after this
      // loop ends.
      while (printer.status().equals("-1")) {
        Log.d("TscDll.status()", printer.status());
      }
      if (mode == 2) {
        printer.closePort();
      }
      if (mode == 1)
      {
        Message message = new Message();
        message.obj = Integer.valueOf(0);
        messageHandler.sendMessage(message);
      }
      else
      {
        Message message = new Message();
        message.obj = Integer.valueOf(3);
        messageHandler.sendMessage(message);
      }
    }
  }
  
  /**
   * Builds mostly the same content as printTicket as plain text, with the same row order and the
   * same skipped option row for types 3 and 4, then hands it to a mail app through a chooser.
   */
  private void sendByEmail()
  {
    emailBody = new StringBuilder().append("=-=-=-=-=-=-=　").append(typeTitle).append("　=-=-=-=-=-=-=\n").append(title).append("\n").append(subtitle).append("\n").append(context.getString(R.string.print_msg4)).append("：").append(orderNo).append("   ").append(context.getString(R.string.print_msg5)).append("：").append(orderDate).append("\n").append("--------------------------------------------------\n").append(typeTitle).append(context.getString(R.string.print_msg6)).append("：").append(barcodeValue).append("\n").append(typeLabel).append("：").append(itemCount).append("\n").toString();
    if ((printType != 3) && (printType != 4)) {
      emailBody = new StringBuilder().append(emailBody).append(optionLabel).append("：").append(optionValue).append("\n").toString();
    }
    emailBody = new StringBuilder().append(emailBody).append(firstLabel).append("：").append(firstValue).append("\n").append(secondLabel).append("：").append(secondValue).append("\n").append(context.getString(R.string.print_msg11)).append("：").append(thirdValue).append("\n").append(context.getString(R.string.print_msg12)).append("：").append(fourthValue).append("\n").append(context.getString(R.string.print_msg13)).append("：").append(fifthValue).append("\n").append(context.getString(R.string.print_msg14)).append("：").append(sixthValue).append("\n-----").append(context.getString(R.string.print_msg15)).append("---------------------------------\n").toString();
    int i = 0;
    while (i < itemNames.size())
    {
      // Uses the same comma stripping and the same formatters as the printed price line, so both
      // outputs show identical numbers.
      emailBody = new StringBuilder().append(emailBody).append("● ").append(itemNames.get(i)).append("\n     ").append(itemDescriptions.get(i)).append("\n        $ ").append(MainActivity.qtyFormat.format(Double.parseDouble(itemQuantities.get(i).replace(",", "")))).append(" X ").append(MainActivity.rateFormat.format(Double.parseDouble(itemPrices.get(i).replace(",", "")))).append(" = $ ").append(MainActivity.priceFormat.format(Double.parseDouble(itemAmounts.get(i).replace(",", "")))).append("\n").toString();
      i++;
    }
    emailBody = new StringBuilder().append(emailBody).append("-----").append(context.getString(R.string.print_msg16)).append("---------------------------------\n").append(context.getString(R.string.print_msg17)).append("：$ ").append(totalOne).append("\n").append(context.getString(R.string.print_msg18)).append("：$ ").append(totalTwo).append("\n").append(context.getString(R.string.print_msg19)).append("：$ ").append(totalThree).append("\n").append("-----").append(context.getString(R.string.print_msg20)).append("---------------------------------\n").append(footer).append("\n\n").append("***** ").append(context.getString(R.string.print_msg21)).append(" *****\n").toString();
    Intent emailIntent = new Intent("android.intent.action.SEND");
    // MIME type for a mail message.
    emailIntent.setType("message/rfc822");
    emailIntent.putExtra("android.intent.extra.EMAIL", new String[] { "orders@mail.example" });
    // The subject joins title, "--", typeTitle, "：" and barcodeValue.
    emailIntent.putExtra("android.intent.extra.SUBJECT", new StringBuilder().append(title).append("--").append(typeTitle).append("：").append(barcodeValue).toString());
    emailIntent.putExtra("android.intent.extra.TEXT", emailBody);
    context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.print_msg22)));
  }
  
  /**
   * Overridden so that each way of closing, including message 3 and the mail action, also stops
   * discovery and unregisters the receiver.
   */
  public void dismiss()
  {
    super.dismiss();
    if (discoveryStarted && bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();
    }
    // The flag is cleared so that a second dismiss does not unregister again.
    if (receiverRegistered) {
      context.unregisterReceiver(discoveryReceiver);
      receiverRegistered = false;
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Inflated without a parent; setContentView attaches it.
    rootView = LayoutInflater.from(context).inflate(R.layout.sharedailog, null);
    setContentView(rootView);
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    // Sizes the window from MainActivity's screen size; for example, 1080 x 1920 gives 864 x 1152.
    layoutParams.width = ((int)(MainActivity.screenWidth * 0.8D));
    layoutParams.height = ((int)(MainActivity.screenHeight * 0.6D));
    window.setAttributes(layoutParams);
    // Runs last because it looks up views in rootView.
    initViews();
  }
  
  /**
   * Each print job gets a new thread. printMode is read when run starts, so the value set before
   * start() is the one used.
   */
  class PrintThread
    extends Thread
  {
    PrintThread() {}
    
    public void run()
    {
      super.run();
      printTicket(printMode);
    }
  }
  
  /**
   * Shows deviceNames from the enclosing dialog and keeps no copy, so its count follows the list
   * after each notify.
   */
  class DeviceListAdapter
    extends BaseAdapter
  {
    private Context context;
    private LayoutInflater inflater;
    
    public DeviceListAdapter(Context context)
    {
      inflater = LayoutInflater.from(context);
      this.context = context;
    }
    
    public int getCount()
    {
      return deviceNames.size();
    }
    
    public Object getItem(int position)
    {
      return deviceNames.get(position);
    }
    
    public long getItemId(int position)
    {
      return position;
    }
    
    /**
     * Reuses convertView, with a ViewHolder stored as its tag, to avoid repeated findViewById
     * calls while scrolling.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null)
      {
        convertView = inflater.inflate(R.layout.bluetooth_listitem, null);
        holder = new ViewHolder((TextView)convertView.findViewById(R.id.blue_txt));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      holder.nameView.setText(deviceNames.get(position));
      return convertView;
    }
    
    private class ViewHolder
    {
      TextView nameView;
      
      public ViewHolder(TextView nameView)
      {
        this.nameView = nameView;
      }
    }
  }
  
  // message.obj: 1 = printer not reachable, 0 = first copy printed, 3 = printing finished
  Handler messageHandler = new Handler()
  {
    // Handler() binds to the Looper of the thread that creates the dialog, so this method runs
    // there even though PrintThread sends the messages. Progress is hidden first for every
    // message.
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      MainActivity.hideProgress();
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      if (message.obj.equals(Integer.valueOf(1)))
      {
        builder.setMessage(context.getResources().getString(R.string.print_msg40));
        builder.setTitle(context.getResources().getString(R.string.print_msg41));
        builder.setCancelable(false);
        builder.setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            dialogInterface.dismiss();
          }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
      }
      else if (message.obj.equals(Integer.valueOf(0)))
      {
        builder.setMessage(context.getResources().getString(R.string.print_msg45));
        builder.setTitle(context.getResources().getString(R.string.print_msg44));
        builder.setCancelable(false);
        // The reprint button raises printMode to 2, so the next print reuses the open port and
        // then closes it.
        builder.setNegativeButton(context.getResources().getString(R.string.print_msg38), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            MainActivity.showProgress();
            printMode += 1;
            new PrintThread().start();
            dialogInterface.dismiss();
          }
        });
        // Finishing here closes the port directly, because mode 1 leaves it open for a possible
        // reprint.
        builder.setPositiveButton(context.getResources().getString(R.string.print_msg43), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            printer.closePort();
            dialogInterface.dismiss();
            dismiss();
          }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
      }
      else if (message.obj.equals(Integer.valueOf(3)))
      {
        // Sent after a reprint, which has already closed the port.
        dismiss();
      }
    }
  };
  /**
   * Fills the device list while discovery runs, registered in initViews with a FOUND filter.
   */
  private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context receiverContext, Intent intent)
    {
      Log.d("ACTION_FOUND", "android.bluetooth.device.action.FOUND");
      Log.d("ACTION_FINISHED", "android.bluetooth.adapter.action.DISCOVERY_FINISHED");
      Log.d("getAction", intent.getAction().toString());
      if ("android.bluetooth.device.action.FOUND".equals(intent.getAction()))
      {
        BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        Log.d("getName", new StringBuilder().append(device.getName()).append("\n").append(device.getAddress()).toString());
        // Duplicates are checked by address, not by name, so a device seen again or already bonded
        // is added only once. Both lists grow together to stay aligned.
        if (!deviceAddresses.contains(device.getAddress()))
        {
          deviceNames.add(device.getName());
          deviceAddresses.add(device.getAddress());
          ((BaseAdapter)deviceList.getAdapter()).notifyDataSetChanged();
        }
      }
      else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(intent.getAction()))
      {
        // Adds a placeholder entry with an empty address; selecting it leaves selectedAddress
        // empty, so the print button refuses to print.
        deviceNames.add("無");
        deviceAddresses.add("");
        deviceList.deferNotifyDataSetChanged();
        scanIcon.setBackgroundResource(R.drawable.btconnection);
      }
    }
  };
}
