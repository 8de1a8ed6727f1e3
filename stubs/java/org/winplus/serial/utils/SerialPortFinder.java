// Stand-in for the winplus serial-port library's device finder (org.winplus.serial.utils.SerialPortFinder,
// a vendor JNI build no registry serves). MyApplication only creates one; nothing else is called.
package org.winplus.serial.utils;

public class SerialPortFinder {
    public SerialPortFinder() {
    }
}
