/*
 * Wraps a servlet request so later readers see a given string, UTF-8 encoded, as the body instead
 * of the original stream. Each getInputStream or getReader call starts a fresh stream over the
 * same bytes, so the body can be read more than once.
 */
package com.prirefen.credit.xyltobacco.filter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 以解密后的请求体替换原请求体
 */
public class ReadRequestWrapper extends HttpServletRequestWrapper {

    private final byte[] body;

    public ReadRequestWrapper(HttpServletRequest request, String body) {
        super(request);
        // Encoded once here; the request's declared character encoding plays no part.
        this.body = body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public ServletInputStream getInputStream() {
        ByteArrayInputStream input = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // available counts the unread bytes of a ByteArrayInputStream, so this turns true
                // once every byte is read.
                return input.available() == 0;
            }

            @Override
            public boolean isReady() {
                // The bytes are in memory, so a read can always proceed without blocking.
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Non-blocking reads with a listener are not offered by this wrapper.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                // Gives -1 once the bytes run out, which ends the caller's read loop.
                return input.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // Decodes as UTF-8 to match the encoding used in the constructor.
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }
}
