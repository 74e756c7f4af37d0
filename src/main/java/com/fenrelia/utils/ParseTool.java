/*
 * Reads a UTF-8 stream into an UpdateBean with Gson and turns each failure into an IOException.
 * Closing the reader in finally also closes the stream.
 */
package com.fenrelia.utils;

import com.fenrelia.bean.UpdateBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses the update document, a JSON object with versionCode, versionName and url.
 */
public class ParseTool {

    public static UpdateBean parseUpdateInfo(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        try {
            UpdateBean bean = new Gson().fromJson(reader, UpdateBean.class);
            // Gson returns null when the input holds no JSON at all.
            if (bean == null) {
                throw new IOException("empty update document");
            }
            return bean;
        } catch (JsonParseException e) {
            throw new IOException("bad update document", e);
        } finally {
            reader.close();
        }
    }
}
