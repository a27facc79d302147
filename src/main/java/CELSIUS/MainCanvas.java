/*
 * Drives the application's full-screen GameCanvas; run loops on its own thread, rendering and
 * flushing a frame and then waiting out the rest of m_FrameSpeed. render shows a progress bar
 * until initScreen has set m_Status to 7. It then plays a timed logo animation (phase 0), holds it
 * (phase 1) and finally hands every frame to Resources (phase 2 and up). mapKeyCode turns key
 * events into GAME_KEYCODE_TABLE values that feed a held-key mask and two 16-slot queues. Static
 * helpers read and write RMS records by zero-based index and block on HTTP work through
 * m_Instance, so initScreen must run before them.
 */
package CELSIUS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class MainCanvas extends GameCanvas implements Runnable {

    // Logo image variables
    private    Image            m_SplashScreen;

    // Last frame display time
    private    long             m_FrameTime;

    // Last frame first execution time
    private    long             m_FrameStart;

    // While the initialization screen is shown, m_FrameSpeed is switched to 0
    // and its previous value is kept in m_SavedFrameSpeed
    private    long                m_SavedFrameSpeed = 0L;

    /**
     * Progress-bar steps shown so far; hideNotify and showNotify reset it to 0, and each
     * progress-bar frame adds one.
     */
    private     int                m_InitializationProgressBar_Steps = 0;

    /**
     * Total steps the bar is scaled to; a value of 0 still draws, because drawProgressBar
     * substitutes 1.
     */
    private     int                m_InitializationProgressBar_NbSteps = 0;

    /**
     * Incremented by each hideNotify; render compares its value before and after a frame to see
     * whether a pause arrived during it.
     */
    private     int                m_PauseCount = 0;
    /**
     * Target frame length in ms for run; 0 means no wait, which render uses while the progress bar
     * is up.
     */
    public    long                m_FrameSpeed =  FRAME_DURATION_MILLIS;

    // Indicates that the application is currently paused (suspended)
        public     boolean                m_Paused = false;

        /**
         * Incremented by every render; hideNotify and showNotify set it to -1 so the next frame
         * counts as 0.
         */
        public     int                    m_FrameCount = 0;

    // Graphics for flushing
    public    Graphics                m_Display = null;

    /**
     * While true, run skips rendering and sleeps 100 ms per turn.
     */
    private     boolean       m_Suspended = false;
    /**
     * Bit flags; render treats only the value 7 (1|2|4), which initScreen sets, as ready and shows
     * the progress bar for any other value.
     */
    private     int           m_Status = 0;

    /**
     * Startup phase: 0 plays the logo animation, 1 holds the finished splash, and 2 or more hands
     * frames to Resources.
     */
    public     int                    m_phase =0;
    /**
     * Reset at the end of every phase-0 frame, so phase 0 reads it as a per-frame delta and phase
     * 1 as the start of its hold.
     */
    public     long                m_phase_start = 0;
    /**
     * Phase-0 time accumulated since the last animation step; a step happens once it reaches 150
     * ms.
     */
    public     long                m_phase_elapsed = 0;
    /**
     * Animation slot reached, from 0 to 11; reaching 11 starts the avatar drop.
     */
    public     int                m_logo_scrolling = 0;
    /**
     * Splash images are loaded on the first phase-0 frame and all set to null when phase 2 begins,
     * so they can be collected.
     */
    public    static Image        m_SmallLogo = null;
    public static Image m_BigLogo = null;
    public static Image m_AvatarImage = null;
    public static Image m_LogoSmiley = null;
    public static Image m_TextImage = null;
    public static Image m_LoupeImage = null;
    public static Image m_BackgChariotImage = null;
    /**
     * Vertical position of the dropping avatar; it keeps growing after the avatar is held in
     * place, so it also times the later splash steps.
     */
    public    static int            m_image_drop_yposition = 0;
    /**
     * Once set, slot 5 of the logo row stops drawing its letter slice.
     */
    public static boolean        m_image_avatar_in_place = false;

    /**
     * The digit, star and pound codes equal the MIDP Canvas KEY_NUM0 to KEY_NUM9, KEY_STAR and
     * KEY_POUND values.
     */
    public static final int GAME_KEY_NUM0 = 48;
    public static final int GAME_KEY_NUM1 = 49;
    public static final int GAME_KEY_NUM2 = 50;
    public static final int GAME_KEY_NUM3 = 51;
    public static final int GAME_KEY_NUM4 = 52;
    public static final int GAME_KEY_NUM5 = 53;
    public static final int GAME_KEY_NUM6 = 54;
    public static final int GAME_KEY_NUM7 = 55;
    public static final int GAME_KEY_NUM8 = 56;
    public static final int GAME_KEY_NUM9 = 57;
    public static final int GAME_KEY_STAR = 42;
    public static final int GAME_KEY_POUND = 35;
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT  = -7;

    /**
     * Codes above any device key; mapKeyCode sends them to indexes 32 and 33.
     */
    public static final int GAME_KEYCODE_SHOP = 32768;
    public static final int GAME_KEYCODE_EXIT = 32769;

    /**
     * Fallback index for unrecognised keys, the last slot of the 35-entry GAME_KEYCODE_TABLE.
     */
    public static final int GAME_KEYCODE_NONE = 34;

    /**
     * Indexed by mapKeyCode's result; the entry found is the value OR-ed into the key state and
     * the event queues.
     */
    public    static final int []        GAME_KEYCODE_TABLE = {
                                                32, 5, 4, 6, 1, 16, 2, 9, 8, 10, 16, 128, 16, 128, 128, 16, 128, 80, 4, 8, 1, 2,
                                                16, 4, 8, 1, 2, 80, 16, 16, 16, 16, 16, 128, 256
                                            };

    static {
        // Alternate key mapping, not used
        int[] alternateKeyTable = {256, 256, 256, 256, 256, 256, 256, 256, 256, 256, 16, 128, 2048, 256, 2, 16, 128, 16, 4, 8, 1, 2,
                16, 4, 8, 1, 2, 16, 256, 256, 256, 256, 16, 128, 256};
    }

    private final static int FRAME_DURATION_MILLIS    = 60;

    /**
     * Number of consecutive presses of the same raw key code, restarting at 1 when a different key
     * arrives.
     */
    private        int           m_LastKeyCount;
    /**
     * Raw code of the last key pressed; render treats any nonzero value as a request to leave the
     * splash.
     */
    private        int           m_LastKeyPressed;
    /**
     * One write index shared by both event queues, wrapping within 16 slots.
     */
    private        int           m_KeyPressQueueIndex;
    private        int          []  m_KeyPressQueueEvents;
    private        int          []  m_KeyReleaseQueueEvents;
    /**
     * Mask of the values of keys currently held: presses OR their value in and releases clear it.
     */
    private  int                 m_KeyState;
    public  int            []  m_GameKeyMapping;

    /**
     * Current HTTP worker and its thread; startConnection replaces them, and clearConnection and
     * fetchHttpResponse drop them.
     */
    public  HttpTask          m_Worker;
    public  Thread            m_WorkerThread;
    /**
     * Runner that httpRequest starts and getRequestStatus polls.
     */
    public  TaskRunner        m_EventWorker      = new TaskRunner(0);

    private CELSIUS_2 m_Midlet;
    /**
     * Set by initScreen; the static network helpers reach the canvas through it.
     */
    public static MainCanvas m_Instance = null;

    /**
     * Blocks the calling thread. It starts a connection with no extra headers and polls the status
     * every 10 ms until it rises above 1, then returns the response bytes. The worker references
     * are dropped both on success and on any exception, so the next call starts fresh; an
     * exception yields null.
     */
    public    static final byte [] fetchHttpResponse(String host, String port, String path, byte [] param) throws Exception {
        new StringBuffer().append("host=").append(host).append(",port=").append(port).append(",path=").append(path).append(",param=").append(param).append("<").append(param==null ? -1 : param.length).append(">").toString();

        try {
            new StringBuffer().append("CALL::FLaunchConnection(h=").append(host).append(",p=").append(port).append(",P=").append(path).append("H=").append((Object) null).append("a=").append(param).append(")").toString();
            m_Instance.startConnection(host, port, path, null, param);

            int tmpStatus = 0;
            while((tmpStatus = m_Instance.getConnectionStatus()) <= 1) {
                java.lang.Thread.sleep(10);
            }

            new StringBuffer().append("status = ").append(tmpStatus).toString();

            byte [] response=null;

            response = m_Instance.getResponseBytes();
            new StringBuffer().append("CALL::FGetHTTPResponseAsByte()=").append(response).append("<").append(response==null ? -1 : response.length).append(">").toString();

            // We have the response, let's destroy useless objects as soon as possible to
            // optimize memory usage...
            m_Instance.m_Worker.responseBuffer = null;
            m_Instance.m_Worker = null;
            m_Instance.m_WorkerThread = null;
            System.gc();

            new StringBuffer().append("").append(response).append("<").append(response==null ? -1 : response.length).append(">").toString();
            return response;
        }
        catch(Exception ex) {
            // Release the connection objects to free memory
            m_Instance.m_Worker.responseBuffer = null;
            m_Instance.m_Worker = null;
            m_Instance.m_WorkerThread = null;
            System.gc();

            new StringBuffer().append("").append((Object) null).toString();

            return null;
        }

    }
    public static final byte [] readRecord(String storeName, int index)
    {
        // The index is zero-based; readRecordData shifts it to an RMS record id.
        return readRecordData(storeName, index);
    }
    public static final int writeRecord(String storeName, int index, int writeSize, byte [] bytes)
    {
        // -1 appends a record. With ids 1 to 3 issued, lastRecordIndex gives 3, which
        // writeRecordData shifts to id 4 and creates by padding; an empty new store gives 0 and so
        // id 1.
        if (index == -1)
        {
            index = lastRecordIndex(storeName);
        }
        return writeRecordData(storeName, index, writeSize, bytes);
    }
    /**
     * Returns the highest record id issued so far, or -1 if the store cannot be opened. The store
     * is created if absent and closed again.
     */
    public static final int lastRecordIndex(String storeName) {
        int recordIndex = -1;

        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            recordIndex = recordStore.getNextRecordID() - 1;
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }

        return recordIndex;
    }
    public static final int clearRecordStore(String storeName, boolean doClose)
    {
        // Deletes the store and returns 0. When doClose is false it instead recreates the store
        // empty and returns its available space. Any failure returns -1.
        int recordStoreSize = 0;

        try
        {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);

            if (null != recordStore)
            {
                try
                {
                    // closeRecordStore is repeated until it throws, because a store must be closed
                    // as many times as it was opened before deleteRecordStore succeeds.
                    while (true)
                    {
                        recordStore.closeRecordStore();
                    }
                }
                catch (RecordStoreException ex) {}
            }

            RecordStore.deleteRecordStore(storeName);

            if (!doClose)
            {
                recordStore = RecordStore.openRecordStore(storeName, true);

                recordStoreSize = recordStore.getSizeAvailable();

                recordStore.closeRecordStore();
            }
            return recordStoreSize;
        }
        catch (Exception ex) {}
        return -1;
    }
    public static final void openUrl(String url) throws Exception {
        Resources.midlet.platformRequest(url);
    }
    public  static final boolean sendRequest(String url, String action) {
        // Blocks until the request leaves the pending status 1, sleeping 10 ms between polls. Any
        // other status ends the loop, and only 3 gives true.
        int requestStatus = 1;
        boolean isEventSucceeded = false;

        m_Instance.httpRequest(url, null, action);

        // Poll while the request is pending (1): 8 means aborted, 3 means completed
        while (requestStatus == 1) {
            requestStatus = m_Instance.getRequestStatus();
            if (requestStatus == 8) {
                isEventSucceeded = false;
            } else if (requestStatus == 3) {
                isEventSucceeded = true;
            }
            try {
                java.lang.Thread.sleep(10);
            } catch (Exception ex) {
            }
        }
        return isEventSucceeded;
    }

        // Draw the InitializationProgressBar with the right dimensions and colors.
    public final void drawProgressBar(int posX, int posY, int width, int height,
                                      int cur_step, int n_steps,
                                      int clr_frame,
                                      int clr_bar,

                                        Graphics g)
    {
            // The bar grows inside a 2 px inset on each side, so its full length is the width
            // minus 4.
            int tmpAvailableLengthForSteps = width - 4;

        // draw a colored rectangular frame
        g.setColor(0xFFFFFF);
        g.fillRect(posX, posY,width, height);
        g.setColor(clr_frame);
        g.drawRect(posX, posY,width - 1 , height - 1);

            int cur_pos; // Current position in the progressbar

            int maxSteps = n_steps;

            if(maxSteps == 0)
            {
                maxSteps = 1; // since we will have a division by maxSteps later on..
            }

        // Example: width 176 and step 3 of 10 give 172 * 3 / 10 = 51 px of bar.
        cur_pos = ((tmpAvailableLengthForSteps * cur_step)/maxSteps) ;

            // draw the progress line
        g.setColor(clr_bar);
        g.fillRect(posX + 2, posY + 2, cur_pos, height - 4);
        }
    /**
     * Writes into the record at the zero-based index, padding the store with empty records first.
     * Returns writeSize on success, or -1 if space is short or RMS fails. The store is closed
     * on every path.
     */
    public final static int writeRecordData(
            String storeName
            , int index
            , int writeSize
            , byte [] bytes
        )
        {
            RecordStore recordStore = null;
            int writeSizeFinal = writeSize;

            // RMS record ids start at 1, so shift the zero-based index
            index += 1;
            try
            {
                recordStore = RecordStore.openRecordStore(storeName, true);

                int actualNumRec = recordStore.getNumRecords();

                //If requested index is beyond the last record, I add consecutive empty records up to
                //the requested index value ( due to RMS constraints ! )

                while (actualNumRec < index)
                {
                    // Padding example: a store holding 2 records asked for index 4 (id 5) gets
                    // three empty records, ids 3 to 5, before the write.
                    recordStore.addRecord(null,0,0);
                    actualNumRec++;
                }
                //Get size
                int freeSpace = recordStore.getSizeAvailable();
                int recordSize = recordStore.getRecordSize(index);
                // The old record's bytes count as free: 100 free bytes plus a 20-byte record allow
                // a write of up to 120 bytes.
                if((freeSpace + recordSize) < writeSizeFinal)
                {
                    //Not enough space
                    recordStore.closeRecordStore();
                    return -1;
                }
                //Write record, if record already exists, it erases all and writes onto it
                recordStore.setRecord(index, bytes, 0, writeSizeFinal);
                if(recordStore != null)
                {
                    recordStore.closeRecordStore();
                }
            }
            catch(RecordStoreException rse)
            {
                writeSizeFinal = -1;
                try { recordStore.closeRecordStore(); } catch(Exception e) { }
            }
            return writeSizeFinal;
        }

    /**
     * Returns the record at the zero-based index, or null if the store is missing, the index is
     * too high, or RMS fails. The store is closed on every path.
     */
    public final static byte[] readRecordData(
            String storeName
            , int index
        )
        {
            RecordStore recordStore = null;
            byte [] recordData = null;

            // RMS record ids start at 1, so shift the zero-based index
            index += 1;

            try
            {
                // Opened without creating, so a missing store throws and yields null instead of
                // leaving an empty store behind.
                recordStore = RecordStore.openRecordStore(storeName, false);
                int actualNumRec = recordStore.getNumRecords();

                // Example: with 3 records, index 3 becomes id 4, which is above the count, so null
                // is returned.
                if(actualNumRec < index)
                {
                    // requested record does not exist
                    recordStore.closeRecordStore();
                    return null;
                }

                //Get record
                recordData = recordStore.getRecord(index);
                if(recordStore != null)
                {
                    recordStore.closeRecordStore();
                }
            }
            catch(RecordStoreException rse)
            {
                recordData = null;
                try { recordStore.closeRecordStore(); } catch(Exception e) { }
            }
            return recordData;
        }

    /**
     * Turns a raw key code into an index into m_GameKeyMapping. Digits give 0 to 9, star 10, pound
     * 11, the shop and exit codes 32 and 33, and seven fixed negative codes values from 14 to 21.
     * Other keys go through getGameAction and give 23 to 31, and anything left gets 34. Every
     * result stays inside the 35-entry table.
     */
    public final int mapKeyCode(int keyCode) {
        if(keyCode == GAME_KEY_NUM0)
            return 0;
        if(keyCode == GAME_KEY_NUM1)
            return 1;
        if(keyCode == GAME_KEY_NUM2)
            return 2;
        if(keyCode == GAME_KEY_NUM3)
            return 3;
        if(keyCode == GAME_KEY_NUM4)
            return 4;
        if(keyCode == GAME_KEY_NUM5)
            return 5;
        if(keyCode == GAME_KEY_NUM6)
            return 6;
        if(keyCode == GAME_KEY_NUM7)
            return 7;
        if(keyCode == GAME_KEY_NUM8)
            return 8;
        if(keyCode == GAME_KEY_NUM9)
            return 9;
        if(keyCode == GAME_KEY_STAR)
            return 10;
        if(keyCode == GAME_KEY_POUND)
            return 11;
        if(keyCode == GAME_KEYCODE_SHOP) {
            return 32;
        } else if(keyCode == GAME_KEYCODE_EXIT) {
            return 33;
        } else if(keyCode == -3) {
            return 20;
        } else if(keyCode == -4) {
            return 21;
        } else if(keyCode == -1) {
            return 18;
        } else if(keyCode == -2) {
            return 19;
        } else if(keyCode == KEY_SOFT_LEFT) {
            return 15;
        } else if(keyCode == KEY_SOFT_RIGHT) {
            return 16;
        } else if(keyCode == -8) {
            return 14;
        } else {
            int dir = getGameAction(keyCode);
            if(dir == Canvas.UP)
                return 23;
            else if(dir == Canvas.DOWN)
                return 24;
            else if(dir == Canvas.LEFT)
                return 25;
            else if(dir == Canvas.RIGHT)
                return 26;
            else if(dir == Canvas.FIRE)
                return 27;
            else if(dir == Canvas.GAME_A)
                return 28;
            else if(dir == Canvas.GAME_B)
                return 29;
            else if(dir == Canvas.GAME_C)
                return 30;
            else if(dir == Canvas.GAME_D)
                return 31;
        }

        return GAME_KEYCODE_NONE;
    }

    public final void keyReleased(int keyCode) {
        // Releases the table value rather than the raw code, so the press and release of one key
        // set and clear the same bits.
        pushKeyRelease(m_GameKeyMapping[mapKeyCode(keyCode)]);
    }

    public final void keyPressed(int keyCode) {
        if(m_LastKeyPressed == keyCode)
            m_LastKeyCount++;
        else
            m_LastKeyCount = 1;
        m_LastKeyPressed = keyCode;
        // The raw code is kept for render's splash skip, and the mapped value is queued.
        pushKeyPress(m_GameKeyMapping[mapKeyCode(keyCode)]);
    }

    public final void pushKeyPress(int keyCode) {
        m_KeyState |= keyCode;
        // A press landing on a slot that was not cleared is OR-ed with what is there; the index
        // then wraps, so 15 goes to 0.
        m_KeyPressQueueEvents[m_KeyPressQueueIndex++] |= keyCode;
        m_KeyPressQueueIndex &= 0xf;
    }

    public final void pushKeyRelease(int keyCode) {
        // -1 - keyCode equals ~keyCode, so only the released value's bits are cleared: state 6
        // with release 2 leaves 4.
        m_KeyState &= -1 - keyCode;
        // Uses the same index as pushKeyPress, so a release takes the next slot in the shared
        // sequence.
        m_KeyReleaseQueueEvents[m_KeyPressQueueIndex++] |= keyCode;
        m_KeyPressQueueIndex &= 0xf;
    }

    public final void resetKeys() {
        // m_FrameCount doubles as the loop counter and is left at 16; render sets it back to 0
        // after calling this.
        for(m_FrameCount = 0; m_FrameCount < 16; m_FrameCount++) {
            m_KeyPressQueueEvents[m_FrameCount] = m_KeyReleaseQueueEvents[m_FrameCount] = 0;
        }

        m_LastKeyCount = 0;
        m_LastKeyPressed = 0;
        m_KeyState = 0;
        m_KeyPressQueueIndex = 0;
    }

    /**
     * This method clears the last worker thread. It frees the
     * <code>HttpTask</code> object and its <code>Thread</code> resources.
     *
     */
    public final void clearConnection() {
        // Only the references are dropped; the worker thread is not interrupted or joined.
        if (m_Worker != null) {
            m_Worker.responseBuffer = null;
            m_Worker = null;
        }
        if (m_WorkerThread != null) {
            m_WorkerThread = null;
        }
        System.gc();
    }

    /**
     * This method initializes a new worker thread to start an HTTP
     * connection with the specified arguments.
     *
     * @param host           the host server
     * @param port           the port of the host server
     * @param path           the requested path
     * @param httpHeaders    the HTTP header fields
     * @param content        the body of the HTTP message
     */
    public final void startConnection(
            String host,
            String port,
            String path,
            String[] httpHeaders,
            byte[] content) {

        // Clearing first releases any previous worker before a new one is made. The URL joins
        // host, colon, port, slash and path as given, so H, P and Q give H:P/Q.
        clearConnection();
        String URL = new StringBuffer().append(host).append(":").append(port).append("/").append(path).toString();
        m_Worker = new HttpTask(httpHeaders, URL, content);
        m_WorkerThread = new Thread(m_Worker);
        m_WorkerThread.start();
    }

    /**
     * This method checks the HTTP connection status.
     *
     * @return               the integer value referencing the
     *                       HTTP connection status, -1 when there
     *                       is no connection.
     */
    public final int getConnectionStatus() {
        if (m_Worker == null) {
            return -1;
        }
        return m_Worker.status;
    }

    /**
     * This method gets the HTTP response received after
     * a call to the <code>startConnection</code> method.
     *
     * @return              the HTTP response, or null if there is none.
     */

    public final byte[] getResponseBytes() {
        if (m_Worker == null) {
            return null;
        }

        if (m_Worker.responseBuffer != null) {
            return m_Worker.responseBuffer.toByteArray();
        }
        return null;
    }
    public final void httpRequest(String callUrl, String callerId, String action) {
        // Delegates to m_EventWorker; getRequestStatus reads its result.
        m_EventWorker.start(callUrl, callerId, action);
    }

    public final int getRequestStatus() {
        return m_EventWorker.getResult();
    }

    public MainCanvas(CELSIUS_2  CanvasMIDlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased instead of
        // suppressing them.
        super(false);
        m_Midlet = CanvasMIDlet;
    }

    /**
     * Game loop: it renders and flushes, then waits the rest of m_FrameSpeed (60 ms by default).
     * The loop ends when m_Midlet.state becomes 0, and the MIDlet is then destroyed. A frame speed
     * of 0 means no wait.
     */
    public final void run() {
        // The Graphics is taken once; with GameCanvas it draws into the off-screen buffer that
        // flushGraphics then shows.
        Graphics graphics = getGraphics();
        // RUNNING
        while( m_Midlet.state != 0 )
                {
            if (m_Suspended)
            {
                try
                {
                Thread.currentThread().yield();
                    Thread.currentThread().sleep(100);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                continue;
            }
                // When the canvas is not shown, nothing is drawn and no wait is taken; the loop
                // only yields.
                if (isShown())
                {
                    // Get time at the beginning of the frame
                    m_FrameStart = System.currentTimeMillis();

                    // Painting frame
                    render(graphics);

                    // push
                    flushGraphics();


                    // Frame duration
                    m_FrameTime = System.currentTimeMillis() - m_FrameStart;

                if (m_FrameTime < m_FrameSpeed)
                {
                    // Sleep until the beginning of the next frame
                    try
                    {
                        // Example: a 25 ms frame with the 60 ms default waits 35 ms. Waiting on
                        // this object's monitor lets a notify on the canvas end the wait early.
                        long timeLeft = m_FrameSpeed - m_FrameTime;
                        synchronized(this)
                            {
                                this.wait(timeLeft);
                            }
                        // Frame time is measured again so that it includes the wait.
                        m_FrameTime = System.currentTimeMillis() - m_FrameStart;
                    }
                    catch (Exception e)
                    {
                    }
                }
                }

                Thread.currentThread().yield();

        }
        // Reached once m_Midlet.state becomes 0: the MIDlet is destroyed and then reports itself
        // destroyed.
        m_Midlet.destroyApp(false);
        m_Midlet.notifyDestroyed();
    }

    public final void hideNotify()
    {
        // Marks the pause for render. m_Paused makes the next frame clear the screen and keys. The
        // count change keeps m_Paused set if the pause arrives while a frame is in progress.
        m_InitializationProgressBar_Steps = 0;
        m_Paused = true;
        m_FrameCount = -1;
        m_PauseCount++;
        System.currentTimeMillis();
    }

    public final void showNotify()
    {
        // A frame count of -1 makes the next render's increment land on 0.
        m_InitializationProgressBar_Steps = 0;
        m_FrameCount = -1;
    }

    public final void initScreen()
    {
        // Activate various internal booleans of the canvas...
        m_Status |= 2;
        m_Status |= 4;
        m_Status |= 1;
        m_Status |= 1;

        // The key queues are allocated here, so key events must not arrive before this call.
        m_GameKeyMapping = GAME_KEYCODE_TABLE;

        m_KeyPressQueueEvents = new int [16];
        m_KeyReleaseQueueEvents = new int[16];
        resetKeys();

        m_Instance = this;
        this.setFullScreenMode(true);
        System.gc();


        Resources.disp = m_Midlet.display;
        Resources.midlet = m_Midlet ;

        // The stored screen size is at least 176 by 220: a larger canvas side replaces the value,
        // and a smaller one leaves it.
        Resources.screenWidth = 176;
        Resources.screenHeight = 220 ;

        if (getWidth() > Resources.screenWidth)
        {
            Resources.screenWidth = getWidth() ;
        }

        if (getHeight() > Resources.screenHeight)
        {
            Resources.screenHeight = getHeight() ;
        }


        // Resources.initialize runs only after its display, midlet and screen sizes are filled in.
        Resources.initialize() ;

        m_phase_start = System.currentTimeMillis();

    }

    public final void render(Graphics g)
    {
        // Each frame either draws the startup progress bar while m_Status is not 7, or runs the
        // splash phases and then the application frames.
        m_FrameCount++;

        // Set working graphics object

        m_Display = g;

        // The clip is fixed at 176 by 220 here, whatever the canvas size.
        m_Display.setClip(0,0, 176, 220);


        // Startup screen management

        if (m_Status != (1 | 2 | 4))
        {
            // DURING the progressbar

            if( m_FrameCount == 0 )
            {
                // At first frame, no splash logo is shown
                m_SplashScreen = null;
            }

            // Fill/Clear the display with the background colour
            if( m_Paused == false )
            {
                m_Display.setColor(0xFFFFFF);
            }
            else
            {
                m_Display.setColor(0xFFFFFF);
            }

            m_Display.setClip(0,0, 176, 220);

            m_Display.fillRect(0,0, 176, 220);


                // The frame speed is saved and set to 0 so progress frames follow one another
                // without waiting; the check stops a 0 from replacing the saved value.
                if( m_FrameSpeed != 0 )
                {
                    m_SavedFrameSpeed = m_FrameSpeed;
                }
                m_FrameSpeed = 0;


            if (m_Status == (1 | 2 | 4))
            {
                m_InitializationProgressBar_Steps = m_InitializationProgressBar_NbSteps - 1;
                    m_FrameCount = -1;
                m_FrameSpeed = m_SavedFrameSpeed;
                }

            m_InitializationProgressBar_Steps++;
            if (m_Paused == false)
            {
                if (m_SplashScreen != null)
                {
                    int ysize = m_SplashScreen.getHeight();
                    // The splash is centered: a 40 px high image at the 176 by 220 size is drawn
                    // at x 88, y 90.
                    int xpos = 176/2;
                    int ypos = 220/2 - ysize/2;

                    m_Display.drawImage(m_SplashScreen,
                                    xpos,
                                    ypos,
                                    Graphics.HCENTER | Graphics.TOP);

                }
                else
                {
                    // The bar runs 20 px high along the bottom of the 220 px area, with a black
                    // frame and a black fill.
                    drawProgressBar(0, 200, 176 , 20,
                                    m_InitializationProgressBar_Steps, m_InitializationProgressBar_NbSteps,
                                        0x000000,
                                        0x000000,

                                        m_Display
                                      );
                }
            }
            else
            {
                drawProgressBar(0, 200, 176 , 20,
                                m_InitializationProgressBar_Steps, m_InitializationProgressBar_NbSteps,
                                0x000000,
                                0x000000,
                                m_Display
                                      );
            }
        }
        else
        {
            // Remembered so that a hideNotify during this frame can be detected at the end.
            int pauseCountAtStart = m_PauseCount;

            // After a pause, the screen and the key state are cleared before drawing.
            if (m_Paused)
            {
                resetKeys();
                m_Display.setColor(0xFFFFFF);
                m_Display.fillRect(0, 0,176 , 220 );
                m_FrameCount = 0;
            }
            try
            {
                // Any key during phases 0 and 1 ends the splash.
                if (m_LastKeyPressed != 0 && m_phase < 2)
                {

                int indexkeycode = mapKeyCode(m_LastKeyPressed);


                    // If the raw code maps through KeyMap.keyTable to the configured exit key, the
                    // application is destroyed instead.
                    if(KeyMap.keyTable[indexkeycode] == KeyMap.getInstance().exitKey )  {
                        //exit
                        ((CELSIUS_2) Resources.midlet).destroyApp(true);
                        Resources.midlet.notifyDestroyed() ;
                    }
                    else
                    {

                        // Other keys jump straight to phase 2 and release the splash images for
                        // collection.
                        m_phase = 2;

                        m_SmallLogo = null;
                        m_BigLogo = null;
                        m_AvatarImage = null;
                        m_LogoSmiley = null;
                        m_TextImage = null;
                        m_LoupeImage = null;
                        m_BackgChariotImage = null;

                        System.gc();

                    }

                }
                long phaseTimeElapsed = 0;
                // Time since the previous phase-0 frame, because m_phase_start is reset at the end
                // of each one.
                phaseTimeElapsed = (System.currentTimeMillis() - m_phase_start);

                if (m_phase == 0 && phaseTimeElapsed > 0)
                {

                    // Images are loaded on the first phase-0 frame. The background is loaded
                    // separately, and a failure there leaves it null, which the drawing below
                    // skips.
                    if (m_SmallLogo == null)
                    {
                        m_SmallLogo = Image.createImage("/"+"pagesjaunes_small.png");
                        m_BigLogo = Image.createImage("/"+"pagesjaunes_big.png");
                        m_AvatarImage = Image.createImage("/"+"jblanc.png");
                        m_LogoSmiley = Image.createImage("/"+"sourire.png");
                        m_TextImage = Image.createImage("/"+"splash_text.png");
                        m_LoupeImage = Image.createImage("/"+"splash_loupe.png");
                    }

                    if (m_BackgChariotImage == null)
                    {
                        try {
                            m_BackgChariotImage = Image.createImage("/"+"page_bg.png");
                        }

                        catch (Exception e) {
                        }
                    }

                    m_phase_elapsed += phaseTimeElapsed;

                    // Drawing starts once 150 ms have built up. Before slot 11, each drawn frame
                    // advances the slot and restarts the count; at slot 11 every frame draws.
                    if ( m_phase_elapsed >= 150)        {

                        m_Display.setClip(0, 0, getWidth() , getHeight() );

                        if( m_BackgChariotImage != null)
                        {
                            // The background is tiled left to right across the screen width.
                            for (int i=0; i < Resources.screenWidth; i+=m_BackgChariotImage.getWidth())
                            {
                                m_Display.drawImage(m_BackgChariotImage, i, 0, Graphics.LEFT | Graphics.TOP);
                            }
                        }

                        m_Display.drawImage(m_LoupeImage, getWidth() , getHeight() , Graphics.BOTTOM | Graphics.RIGHT);

                        m_Display.setFont(Resources.font) ;
                        // The caption box is the string width plus 8 wide and the font height plus
                        // 4 high, placed at the bottom-right corner.
                        int width_rect = m_Display.getFont().stringWidth(Resources.strings.get(6)) + 8;
                        m_Display.setColor(0x999999) ;
                        m_Display.fillRect(getWidth() - width_rect, getHeight() - m_Display.getFont().getHeight() - 4 , width_rect, m_Display.getFont().getHeight() + 4 );
                        m_Display.setColor(0xFFFFFF) ;
                        m_Display.drawString(Resources.strings.get(6), getWidth() - 2, getHeight() - 2,  Graphics.BOTTOM | Graphics.RIGHT );


                        int yoffset = 0;

                        int xoffset = 0;

                        // The row is centered on a 150 px span and a 70 px height, so a 176 by 220
                        // canvas starts it at x 13 and y 75.
                        int current_x_offset = (getWidth() - 150) >> 1 ;

                        int start_y_postion = (getHeight() - 70) >> 1;

                        int xalign = 0;

                        int avatarleft = 0 ;

                        // There are eleven slots: slot 5 is a 12 px gap kept for the avatar, and
                        // the others step 15 px. The slot equal to m_logo_scrolling shows the 18
                        // px slice at i*18 of the big logo. Earlier slots show the 14 px slice at
                        // i*14 of the small logo.
                        for (int i =0; i < 11; i++)
                        {

                            if (i == 5)
                            {

                                avatarleft = current_x_offset -4;

                                if(m_image_avatar_in_place == false)
                                {

                                    if( m_logo_scrolling == 5)
                                    {
                                        // Slot 5 takes slice 90 (5*18) of the big logo, or slice
                                        // 70 (5*14) of the small one, until the avatar arrives.
                                        m_Display.drawRegion( m_BigLogo, 90, 0, 18 , m_BigLogo.getHeight(), 0, current_x_offset -3, start_y_postion -6, Graphics.TOP | Graphics.HCENTER);
                                    }

                                    else if (m_logo_scrolling > 5)
                                    {
                                        m_Display.drawRegion(m_SmallLogo, 70, 0, 14, m_SmallLogo.getHeight(), 0, current_x_offset -3, start_y_postion-6, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                                current_x_offset += 12;

                            }
                            else
                            {

                                if ( i == m_logo_scrolling)
                                {
                                    m_Display.drawRegion( m_BigLogo, i*18, 0, 18 , m_BigLogo.getHeight(), 0, current_x_offset, start_y_postion, Graphics.TOP | Graphics.HCENTER);

                                }
                                else if (i < m_logo_scrolling)
                                {
                                    m_Display.drawRegion( m_SmallLogo, i*14, 0, 14 , m_SmallLogo.getHeight(), 0, current_x_offset, start_y_postion, Graphics.TOP | Graphics.HCENTER);
                                }
                                current_x_offset += 15;
                            }
                        }


                        if (m_logo_scrolling == 11)
                        {

                            // Once the falling avatar's bottom passes 17 px above the row while
                            // its top is still on screen, the avatar counts as in place. The small
                            // slot-5 slice is then drawn just below it.
                            if ((m_image_drop_yposition + m_AvatarImage.getHeight() > start_y_postion-17) && m_image_drop_yposition < getHeight() )
                            {

                                m_image_avatar_in_place = true;
                                m_Display.drawRegion( m_SmallLogo, 70, 0, 14, m_SmallLogo.getHeight(), 0, avatarleft+1, m_image_drop_yposition + m_AvatarImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                            }

                            // The avatar falls until its top reaches 17 px above the row and is
                            // then held there.
                            if (m_image_drop_yposition < start_y_postion - 17)
                            {
                                m_Display.drawImage(m_AvatarImage, avatarleft, m_image_drop_yposition, Graphics.TOP | Graphics.HCENTER);
                            }
                            else
                            {
                                m_Display.drawImage(m_AvatarImage, avatarleft, start_y_postion-17, Graphics.TOP | Graphics.HCENTER);
                            }

                            // The drop covers one screen height per 800 ms, so a 220 px screen
                            // with a 60 ms frame moves 220 * 60 / 800 = 16 px.
                            long step_move = getHeight() * phaseTimeElapsed / 800;
                            m_image_drop_yposition += step_move;

                            // The drop value keeps rising after the avatar is held, so the
                            // thresholds 30 and 120 px past the screen act as delays. The smiley
                            // appears first, then the text image and phase 1.
                            if(m_image_drop_yposition > getHeight()+30)
                            {
                                m_Display.drawImage(m_LogoSmiley, avatarleft, start_y_postion+17, Graphics.TOP | Graphics.HCENTER);

                            }

                            if (m_image_drop_yposition > getHeight()+120)        {
                                m_Display.drawImage(m_TextImage, avatarleft, start_y_postion+m_AvatarImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
                                m_phase = 1;
                            }
                        }
                        else
                        {
                            // Below slot 11, each drawn frame moves on one slot and restarts the
                            // 150 ms count.
                            m_phase_elapsed = 0;
                            m_logo_scrolling++;
                        }

                    }

                    // Restarting the clock makes the next frame's elapsed time a per-frame delta.
                    m_phase_start = System.currentTimeMillis();
                }

            }
            catch(Exception e) {
            }

            // Phase 1 holds the splash for 1000 ms after the last phase-0 frame, then frees the
            // images the same way a key press does.
            if ( (m_phase == 1) &&  ( (System.currentTimeMillis() - m_phase_start)) >= 1000)
            {

                m_phase = 2;

                m_SmallLogo = null;
                m_BigLogo = null;
                m_AvatarImage = null;
                m_LogoSmiley = null;
                m_TextImage = null;
                m_LoupeImage = null;
                m_BackgChariotImage = null;


                System.gc();

            }
            if (m_phase >=2)
            {
                // From phase 2 on, each frame restores the full-screen clip and hands drawing to
                // Resources.
                m_Display.setClip(0, 0, Resources.screenWidth, Resources.screenHeight) ;

                Resources.getInstance().resume() ;
            }

            // m_Paused is cleared only if no hideNotify arrived during this frame.
            if(pauseCountAtStart == m_PauseCount)
            {
                m_Paused = false;
                System.currentTimeMillis();
            }

        }


        // The Graphics is held only while render runs.
        m_Display = null;
    }

}
