package CELSIUS;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends an SMS on its own thread.<br>
 * Status codes:<br>
 * '0' INITIALIZED<br> '1' READY TO SEND<br> '3' SENT WITHOUT ERRORS<br>
 * '4' ERROR WHILE OPENING THE CONNECTION OR SENDING<br>
 * '7' ERROR ON CONNECTION CLOSE<br> '8' INVALID MESSAGE TYPE
 */
public final class SmsSender extends Thread {
    /** Connection string */
    private String url;
    /** PDU */
    private byte[] payload;
    /** Message type: 1 text, 0 binary */
    private int messageType;
    /** status code */
    public int status = 0;
/**
 * Constructor
 * @param address the phone number
 * @param port the port appended to the address, or null
 * @param message the message text
 */

    public SmsSender(String address, String port, String message) {

        /*
         * The address is not validated.
         */
		if (address == null) {
            address = new String("");
        }
        
        // With a port, it is appended as ":port"; otherwise the address is used alone.
        String portSuffix = null != port ? new StringBuffer().append(":").append(port).toString(): new String("");
        
        url = new StringBuffer().append("sms://").append(address).append(portSuffix).toString();

        // Uses the platform default charset. A null message throws here.
        payload = message.getBytes();
                
        messageType = 1;
        
        status = 1;

    }
    
/**
 * Handles message sending. The status codes in the header should explain
 * source of exceptions, if any.
 */
    public synchronized void run() {

        MessageConnection connection = null;
        Message message = null;
        
        try {

            connection = (MessageConnection) Connector.open(url);

            // The constructor always sets type 1, so only text messages are produced.
            if (messageType == 1) {

                message = connection.newMessage(MessageConnection.TEXT_MESSAGE);
                ((TextMessage) message).setPayloadText(new String(payload));

            } else if (messageType == 0) {

                message = connection.newMessage(MessageConnection.BINARY_MESSAGE);
                ((BinaryMessage) message).setPayloadData(payload);

            } else {

                status = 8;

            }

            // After setting the payload data, send the message.
            if (status != 8) {

                connection.send(message);
                status = 3;

            }

            return;
        } catch (Exception e) {

			status = 4;

            return;
        } finally {

            try {

                if (connection != null) {

                    connection.close();
                
                }
        
            } catch (Exception e) {

                status = 7;

            }
        
        }

    }
    
    
    
    
}
