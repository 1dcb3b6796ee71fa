/*
 * Models one phone-book contact and converts it to and from server contacts and base64-encoded
 * vCards. A contact is filled field by field, from an RtuContact through the constructor or
 * fromRtuContact, or from vCard text through parseVCard. buildVCard then writes the current fields
 * back into a vCard, reusing an earlier card so that the properties it does not rewrite survive.
 * guid ties the contact to a server contact and rawId to a local row, while syncMark and
 * rcChangeTime carry sync state that toString reports. parseVCard compares card numbers with
 * phoneNumber, so phoneNumber should be set before it runs.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import app.imageloader.CallUtils;
import app.imageloader.Logger2;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Client contact
 */
public class ClientContact {

    public String lastName;
    public String firstName;
    public String phoneNumber;
    public String email;
    public String company;
    public String heldPost;
    /**
     * toString, parseVCard and buildVCard iterate over this list or clear it, so it must not be
     * null. It holds String numbers other than the main one.
     */
    public List additionalNumbers = new ArrayList();
    public Bitmap photo;
    public Bitmap originalPhoto;
    public long changeTime;

    public boolean favorite;

    /**
     * A guid equal to this value, compared ignoring case, marks the contact as non-RTU; see
     * isNonRtuContact.
     */
    public static String nonRtuGuid = "CUSTOM_GUID_FOR_NON_RTU_CONTACT";
    public boolean deleted;
    /**
     * toString names 1001 as added and 1002 as edited. Any other value, including the 1000 set
     * when the contact is built from an RtuContact, prints as none.
     */
    public int syncMark;
    public String guid;
    public String rawId;
    /**
     * The aggregate contact id once loadContacts has read it from CONTACT_ID.
     */
    public long contactId;
    /**
     * Change time of the server contact, copied from RtuContact.getChangeTime. It is 0 for
     * contacts built from details.
     */
    public long rcChangeTime;

    public List tags = new ArrayList();
    /**
     * Guids of the server groups this contact is in, filled by the RtuContact constructor.
     */
    public List groupGuids = new ArrayList();

    /**
     * Leaves the strings, photos and guid null and the numbers at 0. The three lists start empty.
     */
    public ClientContact() {
    }

    /**
     * Set contact details
     * @param lastName
     * @param firstName
     * @param phoneNumber
     * @param photo
     * @param email
     * @param company
     * @param heldPost
     * @param additionalNumbers
     */
    public void setDetails(String lastName, String firstName, String phoneNumber,
                           Bitmap photo, String email, String company, String heldPost,
                           List additionalNumbers) {
        // Unlike the constructor with the same parameters, this leaves guid, rawId, syncMark,
        // deleted and rcChangeTime unchanged. The list is stored by reference, so a later
        // parseVCard also clears the caller's list.
        this.lastName = lastName;
        this.firstName = firstName;
        this.phoneNumber = phoneNumber;
        this.photo = photo;
        this.email = email;
        this.company = company;
        this.heldPost = heldPost;
        this.additionalNumbers = additionalNumbers;
    }

    /**
     * Constructor
     *
     * @param lastName          last name
     * @param firstName         first name
     * @param phoneNumber       main phone
     * @param photo             photo
     * @param email             email
     * @param company           company
     * @param heldPost          held post
     * @param additionalNumbers additional numbers
     */
    public ClientContact(String lastName, String firstName, String phoneNumber, Bitmap photo,
                         String email, String company, String heldPost, List additionalNumbers) {
        this.lastName = lastName;
        this.firstName = firstName;
        this.phoneNumber = phoneNumber;
        this.photo = photo;
        this.email = email;
        this.company = company;
        this.heldPost = heldPost;
        this.additionalNumbers = additionalNumbers;
        // Not deleted, no sync mark, and empty guid and rawId, so isNonRtuContact returns false.
        deleted = false;
        syncMark = 0;
        guid = "";
        rawId = "";
        rcChangeTime = 0;
    }

    /**
     * Convert RtuContact to ClientContact
     *
     * @param rtuContact rtu contact
     */
    public ClientContact(RtuContact rtuContact) {
        // Splits on runs of whitespace, taking the first word as the first name and the second as
        // the last name. "John Smith" gives first "John" and last "Smith", and in "Anna Maria Lee"
        // the third word is dropped. A single word such as "Cher" becomes the last name with an
        // empty first name. A leading space yields an empty first word, so " John" gives first ""
        // and last "John".
        String[] nameParts = rtuContact.getName().split("\\s+");
        if (nameParts.length >= 2) {
            lastName = nameParts[1];
            firstName = nameParts[0];
        } else {
            lastName = rtuContact.getName();
            firstName = "";
        }
        phoneNumber = rtuContact.getNumber();
        deleted = false;
        // 1000 is neither of the marks that toString names, so it prints as SYNC_MARK_NONE.
        syncMark = 1000;
        guid = rtuContact.getGuid();
        rawId = "";
        email = rtuContact.getEmail();
        company = "";
        heldPost = "";
        rcChangeTime = rtuContact.getChangeTime();
        // The group list is cast to RtuGroup elements and only their guids are kept. favorite is
        // not set here; fromRtuContact sets it from the groups.
        for (RtuGroup g : (ArrayList<RtuGroup>) rtuContact.getGroups()) {
            groupGuids.add(g.getGuid());
        }
    }

