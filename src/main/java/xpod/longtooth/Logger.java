/*
 * Static logging front end that drops messages above a numeric threshold and writes the rest, each
 * prefixed with a millisecond timestamp, a level tag and the caller's where string. Output goes to
 * a log4j file logger or, when none is configured, to standard output (standard error for errors).
 * The first enabled message after setLogFile has supplied a base name builds the log4j logger
 * lazily, and the logger is then kept. Its file path and levels are fixed from the settings in
 * effect at that moment, so setLogFile and setLevel must come before the first enabled message to
 * affect file output.
 */
package xpod.longtooth;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.json.JSONArray;

public class Logger {
	/**
	 * Each logging method compares level with its constant by >=, so WARN (1) lets ERROR and WARN
	 * through but not INFORM.
	 */
	public static int ERROR = 0;
	public static int WARN = 1;
	public static int INFORM = 2;
	public static int DEBUG = 3;
	public static int VERBOSE = 4;

	/**
	 * Starts at WARN, so inform, debug and verbose output stays off until setLevel raises it.
	 */
	private static int level = WARN;
	/**
	 * Null means either not configured yet or no file name, and each enabled message then calls
	 * configureLog4j again.
	 */
	protected static org.apache.log4j.Logger gLogger = null;
	/**
	 * Set only through setLogFile; while it is null, output stays on the console.
	 */
	private static String logFileBaseName = null;
	private static String logDirectory = null; 
    // Shared by every thread that logs, so formatting is synchronized.
    private static java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") {
        @Override
        public synchronized StringBuffer format(java.util.Date date, StringBuffer toAppendTo, java.text.FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }
    };

	public static int getLoggerLevel() {
		return level;
	}
	
	/**
	 * Levels 0 to 4 give ERROR, WARN, INFO, DEBUG and ALL; any other value, such as 7 or -1, gives
	 * INFO.
	 */
	private static Level toLog4jLevel()
	{
		switch(level)
		{
		case 0:
			return Level.ERROR;
		case 1:
			return Level.WARN;
		case 2:
			return Level.INFO;
		case 3:
			return Level.DEBUG;
		case 4:
			return Level.ALL;
		}
		return Level.INFO;
	}

	/**
	 * A null or blank directory falls back to the external storage root; otherwise a separator is
	 * added only if missing, so folder "/sdcard/logs" with base "lt.log" gives
	 * "/sdcard/logs/lt.log".
	 */
	public static String logFileName()
	{
		String folder = logDirectory;
	    if (folder == null || folder.trim().length() == 0) {
	    	folder = Environment.getExternalStorageDirectory() + File.separator;
        } else if (folder.endsWith(File.separator)) {
        } 
        else {
        	folder = folder + File.separator;
        }
        return folder + logFileBaseName;
	}
	
	/**
	 * Builds the file logger from logDirectory, logFileBaseName and the current level; with no
	 * base name it leaves gLogger null, so callers print to the console.
	 */
	private static void configureLog4j()
	{
		if (logFileBaseName == null)
		{
			gLogger = null;
			return;
		}
		else
		{
			try
			{
	            final LogConfigurator logConfigurator = new LogConfigurator();
	 
	            logConfigurator.setFileName(logFileName());
	            logConfigurator.setRootLevel(toLog4jLevel());
	            logConfigurator.setLevel("org.apache", toLog4jLevel());
	            logConfigurator.configure();
	 
	            gLogger = org.apache.log4j.Logger.getLogger(logConfigurator.getClass());
			}
			catch(Exception e)
			{
				// gLogger stays null on failure, so the next enabled message tries again.
				Log.i("LongTooth", "Write log file failed!");
			}
		}
	}
	
	public static void setLogFile(String fileBaseName)
	{
		setLogFile(null, fileBaseName);
	}

	/**
	 * Only records the location; a gLogger that is already configured keeps writing to the old
	 * file.
	 */
	public static void setLogFile(String folder, String fileBaseName)
	{
		logDirectory = folder;
		logFileBaseName = fileBaseName;
	}

	
	/**
	 * The threshold changes at once and is mirrored as a decimal string in the system property
	 * longtooth.log.level; log4j levels chosen at configuration are not updated.
	 */
	public static void setLevel(int theLevel)
	{
		level = theLevel;
		System.setProperty("longtooth.log.level", String.valueOf(level));
	}
    
    /**
     * Runs at level DEBUG or VERBOSE and writes through log4j's debug level, or to standard output
     * if there is no file logger.
     */
    public static void debug(String where, String message)
    {
    	if (level >= DEBUG)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}
    		
    		if (gLogger != null)
    		{
    			gLogger.debug(dateFormat.format(new java.util.Date()) + "[DEBUG][" + where + "] " + message);
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[DEBUG][" + where + "] " + message);
    		}
    	}
    }

    /**
     * Same as the two-argument form, then writes t's stack trace as a second line holding a JSON
     * array of frame strings; t must not be null.
     */
    public static void debug(String where, String message, Throwable t)
    {
    	if (level >= DEBUG)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}
    		
    		if (gLogger != null)
    		{
    			gLogger.debug(dateFormat.format(new java.util.Date()) + "[DEBUG][" + where + "] " + message);
    			gLogger.debug(stackTraceToJson(t.getStackTrace()).toString());
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[DEBUG][" + where + "] " + message);
    			System.out.println(stackTraceToJson(t.getStackTrace()).toString());
    		}
    	}
    }
    
    /**
     * Runs when level is at least INFORM (2) and writes through log4j info or to standard output.
     */
    public static void inform(String where, String message)
    {
    	if (level >= INFORM)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}

    		if (gLogger != null)
    		{
    			gLogger.info(dateFormat.format(new java.util.Date()) + "[INFORM][" + where + "] " + message);
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[INFORM][" + where + "] " + message);
    		}
    	}
    }

    public static void inform(String where, String message, Throwable t)
    {
    	if (level >= INFORM)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}

    		if (gLogger != null)
    		{
    			gLogger.info(dateFormat.format(new java.util.Date()) + "[INFORM][" + where + "] " + message);
    			gLogger.info(stackTraceToJson(t.getStackTrace()).toString());
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[INFORM][" + where + "] " + message);
    			System.out.println(stackTraceToJson(t.getStackTrace()).toString());
    		}
    	}
    }

    /**
     * ERROR is 0, so any non-negative level lets errors through; without a file logger they go to
     * standard error.
     */
    public static void error(String where, String message)
    {
    	if (level >= ERROR)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}
    		
    		if (gLogger != null)
    		{
    			gLogger.error(dateFormat.format(new java.util.Date()) + "[ERROR][" + where + "] " + message);
    		}
    		else
    		{
    			System.err.println(dateFormat.format(new java.util.Date()) + "[ERROR][" + where + "] " + message);
    		}
    	}
    }

    public static void error(String where, String message, Throwable t)
    {
    	if (level >= ERROR)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}
    		
    		if (gLogger != null)
    		{
    			gLogger.error(dateFormat.format(new java.util.Date()) + "[ERROR][" + where + "] " + message);
    			gLogger.error(stackTraceToJson(t.getStackTrace()).toString());
    		}
    		else
    		{
    			System.err.println(dateFormat.format(new java.util.Date()) + "[ERROR][" + where + "] " + message);
    			System.err.println(stackTraceToJson(t.getStackTrace()).toString());
    		}
    	}
    }

    /**
     * Runs at level WARN or above, which includes the default.
     */
    public static void warn(String where, String message)
    {
    	if (level >= WARN)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}

    		if (gLogger != null)
    		{
    			gLogger.warn(dateFormat.format(new java.util.Date()) + "[WARN][" + where + "] " + message);
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[WARN][" + where + "] " + message);
    		}
    	}
    }

    public static void warn(String where, String message, Throwable t)
    {
    	if (level >= WARN)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}

    		if (gLogger != null)
    		{
    			gLogger.warn(dateFormat.format(new java.util.Date()) + "[WARN][" + where + "] " + message);
    			gLogger.warn(stackTraceToJson(t.getStackTrace()).toString());
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[WARN][" + where + "] " + message);
    			System.out.println(stackTraceToJson(t.getStackTrace()).toString());
    		}
    	}
    }

    /**
     * Runs only at level VERBOSE (4); lines go through log4j's debug level and are told apart by
     * their [VERBOSE] tag.
     */
    public static void verbose(String where, String message)
    {
    	if (level >= VERBOSE)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}

    		if (gLogger != null)
    		{
    			gLogger.debug(dateFormat.format(new java.util.Date()) + "[VERBOSE][" + where + "] " + message);
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[VERBOSE][" + where + "] " + message);
    		}
    	}
    }

    public static void verbose(String where, String message, Throwable t)
    {
    	if (level >= VERBOSE)
    	{
    		try
    		{
	    		if (gLogger == null)
	    		{
	    			configureLog4j();
	    		}
    		}
    		catch(Exception e)
    		{
    			// Probably can't write log file
    		}
    		
    		if (gLogger != null)
    		{
    			gLogger.debug(dateFormat.format(new java.util.Date()) + "[VERBOSE][" + where + "] " + message);
    			gLogger.debug(stackTraceToJson(t.getStackTrace()).toString());
    		}
    		else
    		{
    			System.out.println(dateFormat.format(new java.util.Date()) + "[VERBOSE][" + where + "] " + message);
    			System.out.println(stackTraceToJson(t.getStackTrace()).toString());
    		}
    	}
    }

	/**
	 * Each frame becomes one JSON string element, in trace order, through
	 * StackTraceElement.toString; an empty trace gives [].
	 */
	private static JSONArray stackTraceToJson(StackTraceElement[] st)
	{
        JSONArray aStackTrace = new JSONArray();
        for (int i = 0; i < st.length; i++)
        {
            aStackTrace.put(st[i].toString());
        }
        return aStackTrace;
    }
}
