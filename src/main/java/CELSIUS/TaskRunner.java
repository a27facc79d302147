package CELSIUS;

/**
 * Event worker of MainCanvas: sends one SMS at a time through an SmsSender thread and reports its
 * status code (see SmsSender: 1 pending, 3 sent, 4/7/8 failed).
 */
public final class TaskRunner
{
	/** status reported before the first start */
	private int result;
	/** sender of the last start, or null */
	private SmsSender sender = null;

	/**
	 * @param status the status reported until start is called (0, SmsSender's INITIALIZED)
	 */
	public TaskRunner(int status)
	{
		result = status;
	}

	/**
	 * Starts sending a text message on its own thread.
	 * @param address the phone number
	 * @param port the port appended to the address, or null
	 * @param message the message text
	 */
	public final void start(String address, String port, String message)
	{
		// Replaces the previous sender; its thread is not stopped, but only the new sender's
		// status is reported.
		sender = new SmsSender(address, port, message);
		sender.start();
	}

	/**
	 * @return the status code of the last message sent
	 */
	public final int getResult()
	{
		// The constructor's status is reported only until the first start.
		return (null == sender) ? result : sender.status;
	}
}
