package app.network;

import app.device.image.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The answer to a request: its status code and the body stream (null unless the status is 200).
 */
public class HttpResponse {
    private final int statusCode;
    private final InputStream body;

    /** The content length the server gave (for a gzip body, the packed size) is not kept. */
    public HttpResponse(int statusCode, long contentLength, InputStream body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Reads the body to its end and closes the stream. No body gives an empty array; a body
     * that breaks off gives what arrived before the break.
     */
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (body != null) {
            byte[] buffer = new byte[4096];
            try {
                for (int count; (count = body.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(body);
            }
        }
        return out.toByteArray();
    }
}
