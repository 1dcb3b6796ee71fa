/*
 * Represents a message with sender, status, subject, size and date; one constructor parses the
 * date from text, and the other takes a Date directly. A CRC32-based hash is computed from the
 * fields at construction time and stored, and hashCode returns that stored value. equals compares
 * all five fields. BY_DATE puts messages with no date first and orders the rest by ascending date.
 */
package app.model;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.zip.CRC32;

/**
 * Message entity.
 */
public class Message2 {

    /**
     * Example: dates [d2, null, d1] with d1 before d2 sort to [null, d1, d2].
     */
    public static final Comparator<Message2> BY_DATE = new Comparator<Message2>(){
        @Override
        public int compare(Message2 m1, Message2 m2) {
            if (m1.getDate() == null && m2.getDate() == null) {
                return 0;
            } else if (m1.getDate() == null) {
                return -1;
            } else if (m2.getDate() == null) {
                return 1;
            } else if (m1.getDate().before(m2.getDate())) {
                return -1;
            } else if (m2.getDate().before(m1.getDate())) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    private String sender;
    private String status;
    private String subject;
    private int size;
    private Date date;
    private int hash;

    public Message2(String sender, String status, String subject, int size, String dateStr) {
        this(sender, status, subject, size, (Date)null);
        if (dateStr != null) {
            // The text must match year.month.day hour:minute:second; if parsing fails, the error
            // is logged and date stays null.
            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            try {
                date = df.parse(dateStr);
            } catch (Exception e) {
                Logger2.logError("Date parsing failed", e);
            }
                                // Recomputed because the delegated constructor hashed a null date;
                                // when dateStr is null, that earlier hash is already correct.
                                computeHash();
        }
    }

    public Message2(String sender, String status, String subject, int size, Date date) {
        this.sender = sender;
        this.status = status;
        this.subject = subject;
        this.size = size;
        this.date = date;

        computeHash();
    }

    private void computeHash() {
        CRC32 crc = new CRC32();
        // CRC32.update(int) uses only the low eight bits, so each field contributes one byte of
        // its hash; for example, sizes 300 and 44 feed the same byte.
        crc.update(sender == null ? 0 : sender.hashCode());
        crc.update(status == null ? 0 : status.hashCode());
        crc.update(subject == null ? 0 : subject.hashCode());
        crc.update(size);
        crc.update(date == null ? 0 : date.hashCode());
        // getValue lies between 0 and 2^32-1; the int cast keeps all 32 bits, so CRCs above
        // Integer.MAX_VALUE become negative.
        hash = (int)(crc.getValue() & 0xffffffff);
    }

    public boolean isSameSender(Message2 msg) {
        if (msg == null) return false;
        // Two messages with no sender count as coming from the same sender.
        if (sender == null && msg.sender == null) return true;
        if (sender == null || msg.sender == null) return false;
        return sender.equals(msg.sender);
    }

    public Date getDate() {
        return date;
    }

    public boolean isUnread() {
        // Requires an exact, case-sensitive match with "Unread".
        return "Unread".equals(status);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        Message2 msg = (Message2) o;
        if (!CallUtils.equal(sender, msg.sender)) return false;
        if (!CallUtils.equal(status, msg.status)) return false;
        if (!CallUtils.equal(subject, msg.subject)) return false;
        if (size != msg.size) return false;
        if (!CallUtils.equal(date, msg.date)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // No method here reassigns the fields after construction, so this value stays the same for
        // the object's lifetime.
        return hash;
    }


}
