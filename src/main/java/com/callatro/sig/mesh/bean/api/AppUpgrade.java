/*
 * Carries an app upgrade's description in two languages, each with a getter and a setter. Nothing
 * here chooses between them; the caller decides which one to show.
 */
package com.callatro.sig.mesh.bean.api;

/**
 * 应用升级说明: description is the Chinese text, edescription the English one.
 */
public class AppUpgrade {
    private String description;
    private String edescription;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEdescription() {
        return edescription;
    }

    public void setEdescription(String edescription) {
        this.edescription = edescription;
    }
}
