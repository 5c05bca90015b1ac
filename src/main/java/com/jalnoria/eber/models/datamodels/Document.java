/*
 * Maps a document entry from the server's JSON with Gson; keys a reply leaves out, such as the
 * upload-only ones in a plain list, stay null, zero or false. The setters let a caller update the
 * picture, expiry date, unique code and upload flag on an entry it already holds, without a new
 * reply.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One required document; also the reply of an upload, which adds the success, error_code and
 * is_document_uploaded keys.
 */
public class Document {
    @SerializedName("_id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("option")
    private int option;
    @SerializedName("document_picture")
    private String documentPicture;
    /**
     * A boolean, unlike isUploaded and isDocumentUploaded, which are ints and must be compared
     * with numbers.
     */
    @SerializedName("is_expired_date")
    private boolean isExpiredDate;
    @SerializedName("expired_date")
    private String expiredDate;
    @SerializedName("is_unique_code")
    private boolean isUniqueCode;
    @SerializedName("unique_code")
    private String uniqueCode;
    @SerializedName("is_uploaded")
    private int isUploaded;
    @SerializedName("success")
    private boolean success;
    /**
     * Reads zero also when the key is absent, so zero alone doesn't show that the server sent no
     * error.
     */
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOption() {
        return option;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    /**
     * Named isIs because the field itself starts with is; the same holds for isIsUniqueCode.
     */
    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
