/*
 * TerminalsGateway appends this id after an "@" to each terminal description.
 */
package app.device;

/**
 * The id that marks this device's terminals on the server.
 */
public interface DeviceIdProvider {
    String getDeviceId();
}
