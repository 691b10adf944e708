/*
 * Handles a USB-attached intent by rebroadcasting the attached device, marked with permission
 * true, under two actions: the device manager's attach action and the connection manager's
 * permission action. It then finishes at once, whether or not the intent matched, so it never
 * stays on screen.
 */
package com.melvofen.android.swivlconnect.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.melvofen.android.utils.Logger;
import app.usb.UsbConnectionManager;
import app.usb.UsbDeviceManager;

public final class DeviceConnectedActivity extends Activity {

  public final String tag;

  @Override
  public void onResume() {
    super.onResume();

    Log.d(tag, "onResume");
    Log.d(tag, "intent Action: " + this.getIntent().getAction());
    Intent intent = getIntent();
    // Only the USB_DEVICE_ATTACHED action is forwarded; any other intent just closes the activity.
    if (intent != null && "android.hardware.usb.action.USB_DEVICE_ATTACHED".equals(intent.getAction())) {
      Parcelable deviceInfo = intent.getParcelableExtra("device");

      Log.d(tag, "device: " + deviceInfo);

      Intent deviceIntent = new Intent(UsbDeviceManager.USB_ATTACH_ACTION);
      deviceIntent.putExtra("device", deviceInfo);
      deviceIntent.putExtra("permission", true);

      Log.d(tag, "sending broadcast intent for device");
      this.sendBroadcast(deviceIntent);

      Intent usbIntent = new Intent(UsbConnectionManager.usbPermissionAction);
      usbIntent.putExtra("device", deviceInfo);
      usbIntent.putExtra("permission", true);
      this.sendBroadcast(usbIntent);
    }

    Logger.log(3, this.tag, "\u0441losing activity");
    this.finish();
  }

  public DeviceConnectedActivity() {
    super();
    this.tag = "DeviceConnectedActivity";
  }
}
