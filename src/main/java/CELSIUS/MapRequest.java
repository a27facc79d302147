/*
 * Holds one map-service request and the response read back for it. Request row 0 is a header
 * copied from defaultTexts and row 1 is an info block sized by type; writeTo sends both. readFrom
 * replaces the status, the response rows and the blobs: response row 0 is a header, row 1 an info
 * row and each row from 2 on an answer block. withType builds a follow-up request by copying
 * chosen answer cells into request cells, and the getters address cells, images and counts by
 * those same row offsets. Derived and cloned requests share row arrays with their source unless
 * copied.
 */
package CELSIUS;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapRequest
{
  /**
   * Index into blockSizes; withType picks its branch by it, and setViewport acts only on type 8.
   */
  public int requestType = 0;                          // RequestType
  public int status = 0;                               // negative: error, positive: ambiguity to resolve
  /**
   * Copied unchanged into every request made by withType or cloneRequest.
   */
  public int flags = 0;
  private String[][] texts = emptyTexts;               // request texts: header block and info block
  private String[][] answerTexts = emptyTexts;         // response texts
  private byte[][][] rawData = emptyRaw;               // response blobs
  /**
   * Set by create and withType; cloneRequest leaves it null on the copy.
   */
  public EventListener listener = null;                // callback listener

  /**
   * Must be set before create is first called, since create reads its length and cells; each
   * request gets its own copy, so header edits leave the template alone.
   */
  public static String[] defaultTexts = null;          // header block template for new requests

  private static final String[][] emptyTexts = { };       // shared empty arrays
  private static final byte[][][] emptyRaw   = { };
  public  static final String[] emptyStrings = { };
  private static final byte[] emptyBytes[] = { };
  private static final byte[] emptyByte = { };
  
  
  // ------------------------------------------------------
  
  // cell count of the info block, indexed by request type
  private static final byte[] blockSizes = { 0, 10, 8, 3, 10, 8, 3, 5, 13, 8, 8 };

  /**
   * Types whose answer blocks withType addresses from aIdx+2, with map cells at 10 and 11.
   */
  private static final int[] singleBlockTypes = { 1, 2, 3, 4};
  /**
   * Like the single group, but their map cells sit at 8 and 9, and a type-7 follow-up reads cell
   * 12 of the response info row.
   */
  private static final int[] pairBlockTypes   = { 5, 6, 9};
  
  /**
   * aType must not be negative, as newTexts indexes blockSizes with it.
   */
  public static final MapRequest create(int aType, EventListener aListener)
  {
    MapRequest req = new MapRequest();
    req.listener = aListener;
    // Types of 11 and above fall back to 0, and the info block is sized for the type kept.
    req.requestType = (aType < 11) ? aType : 0;
    req.texts = new String[2][];
    req.texts[0] = new String[defaultTexts.length];
    System.arraycopy(defaultTexts, 0, req.texts[0], 0, defaultTexts.length);
    req.texts[1] = newTexts(req.requestType, "", 0);

    return(req);
  }
  
  
  public final MapRequest withType(int aNewType, int aIdx, EventListener aListener)
  {
    // A failed request yields no follow-up, only null.
    if(0 > status) // request-error
    {
      return(null);
    }

    MapRequest newRequest  = new MapRequest();
    newRequest.status      = 0;
    // A new type of 0 keeps the current type, so a call with 0 and a page number asks for another
    // page of the same list.
    newRequest.requestType = (0 == aNewType) ? requestType : aNewType;
    newRequest.listener    = aListener;
    newRequest.flags       = flags;

    // Bezug auf Daten der aktuellen Abfrage holen
    newRequest.answerTexts = answerTexts; // Response-Blocks stehen in answerTexts
    newRequest.rawData     = rawData;
    // The row arrays are shared, not copied, so the header writes below also change this request's
    // header.
    newRequest.texts       = texts;

    // --------------------------------------------------------------------------------------
    if (10 == aNewType)
    {
      // Type 10 turns the response rows, header included, into the request rows.
      newRequest.texts = answerTexts;
      return(newRequest);
    }

    // --------------------------------------------------------------------------------------

    newRequest.texts[0][0] = answerTexts[0][0];
    // Header cells 0, 1 and 3 come from the response header before any branch; the paging path
    // later overwrites cell 3.
    newRequest.texts[0][1] = answerTexts[0][1];
    newRequest.texts[0][3] = answerTexts[0][3];


    // -----------------------------------------------------------------
    if (0 < status)  // bei Aufloesung einer Mehrdeutigkeit
    {
      newRequest.status  = 0;         // mehrdeutige Aufloesung:  status zuruecksetzen

      // Resolving an ambiguity keeps the old type, whatever aNewType asked for.
      newRequest.requestType = requestType;

      // target cell in the info block for the chosen answer (description, id)
      int idxOffset = (4 == status) ? 6 : 3;

      int idx = aIdx + 2;  // answer blocks start behind header and info block

      // Example: type 1 with status 3 picks offset 8, so cells 0 and 1 of answer block aIdx+2 land
      // in info cells 8 and 9; pair types keep the default, 6 for status 4 and 3 otherwise.
      if(contains(newRequest.requestType, singleBlockTypes))
      {
        switch(status)
        {
          case 1:  idxOffset = 3; break;
          case 3:  idxOffset = 8; break;
          case 4:  idxOffset = 6; break;
          default: idxOffset = 1; break;
        }
      }
      else if(!contains(newRequest.requestType, pairBlockTypes))
      {
        // Types outside both groups, except 8, return with only the header cells copied and the
        // status reset.
        if(8 != newRequest.requestType)
        {
          return(newRequest);
        }
        // Example: type 8 with status 4 writes info cells 11 and 12 of its 13-cell block.
        switch(status)
        {
          case 1:  idxOffset = 8;  break;
          case 4:  idxOffset = 11; break;
          default: idxOffset = 0;  break;
        }
      }

      newRequest.texts[1][idxOffset]      = answerTexts[idx][0];
      newRequest.texts[1][idxOffset + 1]  = answerTexts[idx][1];

      return(newRequest);
    }

    // -------------------------------------------------------------------
    if((newRequest.requestType == requestType)     // block-request with paging
      &&(contains(newRequest.requestType, singleBlockTypes)
      || contains(newRequest.requestType, pairBlockTypes)))
    {
      // Paging within the single or pair groups: header cell 3 carries the page index aIdx as
      // text.
      newRequest.texts[0][3] = Integer.toString(aIdx);
      return(newRequest);
    }


    // -------------------------------------------------------------------
    if(8 == aNewType) // Map-Request
    {
      String[] newRequestTxt = newTexts(8, "", 0);

      // Source row is answer block aIdx+2, or response info row 1 when the current request is
      // itself a map request.
      int idx = aIdx + 2;

      int baseIdx;        // source cell of request cells 0 and 1
      int secondBaseIdx;  // source cell of request cells 5 and 6

      if(contains(requestType, singleBlockTypes))
      {
        baseIdx = 10;
        secondBaseIdx = 10;
      }
      else if(contains(requestType, pairBlockTypes))
      {
        baseIdx = 8;
        secondBaseIdx = 8;
      }
      else if (8 == requestType)
      {
        baseIdx = 0;
        secondBaseIdx = 2;
        idx = 1;
        // Copying the old info block keeps the previous viewport cells; cell 7 then takes response
        // info cell 4.
        System.arraycopy(texts[1], 0, newRequestTxt, 0, newRequestTxt.length);
        newRequestTxt[7] = answerTexts[1][4];
      }
      else
      {
        // No other source type leads to a map request.
        return(null);
      }

      // Example: a pair type with aIdx 0 fills cells 0, 1 and 5, 6 from cells 8 and 9 of answer
      // block 2.
      newRequestTxt[0] = answerTexts[idx][baseIdx];
      newRequestTxt[1] = answerTexts[idx][baseIdx + 1];
      newRequestTxt[5] = answerTexts[idx][secondBaseIdx];
      newRequestTxt[6] = answerTexts[idx][secondBaseIdx + 1];


      // The header row stays shared with this request; only the info block is new.
      newRequest.texts = new String[][] { newRequest.texts[0], newRequestTxt };

      // Works because the new type is 8: step "1" goes to cell 4 and, if non-empty, source cell 4
      // to cell 7; zoom 0 and the empty direction leave cells 2 and 3 alone.
      newRequest.setViewport("", 1, 0, answerTexts[idx][4]);

      return(newRequest);
    }

    // -------------------------------------------------------------------

    if(7 == aNewType)
    {
      // A five-cell block; most sources fill only cell 0, from cell 12 of the chosen answer block
      // or of the response info row.
      String[] newRequestTxt = newTexts(7, "", 0);

      if((2 == requestType)||(3 == requestType))
      {
        // An aIdx of -1 copies the first five cells of the response info row instead.
        if(-1 == aIdx)
        {
          System.arraycopy(answerTexts[1], 0, newRequestTxt, 0, 5);
        }
        else
        {
          int idx = aIdx + 2;
          newRequestTxt[0]  = answerTexts[idx][12];
        }
      }
      else if((1 == requestType)||(4 == requestType))
      {
        int idx = aIdx + 2;
        newRequestTxt[0]  = answerTexts[idx][12];
      }

      else if(contains(requestType, pairBlockTypes))
      {
        newRequestTxt[0]  = answerTexts[1][12];
      }

      else
      {
        return(null);
      }

      newRequest.texts = new String[][] { newRequest.texts[0], newRequestTxt };

      return(newRequest);
    }

    // -------------------------------------------------------------------
    return(null);
  }
 
  // -----------------------------------------------------------------------
  
     public static final boolean contains(int aElem, int[] aSet)
    {
      // Linear scan; an empty set gives false.
      for (int x = 0; aSet.length > x; x++)
      {
        if( aElem == aSet[x]) { return(true); }
      }
      return(false);
    }
    
   // -----------------------------------------------------------------------    
    
    public final String[] getInfoTexts() { return(this.texts[1]); }

    public final String[] getRow(byte aCab, int aStartIdx)
    {
      // aCab 0 selects request rows, any other value response rows; an index outside the rows
      // throws ArrayIndexOutOfBoundsException.
      String[][] iTxt = (0 == aCab) ? texts : answerTexts;
      return(iTxt[aStartIdx]);
    }
    
    // -----------------------------------------------------------------------  

    public final MapRequest cloneRequest(boolean aDoCloneRequest)
    {
      // The copy shares response rows and blobs and gets no listener; with aDoCloneRequest each
      // request row is copied, so cell writes on the copy leave this request alone.
      MapRequest result = new MapRequest();
      result.requestType = requestType;
      result.flags = flags;
      result.status = status;
      result.texts = texts;
      result.answerTexts = this.answerTexts;
      result.rawData =  this.rawData;

      if(aDoCloneRequest)
      {
        result.texts = new String[texts.length][];
        for(int i = 0; result.texts.length > i; i++)
        {
          result.texts[i] = new String[texts[i].length];
          System.arraycopy(texts[i], 0, result.texts[i], 0, texts[i].length);
        }
      }
      return(result);
    }

    // -----------------------------------------------------------------------    
    
    public final void setViewport(String aDirection, int aStep, int aZoom, String aMapType)
    {
      // Each argument is skipped by its own sentinel: zoom below 1, step below 0, or an empty
      // string.
      if(8 != requestType) { return; }
      if(1 <= aZoom)    { this.texts[1][2]  = Integer.toString(aZoom); }
      if(0 <= aStep)    { this.texts[1][4]  = Integer.toString(aStep); }
      if( ! "".equals(aDirection)) { this.texts[1][3] = aDirection; }
      if( ! "".equals(aMapType))   { this.texts[1][7] = aMapType; }
    }

    // -----------------------------------------------------------------------   

    public final void setSize(int aWidth, int aHeight)
    {
      // Width and height live in header cells 6 and 7 as decimal text, read back by getWidthText
      // and getHeightText.
      this.texts[0][6] = Integer.toString(aWidth);
      this.texts[0][7] = Integer.toString(aHeight);
    }   

    // -----------------------------------------------------------------------    

    public final void setSizeText(String aWidth, String aHeight)
    {
      this.texts[0][6] = aWidth;
      this.texts[0][7] = aHeight;
    }   

    // -----------------------------------------------------------------------    

    public final String getWidthText()  { return(texts[0][6]); }
    public final String getHeightText() { return(texts[0][7]); }

    // -----------------------------------------------------------------------  


    public final int measureSize(int aCab, int aCountMode)  // aCountMode: 0 total, 1 data, 2 overhead
    {
      int dataSize = 0;
      String[][] iTxt = (1 == aCab) ? answerTexts : texts;
      // Blobs count only for the response side; any aCab other than 1 measures request rows alone.
      byte[][][] iData = (1 == aCab) ? rawData : null;

      // Mirrors the stream layout: 8 bytes for the two leading ints, 8 per row for its cell and
      // blob counts, 2 per string for the writeUTF length and 4 per blob length.
      int overheadSize = 8 + iTxt.length*8;

      for(int i = 0; iTxt.length > i; i++)
      {
        String[] iTxtRow = iTxt[i];
        overheadSize += iTxtRow.length*2;

        for(int k = 0; iTxtRow.length > k; k++)
        {
          String s =  (null == iTxtRow[k]) ? "" : iTxtRow[k];
          // Bytes are counted in the platform default encoding, not the modified UTF-8 that
          // writeUTF emits; null cells count as empty.
          dataSize += s.getBytes().length;
        }
      }

      if((null != iData))
      {
        for(int i = 0; iData.length > i; i++)
        {
          for(int k = 0; iData[i].length > k; k++)
          {
            int dl = (null == iData[i][k]) ? 0 : iData[i][k].length;
            dataSize += dl;
            overheadSize += 4;
          }
        }
      }

      // Example: request rows of 8 and 10 empty cells give overhead 8+16+36 = 60 and data 0; an
      // aCountMode outside 0 to 2 throws ArrayIndexOutOfBoundsException.
      int sum = overheadSize + dataSize;     // totalcount = data + overhead
      return((new int[] {sum, dataSize, overheadSize})[aCountMode]);
    }
    
     // -----------------------------------------------------------------------    
    
    public final void writeTo(DataOutputStream aDOS, boolean aFlag) throws IOException
    {
      aDOS.writeInt(requestType);         // req-intern type # integer
      aDOS.writeInt(texts.length);            // int: row #
      for(int i = 0; texts.length > i; i++)
      {
        String[] row = texts[i];

        aDOS.writeInt(row.length);          // int: stringCol #

        for(int k = 0; row.length > k; k++)
        {
          // Null cells go out as empty strings, so the reader cannot tell the two apart.
          aDOS.writeUTF( (null == row[k]) ? "" : row[k]);
        }
        
        aDOS.writeInt(0);         // blobcount: keine Blobs im Request
      }
    }     // write

    // -----------------------------------------------------------------------     
    
    public final void readFrom(DataInputStream aDSI, boolean aFlag) throws IOException
    {
      // Reads the layout writeTo produces, but led by a status instead of a type, and with real
      // blobs, each an int length followed by its bytes.
      status = aDSI.readInt();
      int count = aDSI.readInt();                    // count of data-blocks in response

      if((0 > count) || (102 < count)) { count = 0; /* Buffer Overflow verhindern */ }
      answerTexts = new String[count][];
      rawData = new byte[count][][];

      for(int i = 0; answerTexts.length > i; i++)
      {
        int tlen = aDSI.readInt();       // stringCol#

        // A cell count outside 0 to 100 gives an empty row and reads no strings; blob counts below
        // keep the same bound.
        String[] row =  ((0 <= tlen) && (100 >= tlen)) ? new String[tlen] : emptyStrings;
        for(int k = 0; row.length > k; k++)
        {
          row[k] = aDSI.readUTF();
        }

        answerTexts[i]  = row;
        
        byte[][] data = null;

        int rblen = aDSI.readInt();
        data =  ((0 <= rblen) && (100 >= rblen)) ? new byte[rblen][] : emptyBytes;

        for(int k = 0; data.length > k; k++)
        {
          byte[] db = null;

          int dlen = aDSI.readInt();
          // Blobs are limited to 128 KiB; the blob is read whole, however the stream splits it.
          db =  ((0 <= dlen) && (131072 >= dlen)) ? new byte[dlen] : emptyByte;
          aDSI.readFully(db);
          data[k] = db;
        }
        rawData[i] = (data);

        // map the error text of a failed request onto status codes
        if((-2 == status)
              && (0 < answerTexts[0].length) && (null != answerTexts[0][0]))
        {
           // Runs inside the row loop; once a text matches, status is no longer -2 and later rows
           // skip the check.
           if(Resources.strings.getIdentifier(10000).equals(answerTexts[0][0])) {status = -1000; }
           if(Resources.strings.getIdentifier(10001).equals(answerTexts[0][0])) {status = -1001; }
           if(Resources.strings.getIdentifier(10002).equals(answerTexts[0][0])) {status = -1002; }
           if(Resources.strings.getIdentifier(10003).equals(answerTexts[0][0])) {status = -1003; }
           if(Resources.strings.getIdentifier(10004).equals(answerTexts[0][0])) {status = -1004; }
           if(Resources.strings.getIdentifier(10021).equals(answerTexts[0][0])) {status = -2000; }
        }
      }
    }

    // -----------------------------------------------------------------------   
    
    public final Vector getRows(byte aCab, int aStartIdx, int aLen)
    {
      String[][] iTxt = null;

      if(0 == aCab) { iTxt = this.texts; }              // hole Anfragetexte
      else          { iTxt = this.answerTexts; }        // hole Antworttexte

      Vector result = new Vector(iTxt.length,3);

      // aLen 0 means up to the last row; otherwise rows aStartIdx to aStartIdx+aLen-1 must exist.
      // Example: 6 rows, start 2, aLen 0 returns rows 2 to 5.
      int maxIdx = (0 == aLen) ? iTxt.length :
              (aStartIdx+aLen);                // idx flag for stop


      for(int i = aStartIdx; maxIdx > i; i++)
      {
        // The Vector holds the row arrays themselves, so cell edits through it reach this request.
        result.addElement(iTxt[i]);
      }

      return (result);
    }
    
    // -----------------------------------------------------------------------      
    
    public final void setRows(byte aCab, Vector aVector, int aStartIdx, int aLen)
    {
      // Example: start 2, three rows, aLen 0 gives a new 5-row array with rows 0 and 1 null and
      // rows 2 to 4 from the vector.
      int count = (0 == aLen || aVector.size() < aLen)
                 ? aVector.size() : aLen;

      count += aStartIdx;
      String[][] iTxt = new String[count][];
      Enumeration filler = aVector.elements();

      for(int i = aStartIdx; count > i; i++)
      {
        iTxt[i] = (String[])filler.nextElement();
      }

      // The new array replaces that whole side; blobs are not touched.
      if(0 == aCab)
      {
        texts = iTxt;
      }              // set request-texts
      else
      {
        answerTexts = iTxt;
      }        // set response-texts
    } 
    
    // -----------------------------------------------------------------------   
    
    public final String getText(int aIdx) { return(texts[1][aIdx]); }

    // --------------------------------------------------------------------

    public final int getBlockCount()
    {
      // Example: a response of 5 rows holds 3 answer blocks.
      int total = (answerTexts.length > 2) ?  answerTexts.length -2 : 0;         // Response-Datenblock-Count
      return(total);
    }


    // --------------------------------------------------------------------

    public final String getAnswerText(int aIdx)
    {
      // Rows 0 and 1 must both exist: an answer of its header row alone has no info texts.
      if( (2 <= rawData.length)  && (answerTexts[1].length > aIdx))
      {
        // readFrom gives rawData and answerTexts the same row count, so the rawData test covers
        // row 1 of answerTexts.
        return(answerTexts[1][aIdx]);
      }
      else { return(null); }
    }

    // --------------------------------------------------------------------

    public final Image getImage(int aIdx)
    {
      byte[] data = null;
      // Takes blob aIdx of response row 1; a missing row or blob, or data Image.createImage cannot
      // decode, gives null.
      if( (2 <= rawData.length)  && (rawData[1].length > aIdx))
      {
        data = rawData[1][aIdx];
      }
      if((null == data))
      {
        return(null);
      }

      Image result = null;
      try{ result = Image.createImage(new ByteArrayInputStream(data)); }
      catch(Exception e) { /* returns null */ }
      return(result);
    }    

    // --------------------------------------------------------------------

    public final String getAnswerCell(int aCellIdx, int aBlockIdx)  // data-Index-Value
    {
      // Block indexes count from row 2, the first answer block; a cell or block past the end gives
      // null.
      int fullIdx = aBlockIdx+2;
      if((answerTexts.length > fullIdx) && (answerTexts[fullIdx].length > aCellIdx))
      {
        return(answerTexts[fullIdx][aCellIdx]);
      }
      else return(null);
    }   

    // -----------------------------------------------------------------------   


    public final Image getAnswerImage(int aCellIdx, int aBlockIdx)  // data-Index-Value
    {
      int fullIdx = aBlockIdx+2;
      Image result = null;
      try
      {
        // Any failure, a missing row or blob included, is caught and gives null; an empty blob
        // gives null without decoding.
        if(rawData[fullIdx][aCellIdx].length > 0)
        {
          ByteArrayInputStream iBIS  = null;
          result = Image.createImage(iBIS = new ByteArrayInputStream(rawData[fullIdx][aCellIdx]));
          iBIS.close();
        }
      }
      catch(Exception e) { /* returns null */ }
      return(result);
    }    

    // -----------------------------------------------------------------------  
    
    public final int getResultTotal()
    {
      // Response header cell 4 must hold a decimal integer, else Integer.parseInt throws
      // NumberFormatException.
      return(Integer.parseInt(answerTexts[0][4]));
    }

    // -----------------------------------------------------------------------     
    
    public final String passThrough(String aString)
    {
      return(aString);
    }

    // -----------------------------------------------------------------------    
    
    public final String echo(String aString)
    {
      return(aString);
    }    
    
     // -----------------------------------------------------------------------     
   
    
    public static final String[] newTexts(int aType, String aInitStr, int aOversize)
    {
      // Example: newTexts(8, "", 0) gives 13 empty strings; aOversize adds cells past the type's
      // block size.
      String[] result = new String[aOversize + blockSizes[aType]];
      for(int i = 0; i < result.length; i++) { result[i] = aInitStr; }
      return(result);
    }  
}
