/*
 * Holds one link's answer: whether it matched and which candidate templates it found.
 * Support.support reads the list only when the answer is resolved.
 */
package com.dalrira.magazine.ad.picker;

import com.dalrira.magazine.been.AdTemplateEntry;

import java.util.ArrayList;
import java.util.List;

public class Response {
    private boolean isResolved;
    private List<AdTemplateEntry> mTemplates;

    public Response(boolean isResolved, List<AdTemplateEntry> templates) {
        this.isResolved = isResolved;
        mTemplates = templates;
    }

    /**
     * Starts unresolved with an empty list, which is what resolve returns when it finds no match.
     */
    public Response() {
        isResolved = false;
        mTemplates = new ArrayList<>(1);
    }

    public boolean isResolved() {
        return isResolved;
    }

    public void setResolved(boolean resolved) {
        isResolved = resolved;
    }

    public List<AdTemplateEntry> getTemplates() {
        return mTemplates;
    }

    public void setTemplates(List<AdTemplateEntry> templates) {
        mTemplates = templates;
    }
}
