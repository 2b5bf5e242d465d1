/*
 * Declares the audit-record contract. Each operation code (create, update, delete, query) has info
 * and error overloads taking a source IP, user, message, session or message id and device type,
 * plus either an optional int level or, for errors, a Throwable. The constants give the level
 * values, the one-letter operation codes written into records, the field separator and the
 * timestamp pattern.
 */
package com.zenronix.framework.log4j;

/**
 * 审计员
 * 
 */
public interface AuditLogger {	
	/**
	 * 低
	 */
	int LOW_LEVEL = 1;
	/**
	 * 中
	 */
	int MEDIUM_LEVEL = 2;	
	/**
	 * 高
	 */
	int HIGH_LEVEL = 3;
	/**
	 * 一般错误
	 */
	int ERROR = 4;
	/**
	 * 严重错误
	 */
	int WARN = 5;	
	/**
	 * 提示
	 */
	int INF = 6;
	
	/**
	 * These one-letter operation codes are written as the operation field of each record; the
	 * R-suffixed methods write QUERY.
	 */
	String CREATE = "C";
	
	String UPDATE = "U";
	
	String DELETE = "D";
	
	String QUERY = "Q";
	
	/**
	 * Placed between every field of a record and also appended to the timestamp pattern, so a
	 * record's fields can be split on this one character.
	 */
	String SEPARATOR = "|";
	
	/**
	 * A SimpleDateFormat pattern with a colon, not a dot, before the three millisecond digits.
	 */
	String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
	
	/**
	 * Overloads with an int level write whatever value the caller passes; those without one get a
	 * default level chosen by the implementation.
	 */
	public void infoC(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	
	public void infoC(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	
	public void errorC(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	
	public void errorC(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	
	/**
	 * The Throwable overloads add the exception text and its stack frames after the message, on
	 * the same line.
	 */
	public void errorC(String srcIP, String user, Object message,Throwable e,
			String sessionOrMsgId, String deviceType);
	
	public void infoU(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	
	public void infoU(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	
	public void errorU(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	public void errorU(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	
	public void errorU(String srcIP, String user, Object message,Throwable e,String sessionOrMsgId,
			String deviceType);
	
	public void infoD(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	
	public void infoD(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	
	public void errorD(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	public void errorD(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	public void errorD(String srcIP, String user, Object message,Throwable e,
			String sessionOrMsgId, String deviceType);
	
	public void infoR(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	
	public void infoR(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	
	public void errorR(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType, int level);
	public void errorR(String srcIP, String user, Object message,
			String sessionOrMsgId, String deviceType);
	public void errorR(String srcIP, String user, Object message,Throwable e,
			String sessionOrMsgId, String deviceType);

}
