/*
 * Reads a server feedback stream line by line and turns each line into calls on the ServerContext:
 * status changes, feedback events, data values, input requests and log output. readStream splits
 * the bytes on newline and hands each line to processLine, checking for cancellation before each
 * line and after each buffer. For the text/v1-response content type, each line is decoded as
 * quoted-printable first. processLine keeps only the last newline-separated piece, splits it on
 * ':' and dispatches on the leading keyword. Free-text values are read through TokenValueReader,
 * which rejoins the remaining pieces so values can contain colons. isMultipart, finish and close
 * do nothing here.
 */
package app.net;

import java.io.InputStream;
import java.util.StringTokenizer;

import app.util.GeneralUtil;
import app.util.QuotedPrintable;
import ji.logging.jiLogManagerProxy;
import ji.logging.jiLogger;

import valritor.logging.jiLogManager;

public class FeedbackProcessor
{
  /**
   * True only for text/v1-response, whose lines are decoded as quoted-printable before processing.
   */
  protected boolean isResponse;
  protected ServerContext request;
  protected String logSource;

  /**
   * Whether values are passed through decodeParam; false only for the multipart response type.
   */
  private boolean decodeData;
  protected jiLogger logger;

  public FeedbackProcessor(ServerContext request, String contentType, String logSource)
  {
    this.request = request;
    this.logSource = logSource;
    isResponse = false;
    if ("text/v1-response".equals(contentType)) isResponse = true;

    decodeData = false;
    // Values go through decodeParam for every content type except the multipart response.
    if(!"text/v1-multipart-response".equals(contentType)) decodeData = true;

    logger = new jiLogManagerProxy(logSource);
  }

  public boolean isMultipart()
  {
    return false;
  }

  public void finish() throws Exception
  {
  }

  public void close()
  {
  }

  public void readStream(InputStream responseStream) throws Exception
  {
    // Each byte is mapped to the char with the same value, so multi-byte text is not decoded at
    // this stage.
    byte[] buf = new byte[1024];
    StringBuffer line = new StringBuffer();
    int len = -1;
    // The first byte is read on its own so that an empty stream produces no processLine calls at
    // all.
    int firstByte = responseStream.read();
    if (firstByte > -1)
    {
      line.append((char)firstByte);
      while ((len = responseStream.read(buf, 0, buf.length)) != -1)
      {
        for (int i = 0; i < len; i++)
        {
          line.append((char)(buf[i] & 0xff));
          // Byte 10 is '\n'; the newline stays at the end of the line passed to processLine.
          if (buf[i] == 10)
          {
            // Once the request is cancelled, no further lines are processed, not even the rest of
            // the current buffer.
            if (request.isRequestCancelled()) return;

            String eachLine;

            if (isResponse)
            {
              eachLine = QuotedPrintable.decode(line.toString());
            }
            else
            {
              eachLine = line.toString();
            }

            processLine(eachLine);

            line = new StringBuffer();
          }
        }

        if (request.isRequestCancelled()) return;
      }

      if (request.isRequestCancelled()) return;

      // A final line without a trailing newline is still processed.
      if (line.length() > 0)
      {
        processLine(isResponse ? QuotedPrintable.decode(line.toString()) : line.toString());
      }
    }
  }

