/*
 * Carries one cover page between the Sender table and the screens: the sender's and recipient's
 * details, the subject, flag and comments, and the path and creation date of the JPEG.
 * DatebaseUtil_fax fills every field from a row in getAllSenderCoverPage and writes all of them
 * except uuid in insertCoverPageData. The getters and setters do no checks.
 */
package com.welrodor.simpleapp.adpter;

/**
 * A row of the Sender table: a fax cover page, with what it was drawn from and the JPEG it was
 * drawn into.
 */
public class CoverPageDao {
    /**
     * uuid is the row's key. insertCoverPageData does not write it back onto the object, so after
     * an insert this field keeps whatever it held before (0 for a new object). The id returned by
     * the insert is the one to use.
     */
    private int uuid;
    private String name;
    private String phone;
    private String email;
    private String faxnumber;
    /**
     * These four fields hold the recipient's name, e-mail, fax number and phone. They are stored
     * and read back exactly as given, and nothing here checks their format.
     */
    private String recipientname;
    private String recipientemail;
    private String recipientfax;
    private String recipientphone;
    private String subject;
    private String flags;
    private String comments;
    private String coverpage_path;
    /**
     * The creation date is a String in whatever form the caller sets. It goes into the table and
     * comes back out unchanged, so sorting or parsing it is up to whoever reads it.
     */
    private String coverpage_createdate;

    public int getUuid() {
        return uuid;
    }

    public void setUuid(int uuid) {
        this.uuid = uuid;
    }

    /** The sender's name, phone, e-mail and fax number. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFaxnumber() {
        return faxnumber;
    }

    public void setFaxnumber(String faxnumber) {
        this.faxnumber = faxnumber;
    }

    public String getRecipientname() {
        return recipientname;
    }

    public void setRecipientname(String recipientname) {
        this.recipientname = recipientname;
    }

    public String getRecipientemail() {
        return recipientemail;
    }

    public void setRecipientemail(String recipientemail) {
        this.recipientemail = recipientemail;
    }

    public String getRecipientfax() {
        return recipientfax;
    }

    public void setRecipientfax(String recipientfax) {
        this.recipientfax = recipientfax;
    }

    public String getRecipientphone() {
        return recipientphone;
    }

    public void setRecipientphone(String recipientphone) {
        this.recipientphone = recipientphone;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** The flag chosen, as its shown text; empty for none. */
    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /** The cover page JPEG; null until it was written. */
    public String getCoverpage_path() {
        return coverpage_path;
    }

    public void setCoverpage_path(String coverpage_path) {
        this.coverpage_path = coverpage_path;
    }

    public String getCoverpage_createdate() {
        return coverpage_createdate;
    }

    public void setCoverpage_createdate(String coverpage_createdate) {
        this.coverpage_createdate = coverpage_createdate;
    }
}
