package com.sohu.lib.net.request;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpStatus;

public class NetworkResponse implements Serializable {
    
	private static final long serialVersionUID = 1L;
	/**
     * The HTTP status code.
     */
    public int statusCode;
    
    public Object parsedData;
	/**
	 * saveTime is in milliseconds and validInterval is in seconds, as isExpired shows.
	 */
	protected long saveTime;
	protected int validInterval;
    /**
     * Raw data from this response.
     */
    public byte[] data;

    /**
     * Response headers.
     */
    public Map headers;

    /**
     * True if the server returned a 304 (Not Modified).
     */
    public boolean notModified;

    /**
     * Creates a new network response.
     * @param statusCode the HTTP status code
     * @param data Response body
     * @param headers Headers returned with this response, or null for none
     * @param notModified True if the server returned a 304 and the data was already in cache
     */
    public NetworkResponse(int statusCode, byte[] data, Map headers,
        boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }

    public NetworkResponse(byte[] data) {
        // Defaults to status 200, no headers and not a 304.
        this(HttpStatus.SC_OK, data, Collections.emptyMap(), false);
    }

    public NetworkResponse(byte[] data, Map headers) {
        this(HttpStatus.SC_OK, data, headers, false);
    }

	public Object getParsedData() {
		return parsedData;
	}

	public long getSaveTime() {

		return saveTime;
	}

	public int getValidInterval() {

		return validInterval;
	}

	public boolean isExpired() {
		// For example, validInterval 60 expires 60000 ms after saveTime. Math.abs also counts a
		// future saveTime as age, and a validInterval of 0 is always expired.
		return Math.abs(System.currentTimeMillis() - saveTime) >= validInterval * 1000L;
	}

	public void setParsedData(Object parsedData) {
		this.parsedData = parsedData;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public void setValidInterval(int validInterval) {
		this.validInterval = validInterval;
	}
    
}
