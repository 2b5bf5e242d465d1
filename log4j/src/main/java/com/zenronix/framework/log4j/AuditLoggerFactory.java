/*
 * Creates audit loggers that turn each call into one pipe-separated line, written through a named
 * log4j Logger at INFO level. getLogger wraps LogManager.getLogger in an AuditLoggerImpl, whose
 * public methods all delegate to the private info builder with a fixed operation code, a 0 or 1
 * outcome flag and a level. Timestamps come from a SimpleDateFormat cached per thread in a static
 * ThreadLocal shared by every logger instance, so formatting needs no locking when loggers are
 * used from several threads.
 */
package com.zenronix.framework.log4j;

import com.zenronix.framework.osgi.commons.util.TimeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 审计工厂
 * 
 */
public class AuditLoggerFactory {
	/**
	 * Holds one SimpleDateFormat per thread, since SimpleDateFormat keeps mutable state and must
	 * not be shared across threads; currentTime fills it lazily, and because it is static, every
	 * AuditLoggerImpl on a thread reuses the first format created there.
	 */
	private static ThreadLocal THREAD_LOCAL = new ThreadLocal();
	private AuditLoggerFactory() {

	}
	/**
	 * 获取审计员
	 * @param name
	 * @return
	 */
	public static AuditLogger getLogger(String name) {
		// A new wrapper is returned on every call, while the log4j Logger inside is the one
		// LogManager registers under the given name.
		return new AuditLoggerFactory.AuditLoggerImpl(name);
	}

	/**
	 * 审计员实现
	 * 
	 */
	static class AuditLoggerImpl implements AuditLogger {

		String dateFormat;

		Logger logger;

		/**
		 * 构造函数
		 * 
		 * @param name
		 */
		public AuditLoggerImpl(String name) {
			logger = LogManager.getLogger(name);
			// Appending SEPARATOR makes the formatted time end with '|', since '|' is not a
			// pattern letter; that is why info appends srcIP straight after currentTime() with no
			// separator of its own.
			dateFormat = DATE_FORMAT + SEPARATOR;
		}

		/**
		 * 当前时间
		 * 
		 * @return
		 */
		private String currentTime() {
			// Reuses this thread's cached format, creating and storing one only on the thread's
			// first call.
			DateFormat df = (DateFormat) THREAD_LOCAL.get();
			if (null == df) {
				df = new SimpleDateFormat(dateFormat);
				THREAD_LOCAL.set(df);
			}
			// DateFormat.format(Object) accepts a Number as epoch milliseconds, so the long from
			// TimeUtil is boxed rather than wrapped in a Date.
			return df.format(Long.valueOf(TimeUtil.currentTimeMillis()));
		}
		/**
		 * 信息
		 * 
		 * @param srcIP
		 *            源IP
		 * @param user
		 *            用户
		 * @param operation
		 *            操作
		 * @param message
		 * 操作消息
		 * @param e
		 *            错误
		 * @param level
		 *            级别
		 */
		private void info(String srcIP, String user, String operation,
				int isSuccess, Object message, Throwable e,String sessionOrMsgId, int level, String deviceType) {
			StringBuilder sb = new StringBuilder();
			// Builds time|srcIP|user|operation|isSuccess|sessionOrMsgId|level|deviceType| and then
			// the message part; null String fields appear as the text null. For example,
			// infoC("h","u","saved","s1","pc") yields "<time>|h|u|C|0|s1|2|pc|saved".
			sb.append(currentTime()).append(srcIP).append(SEPARATOR)
					            .append(user).append(SEPARATOR).append(operation).append(SEPARATOR)
		    .append(isSuccess);
			sb.append(SEPARATOR).append(sessionOrMsgId).append(SEPARATOR).append(level).append(SEPARATOR).append(deviceType)
					.append(SEPARATOR);
			// With an explicit Throwable, the message comes first, then ": ", the throwable's
			// toString, then each stack frame prefixed by a comma; only e's own frames are
			// written, not those of its cause.
			if (e != null) {
				sb.append(message).append(": ");				
				sb.append(e);
				StackTraceElement[] stes = e.getStackTrace();				
				for (StackTraceElement ste : stes) {
					sb.append(",").append(ste.toString());
				}
			} else {
				// Without an explicit Throwable, a message that is itself a Throwable is written
				// the same way but with no message prefix.
				if (message instanceof Throwable) {
					e = (Throwable)message;
					sb.append(e);
					StackTraceElement[] stes = e.getStackTrace();				
					for (StackTraceElement ste : stes) {
						sb.append(",").append(ste.toString());
					}
				}else{
					// The message goes through StringBuilder.append(Object), so a null message
					// becomes null.
					sb.append(message);
				}
			}
			// Every record, error ones included, goes out at log4j INFO level; the outcome is
			// carried only by the 0/1 field.
			logger.info(sb.toString());
		}

