/*
 * Identifies a chat peer by an id string plus one of a fixed set of contact types. Two contacts
 * are equal only when both parts match, so the same id as user and as conference counts as two
 * contacts. ContactType maps each type to the integer code used wherever a contact is passed as a
 * separate id and code.
 */
package org.bralelix.rtu.im.core;

import java.util.Vector;

public class Contact {
  private String contactId;
  private ContactType contactType;

  public Contact(String contactId) {
    this(contactId, ContactType.user);
  }

  public Contact(String contactId, ContactType contactType) {
    setContactId(contactId);
    setContactType(contactType);
  }

  public String getContactId() {
    return contactId;
  }

  public int getContactTypeCode() {
    return getContactType().getCode();
  }

  public ContactType getContactType() {
    return contactType;
  }

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public void setContactType(ContactType contactType) {
    this.contactType = contactType;
  }

  /**
   * A null id makes both equals and hashCode throw NullPointerException, and a null type makes
   * hashCode throw.
   */
  @Override
  public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      Contact contact = (Contact) o;

      if (!contactId.equals(contact.contactId)) return false;
      // Reference comparison is enough because the private constructor means only the three shared
      // constants exist.
      if (contactType != contact.contactType) return false;

      return true;
  }

  @Override
  public int hashCode() {
    int result = contactId.hashCode();
    result = 31 * result + contactType.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "Contact{" +
            "mContactId='" + contactId + '\'' +
            ", mContactType=" + contactType +
            '}';
  }

  static public class ContactType {
    // must be initialized before the constants below, whose constructors register into it
    private static Vector allTypes = new Vector();

    public static ContactType user = new ContactType(0, "User");
    public static ContactType conference = new ContactType(1, "Conference");
    public static ContactType sms = new ContactType(2, "SMS");

    private final int code;
    private final String label;

    private ContactType(int code, String label) {
      this.code = code;
      this.label = label;
      allTypes.addElement(this);
    }

    /**
     * Scans the registered types in order; fromCode(1) returns conference, while an unregistered
     * code such as 3 throws RuntimeException instead of returning null.
     */
    public static ContactType fromCode(int code) {
      for(int i = 0; i < allTypes.size(); i++) {
        ContactType type = (ContactType) allTypes.elementAt(i);
        if (type.code == code) {
          return type;
        }
      }
      throw new RuntimeException("ContactType not found [" + code + "]");
    }

    public int getCode() {
      return code;
    }

    public String toString() {
      return label;
    }
  }
}
