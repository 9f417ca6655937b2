/*
 * Talks to a TSC label printer over a Bluetooth RFCOMM socket. openPort connects and keeps the
 * socket's streams, and status, setup, clearBuffer and sendCommand write to those streams.
 * closePort drops the socket. Each method catches and logs its own failures, so a failed
 * connection shows to callers only as status returning "-1".
 */
package com.erp.lys.lybiz.Tool;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** A TSC label printer over a Bluetooth serial (RFCOMM) socket, driven with TSPL commands. */
public class TscPrinter {
    /**
     * The well-known Bluetooth Serial Port Profile UUID.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;
    private OutputStream out;
    private InputStream in;

    public void openPort(String address) {
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SERIAL_PORT);
            socket.connect();
            out = socket.getOutputStream();
            in = socket.getInputStream();
        } catch (IOException | RuntimeException e) {
            Log.e("TscPrinter", "openPort " + address + ": " + e);
            // On failure the socket is closed and cleared, which status then reads as not
            // connected.
            closePort();
        }
    }

    /** The printer's status byte as a number, "-1" when it is not connected or does not answer. */
    public String status() {
        if (socket == null) {
            return "-1";
        }
        try {
            // ESC ! ? asks for the status; read blocks until the printer sends a byte or the
            // stream ends with -1.
            out.write(new byte[] {0x1B, '!', '?'});
            out.flush();
            int status = in.read();
            return status < 0 ? "-1" : String.valueOf(status);
        } catch (IOException e) {
            return "-1";
        }
    }

    /** Label size in mm, print speed, density, sensor (0 gap, 1 black mark), gap and its offset in mm. */
    public void setup(int width, int height, int speed, int density, int sensor, int gap, int offset) {
        sendCommand("SIZE " + width + " mm, " + height + " mm\n");
        sendCommand("SPEED " + speed + "\n");
        sendCommand("DENSITY " + density + "\n");
        // For example, setup(40, 30, 4, 8, 0, 2, 0) sends "SIZE 40 mm, 30 mm", "SPEED 4", "DENSITY
        // 8" and "GAP 2 mm, 0 mm".
        sendCommand((sensor == 0 ? "GAP " : "BLINE ") + gap + " mm, " + offset + " mm\n");
    }

    public void clearBuffer() {
        sendCommand("CLS\n");
    }

    public void sendCommand(byte[] command) {
        try {
            out.write(command);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // A write before openPort succeeds fails on the missing stream and is logged here like
            // an I/O error.
            Log.e("TscPrinter", "sendCommand: " + e);
        }
    }

    private void sendCommand(String command) {
        // Characters outside ASCII are sent as '?'.
        sendCommand(command.getBytes(StandardCharsets.US_ASCII));
    }

    public void closePort() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("TscPrinter", "closePort: " + e);
        }
        socket = null;
    }
}
