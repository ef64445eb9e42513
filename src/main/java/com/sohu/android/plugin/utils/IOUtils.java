/*
 * Null-tolerant close helpers that swallow exceptions from close, with one overload per resource
 * type. Overload resolution picks the most specific parameter type at compile time, so a ZipFile
 * argument uses the ZipFile version rather than Closeable. Overloads catching IOException let a
 * RuntimeException from close propagate, while those catching Exception swallow it too.
 */
package com.sohu.android.plugin.utils;

import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.ZipFile;

public class IOUtils {
    public static void closeQuietly(ZipFile closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * This overload catches Exception, so unchecked exceptions from close are swallowed as well.
     */
    public static void closeQuietly(XmlResourceParser closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ioe) {
            // ignore
        }
    }

    /**
     * Arguments whose static type implements Closeable resolve to the more specific Closeable
     * overload; this one takes AutoCloseable-only types and any Exception their close throws.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ioe) {
            // ignore
        }
    }

    public static void closeQuietly(AssetManager closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ioe) {
            // ignore
        }
    }

    /**
     * Only IOException is caught here, so other exceptions from close still propagate.
     */
    public static void closeQuietly(LocalServerSocket closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * This overload catches Exception, so unchecked failures from close are also swallowed.
     */
    public static void closeQuietly(LocalSocket closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ioe) {
            // ignore
        }
    }

}
