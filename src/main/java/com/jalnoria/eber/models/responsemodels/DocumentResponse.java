/*
 * Adds the list of required documents to the success reply; null rather than empty when documents
 * is absent.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Document;

public class DocumentResponse extends IsSuccessResponse {
    @SerializedName("documents")
    private List<Document> documents;

    public List<Document> getDocuments() {
        return documents;
    }
}