  protected void processLine(String line)
  {
      if (jiLogManager.isTrace(24))
      {
        jiLogManager.logText(logSource,"raw feedbackData: " + (line));
      }

      if (request.isLogging())
      {
        request.log("received message: " + line);

        if (decodeData)
        {
          try
          {
            request.log("decoded received message: " + GeneralUtil.replace(GeneralUtil.decodeParam(line), "+", " "));
          }
          catch (Exception e)
          {
            request.log("Unable to decode message: " + line);
          }
        }
      }

      // Only the last newline-separated piece is parsed. For a single line this simply drops the
      // trailing newline.
      StringTokenizer st = new StringTokenizer(line, "\n");
      String lastLine = null;

      while (st.hasMoreTokens())
      {
        lastLine = st.nextToken();
      }

      if (lastLine != null)
      {
        st = new StringTokenizer(lastLine, ":");
        String _dataValue = null;

        // Shares the tokenizer st, so each nextValue call consumes every remaining ':' piece.
        TokenValueReader tokenValues = new TokenValueReader(st, decodeData);

        while (st.hasMoreTokens())
        {
          String currentToken = st.nextToken();

          // Example: "Completion:OK:done" calls setStatus with code 6 and reason "done". A
          // completion word that is not recognised is only logged.
          if (currentToken.equalsIgnoreCase("Completion"))
          {
            // next token is completion stuff
            currentToken = null;

            if (st.hasMoreTokens())
            {
              currentToken = st.nextToken();

              // The reason is read before the word is checked, so it is consumed even for
              // unrecognised words. It is null when nothing follows the word.
              String reason = tokenValues.nextValue();

              if (currentToken.equalsIgnoreCase("OK"))
              {
                request.setStatus(6, reason, 100, true, true);
              }
              else if (currentToken.equalsIgnoreCase("FAILED"))
              {
                request.setStatus(7, reason, 100, false, true);
              }
              else if (currentToken.equalsIgnoreCase("input"))
              {
                request.setStatus(12, reason, 0, false, false);
              }
              else if (currentToken.equalsIgnoreCase("TERMINAL"))
              {
                // terminal error occured
                request.setStatus(10, reason, 100, false, true);
              }
              else if (currentToken.equalsIgnoreCase("CANCELLED"))
              {
                // cancelled
                request.setStatus(9, reason, 100, false, true);
              }
              else
              {
                request.log("Unrecognised command from server: " + currentToken);
              }
            }
          }
          else
          {
            // Example: "Status:3:Loading" fires feedback 4 with status 3 and the message
            // "Loading". A message starting with "displayurl:" is fired as type 11 with the rest
            // trimmed; because nextValue rejoins the pieces, the colon survives the split.
            if (currentToken.equalsIgnoreCase("Status"))
            {
              currentToken = null;

              if (st.hasMoreTokens())
              {
                currentToken = st.nextToken();

                try
                {
                  // A non-numeric status code is printed, and the line is otherwise ignored.
                  int status = Integer.parseInt(currentToken);

                  if (st.hasMoreTokens())
                  {
                    String message = tokenValues.nextValue();

                    // check for urls
                    if (message.startsWith("displayurl:"))
                    {
                      String urlToDisplay = message.substring("displayurl:".length());
                      request.fireFeedback(11, 0, urlToDisplay.trim());
                    }
                    else
                    {
                      request.fireFeedback(4, status, message);
                    }
                  }
                  else
                  {
                    request.fireFeedback(4, status, null);
                  }
                }
                catch (NumberFormatException nfe)
                {
                  nfe.printStackTrace();
                }
              }
            }
            else if (currentToken.equalsIgnoreCase("data"))
            {
              currentToken = null;
              String dataType = null;

              if (st.hasMoreTokens())
              {
                dataType = st.nextToken();

                // if type is URL token after is the url
                if ("URL".equalsIgnoreCase(dataType))
                {
                  String url = tokenValues.nextValue();

                  // not mandatory
                  if (!GeneralUtil.isEmpty(url))
                  {
                    request.fireFeedback(11, 0, url);
                  }
                }
                else if ("input".equalsIgnoreCase(dataType) &&  st.hasMoreElements())
                {
                  String name = st.nextToken();
                  if (!GeneralUtil.isEmpty(name))
                  {
                    // set input request from server
                    request.setInputRequest(name);
                  }
                }
                else
                {
                  String name = dataType; // is name of data
                  String field = st.hasMoreTokens() ? st.nextToken() : null;

                  if (!GeneralUtil.isEmpty(field))
                  {
                    request.handleData(name, field);
                  }
                }
              }
            }
            else if (currentToken.equalsIgnoreCase("init"))
            {
              if (st.hasMoreTokens())
              {
                String responseId = st.nextToken();
                // Unlike Status, a non-numeric id here is not caught, so the NumberFormatException
                // propagates out of processLine and readStream.
                int randomAddressId = Integer.parseInt(responseId);
                request.fireFeedback(8, 0, "" + randomAddressId);
              }
            }
            else if (currentToken.equalsIgnoreCase("LOG"))
            {
               currentToken = null;

              if (st.hasMoreTokens())
              {
                // The levels "LOG" and "Trace" each have their own trace level; any other level is
                // logged at the warning trace level.
                String logLevel = st.nextToken();
                String logMessage = tokenValues.nextValue();

                if (logMessage != null)
                {
                  if ("LOG".equals(logLevel))
                  {
                    if (jiLogManager.isTrace(42))
                    {
                      jiLogManager.logText(logSource,logMessage);
                    }
                  }
                  else if ("Trace".equals(logLevel))
                  {
                    if (jiLogManager.isTrace(11))
                    {
                      jiLogManager.logText(logSource,logMessage);
                    }
                  }
                  else // assume warning
                  {
                    if (jiLogManager.isTrace(5))
                    {
                      jiLogManager.logText(logSource,logMessage);
                    }
                  }
                }
              }
            }
          }
        }
      }
  }

  private class TokenValueReader
  {
      StringTokenizer tokens;
      boolean decodeValues;

      TokenValueReader(StringTokenizer st, boolean decodeValues)
      {
        this.tokens = st;
        this.decodeValues = decodeValues;
      }

      /**
       * Returns null when no tokens remain. If decodeParam throws, the raw joined text is
       * returned.
       */
      String nextValue()
      {
        String value = null;

        if (tokens.hasMoreTokens())
        {
          // Example: remaining pieces "a" and "b" give "a:b", restoring the colons removed by the
          // split. Empty pieces are skipped by the tokenizer, so "a::b" comes back as "a:b".
          StringBuffer valueBuffer = new StringBuffer(tokens.nextToken());

          while (tokens.hasMoreTokens())
          {
            valueBuffer.append(":").append(tokens.nextToken());
          }

          try
          {
            if (decodeValues)
            {
              value = GeneralUtil.decodeParam(valueBuffer.toString());
            }
            else
            {
              value = valueBuffer.toString();
            }
          }
          catch (Exception e)
          {
            value = valueBuffer.toString();
          }
        }

        return value;
      }
  }
}
