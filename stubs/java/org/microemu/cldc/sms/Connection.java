/*
 * Stand-in for the phone's SMS service, for running the MIDlet under MicroEmulator.
 *
 * The sms connection in org.microemu:microemu-jsr-120 does nothing (its newMessage returns null,
 * so a send fails). MicroEmulator's Connector opens "sms://..." by loading the class
 * org.microemu.cldc.sms.Connection from its class path, so this class, placed before that jar,
 * is used instead. Nothing is sent anywhere: each text message sent is recorded
 *   - as one line "number TAB text" appended to the file named by the system property sms.log
 *     (default: sms.log in the working directory), with backslash, tab, CR and newline in the
 *     text written as \\, \t, \r and \n, for a person to read;
 *   - in a static list that a test in the same JVM reads with sent().
 * Only text messages are supported (the MIDlet sends nothing else); nothing is ever received.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private static final String SCHEME = "sms://";

    /** Messages sent since the JVM started (or since clearSent), oldest first. */
    private static final List<TextMessage> SENT = new ArrayList<TextMessage>();

    /** The URL this connection was opened with, e.g. "sms://+33612345678" (no number: server mode). */
    private String url;
    private boolean closed;

    /** Called by MicroEmulator's Connector with the full URL given to Connector.open. */
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (name == null || !name.toLowerCase().startsWith(SCHEME)) {
            throw new IllegalArgumentException("not an sms URL: " + name);
        }
        url = name;
        return this;
    }

    /** A new message addressed, as JSR 120 says, to this connection's URL when it names a number. */
    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("this SMS stand-in only sends text messages, not " + type);
        }
        boolean server = url == null || url.length() == SCHEME.length() || url.charAt(SCHEME.length()) == ':';
        return new Sms(server ? null : url, null);
    }

    /**
     * Always null here; JSR 120 returns a new message with this address.
     */
    public Message newMessage(String type, String address) {
        return null;
    }

    /**
     * Always 1, whatever the text length.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public void send(Message message) throws IOException {
        if (message == null) {
            throw new NullPointerException("message");
        }
        if (closed) {
            throw new IOException("connection closed");
        }
        if (!(message instanceof TextMessage)) {
            throw new IllegalArgumentException("this SMS stand-in only sends text messages");
        }
        String address = message.getAddress();
        if (address == null || !address.toLowerCase().startsWith(SCHEME) || address.length() == SCHEME.length()) {
            throw new IllegalArgumentException("no number to send to: " + address);
        }
        String text = ((TextMessage) message).getPayloadText();
        record(new Sms(address, text == null ? "" : text));
    }

    /**
     * Returns null at once, where JSR 120 blocks until a message arrives.
     */
    public Message receive() {
        return null;
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
        closed = true;
    }

    /** The messages sent in this JVM, oldest first; getAddress() is "sms://number". */
    public static List<TextMessage> sent() {
        synchronized (SENT) {
            return Collections.unmodifiableList(new ArrayList<TextMessage>(SENT));
        }
    }

    /** Forgets the messages kept in memory (the file is left as it is). */
    public static void clearSent() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    private static void record(Sms sms) throws IOException {
        String number = sms.getAddress().substring(SCHEME.length());
        String line = number + "\t" + escape(sms.getPayloadText()) + "\n";
        synchronized (SENT) {
            Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.log", "sms.log"), true), "UTF-8");
            try {
                out.write(line);
            } finally {
                out.close();
            }
            SENT.add(sms);
        }
    }

    private static String escape(String text) {
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\t': b.append("\\t"); break;
                case '\r': b.append("\\r"); break;
                case '\n': b.append("\\n"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    /** A text message. */
    static final class Sms implements TextMessage {
        private final String address;
        private String text;

        Sms(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() { return address; }
        /**
         * The address is ignored, unlike JSR 120, where setAddress sets it; a message keeps the
         * address it was made with.
         */
        public void setAddress(String address) { }
        public Date getTimestamp() { return null; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String text) { this.text = text; }
    }
}
