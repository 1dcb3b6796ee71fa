/*
 * Fields are set once in the constructor and only read back. There is no equals or hashCode, so
 * two messages with the same guid are still different keys in collections. toString spells out
 * every field, and date stays the server's unparsed string.
 */
package app.model;

/** One message of the voicemail box, as the server lists it. */
public final class VoiceMailMessage {
    private final String guid;
    private final String folder;
    private final String sender;
    private final int duration;
    private final String date;

    public VoiceMailMessage(String guid, String folder, String sender, int duration, String date) {
        this.guid = guid;
        this.folder = folder;
        this.sender = sender;
        this.duration = duration;
        this.date = date;
    }

    public String getGuid() {
        return guid;
    }

    public String getFolder() {
        return folder;
    }

    public String getSender() {
        return sender;
    }

    public int getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "VoiceMailMessage(guid=" + guid + ", folder=" + folder + ", sender=" + sender + ", duration=" + duration + ", date=" + date + ")";
    }
}
