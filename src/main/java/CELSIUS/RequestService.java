/*
 * Runs server requests on one background thread. submit places a MapRequest in a ten-slot circular
 * queue, starting the thread if none is alive, and run takes requests in FIFO order.
 * performRequest serialises each request with writeTo, sends the bytes through
 * MainCanvas.fetchHttpResponse to the path chosen by its requestType, and reads the reply back
 * into the same request with readFrom. It then notifies the request's listener on the service
 * thread and asks StorageManager to send stats. The queue indices, running flag and action flag
 * are static state shared between submitting threads and the service thread. initialize must run
 * before the first submit so the thread has this service to run.
 */
package CELSIUS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class RequestService implements Runnable
{
	/**
	 * single instance of the RequestService class
	 */
	private static RequestService sService = null;
	
	/**
	 * Kept only to fill MapRequest.defaultTexts.
	 */
	private static String sScreenWidth = null;
	private static String sScreenHeight = null;

	private static String sVersion = null;
	private static String sBaseUrl = null;
	private static String sScriptsUrlPath = null;

	/**
	 * all cgis Urls
	 */
	private static String[] sRequestUrl = {Resources.strings.getIdentifier(10005),
										   Resources.strings.getIdentifier(10006),
										   Resources.strings.getIdentifier(10007),
										   Resources.strings.getIdentifier(10008),
										   Resources.strings.getIdentifier(10009),
										   Resources.strings.getIdentifier(10010),
										   Resources.strings.getIdentifier(10011),
										   Resources.strings.getIdentifier(10012),
										   Resources.strings.getIdentifier(10013),
										   Resources.strings.getIdentifier(10014),
										   Resources.strings.getIdentifier(10015)};
	
	/**
	 * Replaced by startThread whenever submit finds it missing or finished.
	 */
	private static Thread sServiceThread = null;
	/**
	 * True while the service thread handles a request, false while it waits for one. resetQueue
	 * reads it to decide whether an in-flight request's callback must be suppressed.
	 */
	private static boolean sServiceThreadRunning = false;
	
	//*****************
	//* Request queue *
	//*****************
	private static final byte QUEUE_SIZE = 10;
	/**
	 * Circular buffer in which null slots are free. hd is the next slot to write and tl the next
	 * to read.
	 */
	private static MapRequest[] sRequestQueue;
	/**
	 * 0 lets callbacks through. 1, set by resetQueue while a request is being handled, skips that
	 * request's listener call. 2 makes run stop after taking the next request. Each handled
	 * request sets it back to 0.
	 */
	private static byte sServiceThreadAction = (byte) 0;
	/**
	 * Equal hd and tl with a null slot at tl means the queue is empty; with a filled slot, it
	 * means full.
	 */
	private static byte hd = 0;
	private static byte tl = 0;
	
	/**
	 * Private constructor for the singleton
	 */
	private RequestService()
	{
	}
	
	/**
	 * Only the first call does anything. It fills MapRequest.defaultTexts, which every request
	 * shares, with the version at index 4, StorageManager.uid at 5, and the screen width and
	 * height at 6 and 7.
	 */
	public static final void initialize()
	{
		if (sService != null)
		{
			String s = new StringBuffer().append("void; 4 : already inited with instance").append(sService).toString();
			return;
		}
		sService = new RequestService();
		
		sVersion = Resources.version;
		sBaseUrl = "midp.listings.example";
		sScriptsUrlPath = "ListingServer";
		
		String s = new StringBuffer().append("kScriptsUrlPath=").append(sScriptsUrlPath).toString();
		
		sScreenWidth = Integer.toString(Resources.screenWidth);
		sScreenHeight = Integer.toString(Resources.screenHeight);
		
		MapRequest.defaultTexts = new String[] {"", "", "5", "0", sVersion, StorageManager.uid, sScreenWidth, sScreenHeight};
		
		s = new StringBuffer().append("UID=").append(StorageManager.uid).toString();
		s = new StringBuffer().append("Ver=").append(sVersion).toString();
		s = new StringBuffer().append("Base=").append(sBaseUrl).toString();
		s = new StringBuffer().append("Scripts=").append(sScriptsUrlPath).toString();
		s = new StringBuffer().append("W=").append(sScreenWidth).toString();
		s = new StringBuffer().append("H=").append(sScreenHeight).toString();
		s = new StringBuffer().append("RT_PJWWL=").append(sRequestUrl[1]).toString();
		
	}
	
		
	/**
	 * Synchronized on the class so two callers cannot both start a thread. Starting a thread
	 * replaces the queue, so anything left pending for a dead thread is lost. Throws
	 * ArrayStoreException when ten requests are already waiting.
	 */
	public static final synchronized MapRequest submit(MapRequest aInfo) throws ArrayStoreException
	{
		String s = new StringBuffer().append("aInfo=").append(aInfo).toString();
		
		if ((sServiceThread == null) || (!sServiceThread.isAlive()))
		{
			startThread();
		}

		s = new StringBuffer().append("sendEvent for ").append(aInfo).toString();
		enqueue(aInfo);//throws ArrayStoreException if queue full
		
		s = new StringBuffer().append("").append(aInfo).toString();
			
		return aInfo;
	}

	
	
	/**
	 * Sends the request to the server, reads the answer into it and notifies its listener.
	 * @param aEvent
	 */
	private static final void performRequest(MapRequest aEvent)
	{
		String s = new StringBuffer().append("aEvent=").append(aEvent).toString();
		
		EventListener listener = aEvent.listener;
	
		DataOutputStream writeStream = null;
		DataInputStream readStream = null;
		byte[] answer = null;
		ByteArrayOutputStream sendStream = null;
		// requestType indexes the 11-entry path table. A value outside 0 to 10 throws here, before
		// the try, and reaches run's handler, which reports status -3000.
		String urlRequest = new StringBuffer().append(sScriptsUrlPath).append(sRequestUrl[aEvent.requestType]).toString();
		// Set to 0 before sending; any failure below sets -3000.
		aEvent.status = 0;
		
		try
		{
			s = new StringBuffer().append("Http Connector.open ").append(urlRequest).toString();
			
			sendStream = new ByteArrayOutputStream();
			writeStream = new DataOutputStream(sendStream);
			s = new StringBuffer().append("ReqStream.write(").append(writeStream).append(")").toString();
			// The whole request is serialised into memory first, so the transport receives a
			// single byte array.
			aEvent.writeTo(writeStream, false);
			
			writeStream.close();
			writeStream = null;
			System.gc();
			
			s = new StringBuffer().append("kScriptsUrlPath=").append(sScriptsUrlPath).toString();
		    s = new StringBuffer().append("path=ListingServer/").append(sRequestUrl[aEvent.requestType]).toString();
			answer = MainCanvas.fetchHttpResponse("midp.listings.example", "80", new StringBuffer().append("ListingServer/").append(sRequestUrl[aEvent.requestType]).append("").toString(), sendStream.toByteArray());
			
		
			// Without a listener, the reply is not parsed into the request at all.
			if (null != listener)
			{
				s = new StringBuffer().append("answer.length=").append(answer.length).toString();
				readStream = new DataInputStream(new ByteArrayInputStream(answer));
				System.gc();
				aEvent.readFrom(readStream, false);
				
				readStream.close();
				readStream = null;
				System.gc();
			}
		}
		catch(Throwable th)
		{
			s = new StringBuffer().append("Th=").append(th).toString();
			aEvent.status = -3000;
			if (null!=readStream)
			{
				try{readStream.close();}catch(Exception ex){}
			}
			if (null!=writeStream)
			{			
				try{writeStream.close();}catch(Exception ex){}
			}
		}
		s = new StringBuffer().append("call listener sServiceThreadAction=").append(sServiceThreadAction).toString();

		// A non-zero action means the queue was reset while this request ran, so its listener is
		// skipped. The flag is cleared either way, so the next request is delivered normally.
		if 	(	(0 != sServiceThreadAction) ||
				(null==listener)
			)
		{
			sServiceThreadAction = (byte) 0;
			try{
			 Thread.sleep(10);
			}catch(Exception e){}
			return;
		}

		// A listener that throws has still had its call: run must not call it again as a failure.
		try { listener.handleEvent(aEvent); } catch(Throwable th) { }
		sServiceThreadAction = (byte) 0;
		try
		{
			Thread.sleep(10);
		}
		catch(Exception e){}
		
		//stats
		if 	( (10==aEvent.requestType) ||
			  (-3000==aEvent.status))
		{
			return;
		}
		
		// Reached only after the listener has run, for successful requests other than type 10.
		StorageManager.sendStats();
				
	}

	
	//***************************************
	//* Class methods (queue handling , etc.)*
	//***************************************
	
	//=====================================================================
    /**
     * Init for the event queuing implementation. 
     */
	public static final void startThread() {

    	// Each call allocates a new queue, discarding any pending requests, and starts another
    	// thread running sService, which must already exist from initialize.
    	sRequestQueue = new MapRequest[QUEUE_SIZE];    
		
		resetQueue();
		
    	sServiceThread = new Thread(sService);
    	sServiceThread.start();

	}

	//=====================================================================
    /**
     * Clears the event queue and sets the thread action
     */
    public static final void resetQueue() {
    	synchronized(sRequestQueue)
    	{
    		hd = tl = 0;

    		String s = new StringBuffer().append("sServiceThreadRunning=").append(sServiceThreadRunning).toString();
    		// If the thread is mid-request, action 1 makes performRequest skip that request's
    		// listener call.
    		sServiceThreadAction = (true == sServiceThreadRunning ? (byte) 1 : (byte) 0);
    		s = new StringBuffer().append("set nulls sServiceThreadAction=").append(sServiceThreadAction).toString();
    		for (int i = 0; QUEUE_SIZE > i; i++)
    		{
    			sRequestQueue[i] = null;
    		}
    	}
    }
	
	//=====================================================================
    
    /**
     * Get the next info from the queue. <br>
     * If the queue is empty then sleep till some info enqueued.
     * Called from the service thread. FIFO ordering.
     * @return MapRequest the info to be processed
     */
    private static final MapRequest takeNext() {
    	MapRequest anInfo = null;
    	String s;
    	synchronized(sRequestQueue) 
    	{  
    		try
    		{
	    		// The running flag is false while waiting, so a reset during the wait leaves the
	    		// action at 0.
	    		while(hd==tl) 
	    		{
    				s = new StringBuffer().append("wait @[").append(tl).append("]").toString();
	    			sServiceThreadRunning = false;
	    			
	    			sRequestQueue.wait();
	    		}
	    		
    			sServiceThreadRunning = true;
    			// A reset made before this request was taken was meant for the one before it.
    			if (1 == sServiceThreadAction) { sServiceThreadAction = (byte) 0; }
    			s = new StringBuffer().append("sServiceThreadRunning=").append(sServiceThreadRunning).toString();
    			
    		}
    		catch(InterruptedException ex) 
    		{
    			s = new StringBuffer().append("Ex=").append(ex).toString();
    		}   
    		// The slot is nulled before tl advances, so enqueue can tell a free slot from a full
    		// queue; tl wraps from 9 to 0.
    		anInfo = sRequestQueue[tl];
			s = new StringBuffer().append("in Queue[").append(tl).append("]").append("got EventInfo=").append(anInfo.passThrough("")).toString();
    		sRequestQueue[tl++] = null;
    		tl %= QUEUE_SIZE;
    	}
    	return anInfo;
    }

	//=====================================================================

    /**
     * Puts the info at the head of the queue and wakes up the service thread.
     */
    public static final void enqueue(MapRequest aInfo) {
    	String s = new StringBuffer().append("aInfoEvent").append(aInfo).toString();
    	synchronized(sRequestQueue) 
    	{
    		// Equal indices with an occupied slot mean all ten slots are taken. For example, ten
    		// enqueues with none taken bring hd round to 0, equal to tl, so the eleventh throws.
    		if(tl==hd && null!=sRequestQueue[tl]) 
    			throw new ArrayStoreException();
    		sRequestQueue[hd] = aInfo;
    		
    		s = new StringBuffer().append("put ").append(aInfo).append(" evt-type=").append(aInfo.requestType).append(" @[").append(hd).append("]").toString();
    		++hd;
    		hd %= QUEUE_SIZE;
    		// Wakes the service thread if it is waiting in takeNext.
    		sRequestQueue.notify();
    	}
    }
	
	//=====================================================================
 	
    //*******************************************
    //* Service thread runnable implementation *
    //*******************************************
	
	/**
	* execute the top item,
	* post its results, then try to get the next item
	*/
	public final void run() {
	
		MapRequest info = null;
		
		// Loops until a taken request finds action 2; that request is then dropped unprocessed.
		while (true) {
			try {
				info = takeNext();//could wait if queue empty
				if (2 == sServiceThreadAction)
				{
					break;
				}
				performRequest(info);
				try { Thread.sleep(10); } catch(Exception ex) {}
			} catch(Throwable ex) {
				// Reached for failures outside performRequest's own handler, such as a bad
				// requestType. The listener gets status -3000 unless a reset has set the action.
				if (null != info)
				{
					info.status = -3000;
					EventListener listener = info.listener;
					if 	(  (0 == sServiceThreadAction)
							&& (null != listener) )
					{
						listener.handleEvent(info);
					}
				}
			}
        }
        // Marks the thread idle and empties the queue on exit; with running false, the reset
        // leaves the action at 0.
        sServiceThreadRunning = false;
		resetQueue();
    }


}
