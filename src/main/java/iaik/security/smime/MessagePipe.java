package iaik.security.smime;

import java.io.IOException;
import java.io.PipedOutputStream;

import javax.mail.internet.MimeMessage;

/**
 * Writes a message into a pipe, in a thread of its own, for the reader at the
 * other end of the pipe.
 */
class MessagePipe extends Thread
{
  MimeMessage message;
  PipedOutputStream out;

  MessagePipe(MimeMessage message, PipedOutputStream out) {
    this.message = message;
    this.out = out;
  }

  /**
   * Writes the message, then closes the pipe, also on an error, so that the
   * reader never waits for more.
   */
  public void run() {
    try {
      message.writeTo(out);
    }
    catch(Exception e) {
      // the reader sees the end of the message here
    }
    finally {
      try {
        out.close();
      }
      catch(IOException e) {
        // the reader is gone
      }
    }
  }
}
