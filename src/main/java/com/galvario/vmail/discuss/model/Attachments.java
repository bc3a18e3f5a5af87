package com.galvario.vmail.discuss.model;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file of a chat message as the server sends it in "attachments": its name, its type (a MIME
 * type such as image/png) and its content in Base64.
 */
public class Attachments {

    private String name;
    private String type;
    private String data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Writes the content into dir under the attachment's name; returns the file's path, or null
     * when it could not be written.
     */
    public String saveToTemp(String dir) {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (data != null) {
                out.write(Base64.decode(data, Base64.DEFAULT));
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