    /**
     * Refreshes name, number, email, favorite and rcChangeTime, splitting the name the same way as
     * the constructor. guid, rawId, syncMark, groupGuids, company and heldPost are left untouched.
     */
    public void fromRtuContact(RtuContact rtuContact) {
        String[] nameParts = rtuContact.getName().split("\\s+");
        if (nameParts.length >= 2) {
            lastName = nameParts[1];
            firstName = nameParts[0];
        } else {
            lastName = rtuContact.getName();
            firstName = "";
        }
        phoneNumber = rtuContact.getNumber();
        this.email = rtuContact.getEmail();
        this.favorite = rtuContact.isFavorite();
        rcChangeTime = rtuContact.getChangeTime();
    }

    /**
     * Return contact display name as concatenation of last name, first name
     *
     * @return contact display name
     */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and "" alike. The family name comes first, so last "Smith"
        // and first "John" give "Smith John". With both names empty the company is used, and with
        // that empty too the literal "undefined".
        if (!TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName))
            return lastName + " " + firstName;
        else if (!TextUtils.isEmpty(lastName) && TextUtils.isEmpty(firstName))
            return lastName;
        else if (TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(firstName))
            return firstName;
        else if (TextUtils.isEmpty(lastName) && TextUtils.isEmpty(firstName)
                && !TextUtils.isEmpty(company))
            return company;
        else
            return "undefined";

    }

    /**
     * Contact is Non RTU contact
     */
    public boolean isNonRtuContact() {
        // A null guid counts as an RTU contact.
        if (null == guid)
            return false;
        else if (guid.equalsIgnoreCase(nonRtuGuid))
            return true;
        else
            return false;
    }

    /**
     * loadContacts leaves out the mirrors of phone contacts.
     */
    public boolean shouldSkip() {
        return isNonRtuContact();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("{ ").append(lastName).append(", ").append(firstName).append(", ")
                .append(phoneNumber).append(", ").append("additional numbers: ");
        for (String number : (List<String>) additionalNumbers) {
            result.append(number).append(" ");
        }
        result.append(", ").append("is_deleted = ").append(deleted).append(", ")
                .append("guid = ").append(guid).append(", ").append("rawId = ")
                .append(rawId).append(", ").append("email = ").append(email).append(", ")
                .append("company = ").append(company).append(", ").append("held post = ")
                .append(heldPost).append(", ");
        // Only 1001 and 1002 have names; every other value prints as SYNC_MARK_NONE.
        if (syncMark == 1001)
            result.append("SYNC_MARK_ADDED");
        else if (syncMark == 1002)
            result.append("SYNC_MARK_EDITED");
        else
            result.append("SYNC_MARK_NONE");
        result.append(", ");
        if (null != photo)
            result.append("with photo");
        else
            result.append("with out photo");
        result.append(", ").append("is_favorite = ").append(favorite).append(",")
                .append("rc_change_time = ").append(rcChangeTime).append(",")
                .append(" }");

        return result.toString();
    }

    /**
     * Parse VCard base64 data an convert to contact
     *
     * @param vCardB64 VCard base64 data
     */
    public void parseVCard(String vCardB64) {
        if (null == vCardB64)
            return;

        // Android Base64.decode throws IllegalArgumentException on malformed input, and that is
        // not caught here. The bytes are read with the platform default charset, and only the
        // first card is used.
        byte[] data = Base64.decode(vCardB64, Base64.DEFAULT);
        VCard vcard = Ezvcard.parse(new String(data)).first();
        if (null == vcard)
            return;

        // Each property is applied only when the card has it, so fields missing from the card keep
        // their old values. Email is never read from the card.
        StructuredName nProperty = vcard.getStructuredName();
        if (null != nProperty) {
            String familyname = nProperty.getFamily();
            String givenname = nProperty.getGiven();
            // A missing family or given part becomes "" rather than null.
            if (null != familyname)
                lastName = familyname;
            else
                lastName = "";
            if (null != givenname)
                firstName = givenname;
            else
                firstName = "";
        }

        Organization cProperty = vcard.getOrganization();
        // Only the first organization value is taken.
        if (null != cProperty && cProperty.getValues().size() > 0) {
            String company = (String) cProperty.getValues().get(0);
            this.company = company;
        }

        List tProperties = vcard.getTitles();
        if (null != tProperties && tProperties.size() > 0) {
            Title tProperty = (Title) tProperties.get(0);
            this.heldPost = (String) tProperty.getValue();
        }

        // The main number is found by comparing each card number's normalized form with the
        // current phoneNumber. A match replaces phoneNumber with the card's own text, and every
        // other number goes to additionalNumbers. If phoneNumber is null nothing matches, so every
        // number becomes additional.
        additionalNumbers.clear();
        List properties = vcard.getTelephoneNumbers();
        for (Object property : properties) {
            Telephone mProperty = (Telephone) property;
            if (CallUtils.normalizeNumber(mProperty.getText()).equals(
                    phoneNumber)) {
                phoneNumber = mProperty.getText();
            } else {
                additionalNumbers.add(mProperty.getText());
            }
        }

        List pProperties = vcard.getPhotos();
        // Only the first photo is used. Embedded bytes take priority; otherwise the URL text is
        // treated as base64 image data. BitmapFactory returns null for bytes it cannot decode,
        // which leaves photo null.
        if (pProperties.size() > 0) {
            Photo pProperty = (Photo) pProperties.get(0);
            byte[] photoBytes = pProperty.getData();
            String photoBase64 = pProperty.getUrl();
            if (null != photoBytes)
                photo = BitmapFactory.decodeByteArray(photoBytes, 0,
                        photoBytes.length);
            else if (null != photoBase64) {
                try {
                    byte[] decodedBytes = Base64.decode(photoBase64,
                            Base64.DEFAULT);
                    photo = BitmapFactory.decodeByteArray(decodedBytes, 0,
                            decodedBytes.length);
                } catch (IllegalArgumentException e) {
                    // Bad base64 in the URL is logged, and photo keeps its previous value.
                    Logger2.log("RtuClientContact: photo is not base64 data, skipped");
                }
            }
        }
    }

    /**
     * Build from contact details and old vCard data vCard
     *
     * @param vCardB64         old VCard
     * @param useOriginalPhoto use original photo from VCard
     * @return new VCard
     */
    public String buildVCard(String vCardB64, boolean useOriginalPhoto) {
        // Starting from the old card keeps every property this method does not rewrite, such as
        // emails. A null or unparsable old card is replaced by an empty one.
        VCard vcard = null;
        if (null == vCardB64) {
            vcard = new VCard();
            Logger2
                    .log("RtuClientContact: VCard creator: old VCard is null, create new");
        } else {
            Logger2.log("RtuClientContact: VCard creator: using old VCard");
            // Decoded as in parseVCard, so malformed base64 throws here too.
            byte[] decodedData = Base64.decode(vCardB64, Base64.DEFAULT);
            vcard = Ezvcard.parse(new String(
                    decodedData)).first();
            if (null == vcard) {
                Logger2
                        .log("RtuClientContact: VCard creator: can't parse old VCard, create new");
                vcard = new VCard();
            }
        }

        // Names, organizations and numbers are cleared before they are re-added, so the card ends
        // up with one name and no stale numbers.
        if (null != vcard.getStructuredNames())
            vcard.getStructuredNames().clear();

        StructuredName nProperty = new StructuredName();
        nProperty.setGiven(firstName);
        nProperty.setFamily(lastName);
        vcard.setStructuredName(nProperty);

        if (null != vcard.getOrganizations())
            vcard.getOrganizations().clear();

        // With a null company the card has no organization, since organizations were cleared
        // above.
        if (null != company) {
            Organization orgNode = new Organization();

            orgNode.getValues().add(company);
            vcard.setOrganization(orgNode);
        }

        // Titles are replaced only when heldPost is set. With a null heldPost, the old card's
        // titles stay.
        if (null != heldPost) {
            vcard.getTitles().clear();
            vcard.addTitle(heldPost);
        }

        if (null != vcard.getTelephoneNumbers())
            vcard.getTelephoneNumbers().clear();
        // The main number is added first and without a type. Additional numbers follow, typed
        // WORK.
        Telephone phone = new Telephone(
                phoneNumber);
        vcard.addTelephoneNumber(phone);

        for (String phoneNum : (List<String>) additionalNumbers) {
            vcard.addTelephoneNumber(phoneNum, TelephoneType.WORK);
        }

        // true selects originalPhoto and false selects photo.
        Bitmap photoBitmap = useOriginalPhoto ? originalPhoto : photo;
        vcard.getPhotos().clear();
        // Remove old photos
        if (null != photoBitmap) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 70.
            photoBitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
            byte[] photoBytes = stream.toByteArray();
            vcard.addPhoto(new Photo(photoBytes, ImageType.PNG));
        }

        // The card is written as vCard 3.0 and encoded with Base64.DEFAULT, which breaks lines
        // every 76 characters. getBytes uses the platform default charset, as the decoding side
        // does.
        return Base64.encodeToString(Ezvcard.write(vcard)
                .version(VCardVersion.V3_0).go().getBytes(),
                android.util.Base64.DEFAULT);
    }
}