		public void infoC(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, CREATE, 0, message, null,sessionOrMsgId, level, deviceType);	
			
		}

		public void infoC(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			// Create, update and delete info records without a level default to MEDIUM_LEVEL.
			info(srcIP, user, CREATE, 0, message, null,sessionOrMsgId, MEDIUM_LEVEL, deviceType);			
		}

		public void errorC(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, CREATE, 1, message, null,sessionOrMsgId, level, deviceType);								
		}

		public void errorC(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			// Error overloads without a level, including the Throwable ones, default to
			// HIGH_LEVEL.
			info(srcIP, user, CREATE, 1, message, null,sessionOrMsgId, HIGH_LEVEL, deviceType);								
		}

		public void errorC(String srcIP, String user, Object message,Throwable e,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, CREATE, 1, message, e,sessionOrMsgId, HIGH_LEVEL, deviceType);								
		}

		public void infoU(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, UPDATE, 0, message, null,sessionOrMsgId, level, deviceType);										
		}
		public void infoU(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, UPDATE, 0, message, null,sessionOrMsgId, MEDIUM_LEVEL, deviceType);											
		}
		public void errorU(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, UPDATE, 1, message, null,sessionOrMsgId, level, deviceType);											
		}
		public void errorU(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, UPDATE, 1, message, null,sessionOrMsgId, HIGH_LEVEL, deviceType);											
		}		
		public void errorU(String srcIP, String user, Object message,Throwable e,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, UPDATE, 1, message, e,sessionOrMsgId, HIGH_LEVEL, deviceType);											
		}

		public void infoD(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, DELETE, 0, message, null,sessionOrMsgId, level, deviceType);					
		}

		public void infoD(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, DELETE, 0, message, null,sessionOrMsgId, MEDIUM_LEVEL, deviceType);					
		}

		public void errorD(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, DELETE, 1, message, null,sessionOrMsgId, level, deviceType);								
		}
		public void errorD(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, DELETE, 1, message, null,sessionOrMsgId, HIGH_LEVEL, deviceType);								
		}		
		public void errorD(String srcIP, String user, Object message,Throwable e,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, DELETE, 1, message, e,sessionOrMsgId, HIGH_LEVEL, deviceType);								
		}

		public void infoR(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			// The R methods write the QUERY code Q into the operation field.
			info(srcIP, user, QUERY, 0, message, null,sessionOrMsgId, level, deviceType);										
		}
		public void infoR(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			// Query info records without a level default to LOW_LEVEL, one below the other info
			// defaults.
			info(srcIP, user, QUERY, 0, message, null,sessionOrMsgId, LOW_LEVEL, deviceType);												
		}
		public void errorR(String srcIP, String user, Object message,String sessionOrMsgId, String deviceType,
				int level) {
			info(srcIP, user, QUERY, 1, message, null,sessionOrMsgId, level, deviceType);														
		}
		public void errorR(String srcIP, String user, Object message,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, QUERY, 1, message, null,sessionOrMsgId, HIGH_LEVEL, deviceType);														
		}		
		public void errorR(String srcIP, String user, Object message,Throwable e,
				String sessionOrMsgId, String deviceType) {
			info(srcIP, user, QUERY, 1, message, e,sessionOrMsgId, HIGH_LEVEL, deviceType);														
		}

		
		
	}
}
