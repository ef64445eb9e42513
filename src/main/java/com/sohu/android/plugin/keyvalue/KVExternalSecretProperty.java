/*
 * Keeps a properties file in a hidden SDK folder on external storage, holding values encoded with
 * KVEncryption. The constructor loads the file once into the in-memory Properties. setValue
 * changes only that copy, so save must be called to write it back, and getValue reads and decodes
 * the copy. When external storage is not mounted nothing is loaded and save writes nothing.
 */
package com.sohu.android.plugin.keyvalue;

import android.os.Environment;
import android.text.TextUtils;

import com.sohu.android.plugin.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class KVExternalSecretProperty {
    
    private static final String PROPERTY_FILE_NAME = "kvsecretinfo.properties";
    /**
     * This is shared by load, get, set and save. Each new instance starts from whatever was on
     * disk at construction time.
     */
    Properties properties = new Properties();
    
    public KVExternalSecretProperty() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + File.separator + ".SohuPushSDK";
            File workingPath = new File(path);
            if (!workingPath.exists()) {
                // The folder is created here so a later save finds it; the mkdirs result is not
                // checked.
                workingPath.mkdirs();
            }
            path = path + File.separator + PROPERTY_FILE_NAME;
            
            File file = new File(path);
            loadFile(file);
        }
    }

    /**
     * Package-private entry point that loads the given file, skipping the external-storage lookup.
     */
    KVExternalSecretProperty(File file) {
        loadFile(file);
    }
    
    private void loadFile(File file) {
        if (file.exists()) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                // A read failure is only printed, and the instance then works with whatever
                // properties were loaded.
                properties.load(stream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
    }

    public String getValue(String key) {
        String output = properties.getProperty(key, null);
        // Missing or empty entries skip decoding and are returned as they are. A tampered entry
        // decodes to null.
        if (!TextUtils.isEmpty(output)) {
            output = KVEncryption.decode(output);
        }
        return output;
    }
    
    public void setValue(String key, String value) {
        String v = KVEncryption.encode(value);
        // A null value encodes to null and is ignored, so an existing entry is never removed this
        // way.
        if (v != null) {
            properties.setProperty(key, v);
        }
    }
    
    public void save() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory() + File.separator + ".SohuPushSDK";
            File workingPath = new File(path);
            // A plain file sitting at the folder's path is deleted and replaced by a directory
            // before writing.
            if (workingPath.isDirectory() == false) {
                workingPath.delete();
                workingPath.mkdir();
                if (workingPath.isDirectory() == false) {
                    workingPath.mkdirs();
                }
            }
            
            path = path + File.separator + PROPERTY_FILE_NAME;
            
            FileOutputStream stream = null;
            try {
                stream = new FileOutputStream(path);
                // This overwrites the whole file with the in-memory set, so entries loaded at
                // construction are kept alongside new ones.
                properties.store(stream, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
    }
    
}
