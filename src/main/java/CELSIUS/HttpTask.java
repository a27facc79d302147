package CELSIUS;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTask extends Thread {
  // strings
  private String[] headers;
  private String url;

  // arrays
  private byte[] body; // request body

  // 0 pending, 1 reading, 2 received, 4 failed, 5 bad HTTP code, 6 close failed, 7 no data
  public int status = 0;
  public int bytesRead = 0;
  public int responseCode = 0;
  /**
   * Decremented on a non-200 reply, and again at the end of each execute while still positive; for
   * example, 2 drops to 0 after one failed attempt.
   */
  public int retries = 0;
  /**
   * Created fresh for each 200 response; stays null until then.
   */
  public ByteArrayOutputStream responseBuffer = null;

  // http method: 1 = POST, 2 = GET
  private int method;

  public HttpTask(String[] httpHeaders, String host, byte[] httpBody) { // constructor: post
    this.headers = httpHeaders;
    this.body = httpBody;
    this.method = 1;
    this.url = new StringBuffer().append("http://").append(host).toString();
  }

  public final synchronized void run() {
    try {
      this.execute(this.headers, this.url, this.body, this.method);
    } catch (Exception e) {
      this.responseCode = 4;
    }
  }

  public final void execute(String[] httpHeaders, String url, byte[] httpBody, int method) {

    HttpConnection connection = null;
    DataInputStream inputStream = null;
    DataOutputStream dataOut = null;

    try {
      /* open the connection with the Url */
      if (method == 2) {
        // append the body to the url
        connection = (HttpConnection) Connector.open(new StringBuffer().append(url).append("?").append(new String(httpBody)).toString());
        // The body was appended as a query string after "?", with the platform default charset
        // turning its bytes into text.
        connection.setRequestMethod("GET");
      }

      if (method == 1) {
        connection = (HttpConnection) Connector.open(url);
        connection.setRequestMethod("POST");

        int bodyLen = httpBody.length;
        boolean useCustomHeaders;
        useCustomHeaders = false;
        boolean isUaSet = false;
        int numParams = 0;

        // Caller headers are name/value pairs and are used only when the array is non-empty with
        // an even length; an odd-length array, such as three entries, falls back to the defaults
        // below.
        if (httpHeaders != null) {
          numParams = httpHeaders.length;
          if (numParams > 0 && numParams % 2 == 0) {
            useCustomHeaders = true;
          }
        }

        // For User-Agent, Content-Type and Content-Length a non-empty caller value wins, otherwise
        // a default is set; Content-Length defaults to the body length in bytes. Example:
        // {"Content-Type","text/plain","X-A","1"} sends text/plain, the default User-Agent, the
        // body length and X-A: 1.
        if (useCustomHeaders) {

          /* if it has User-Agent, set it */
          for (int i = 0; i < numParams; i += 2) {
            if (httpHeaders[i].equals("User-Agent")
                && !httpHeaders[i + 1].equals("")) {
              connection.setRequestProperty(httpHeaders[i], httpHeaders[i + 1]);
              isUaSet = true;
            }
          }

          if (!isUaSet) {
            connection.setRequestProperty("User-Agent",
                "Profile/MIDP-2.0 Configuration/CLDC-1.1");
          }

          boolean isCtypeSet = false;

          /* if it has Content-Type, set it */
          for (int i = 0; i < numParams; i += 2) {
            if (httpHeaders[i].equals("Content-Type")
                && !httpHeaders[i + 1].equals("")) {
              connection.setRequestProperty(httpHeaders[i], httpHeaders[i + 1]);
              isCtypeSet = true;
            }
          }

          if (!isCtypeSet) {
            connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
          }

          boolean isClenSet = false;

          /* if it has Content-Length, set it */
          for (int i = 0; i < numParams; i += 2) {
            if (httpHeaders[i].equals("Content-Length")
                && !httpHeaders[i + 1].equals("")) {
              connection.setRequestProperty(httpHeaders[i], httpHeaders[i + 1]);
              isClenSet = true;
            }
          }

          if (!isClenSet) {
            connection.setRequestProperty("Content-Length", new StringBuffer().append("").append(bodyLen).toString());
          }

          /* set the other headers */
          for (int i = 0; i < numParams; i += 2) {
            // The three standard names were handled above, including empty values that fell back
            // to defaults, so they are skipped here.
            if (httpHeaders[i].equals("User-Agent")
                || httpHeaders[i].equals("Content-Type")
                || httpHeaders[i].equals("Content-Length")) {
              continue;
            }

            connection.setRequestProperty(httpHeaders[i], httpHeaders[i + 1]);
          }
        } else {
          connection.setRequestProperty("User-Agent",
              "Profile/MIDP-2.0 Configuration/CLDC-1.1");
          connection.setRequestProperty("Content-Type",
              "application/x-www-form-urlencoded");
          connection.setRequestProperty("Content-Length", new StringBuffer().append("").append(bodyLen).toString());
        }

        // The body is written before the response code is requested.
        dataOut = connection.openDataOutputStream();
        dataOut.write(httpBody);
      }

      // Asking for the response code sends the request and waits for the reply status.
      this.responseCode = connection.getResponseCode();

      // Any code other than 200, including other 2xx codes, gives status 5 and leaves
      // responseBuffer unset.
      if (this.responseCode != 200) { // check for valid response code
        status = 5;
        retries--;
      } else {
        inputStream = connection.openDataInputStream();
        status = 1;

        this.responseBuffer = new ByteArrayOutputStream();

        bytesRead = 0;

        // The response is read one byte at a time until end of stream. An IOException mid-read
        // marks the request failed.
        try {
          do {
            byte nextByte = inputStream.readByte();
            bytesRead++;
            responseBuffer.write(nextByte);
          } while (true);
        } catch (EOFException eof) {
          // that's ok
        } catch (IOException ioe) {
          // something strange happened
          status = 4;
        }

        // An empty body gives status 7, replacing 1, or 4 if the first read failed.
        if (bytesRead == 0) {
          status = 7;
        }
      }
    } catch (Exception e) {
      // Failures while opening, writing or reading the connection all end in status 4.
      status = 4;
    }

    // Streams are closed before the connection; a close failure changes status to 6 only when the
    // reply was not 200.
    try {
      if (inputStream != null) {
        inputStream.close();
      }
      if (dataOut != null) {
        dataOut.close();
      }
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
      if (this.responseCode != 200) {
        status = 6;
      }
    }

    // A finished read moves from 1 to 2; the codes 4, 5, 6 and 7 stay as set.
    if (status == 1) {
      status = 2;
    }

    if (retries > 0) {
      retries--;
    }
  }
}
