package app.device;

/** This device's id, as the server's terminals record it. */
public interface DeviceIdProvider {
    String getDeviceId();
}
