/*
 * Sends JSON payloads over TCP through Apache MINA. buildMsgBuffer frames a payload behind a short
 * header and gzips it when a threshold is set, and getSocketAddress picks the server to connect
 * to. In failover mode init probes the primary address and the backup list once and stores the
 * reachable routes in the shared map. It then starts an UpdateChecker thread that repeats the
 * probe every heartBeatTimeOut milliseconds. destroy interrupts that thread and disposes the
 * connector, and subclasses supply the session handling and the string decoder.
 */
package com.zenronix.framework.web.mvc.proxy.tcp;

import com.zenronix.crm.soap.codec.PrefixedStringDecoder;
import com.zenronix.crm.spec.soap.client.SOAPTransform;
import com.zenronix.crm.spec.soap.client.SOAPWriter;
import com.zenronix.framework.web.mvc.core.InvokeException;
import com.zenronix.framework.web.mvc.proxy.AbstractProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.SocketSessionConfig;

public abstract class AbsJsonTCPProxy extends AbstractProxy {
    private static Logger logger = Logger.getLogger("DIC-WEB");
    //默认的
    static final int DEFAULT_NUMBER_VALUE = -1;
    /**
     * 协议头长度：compress（2）+length（4）+actionCode
     */
    public static final int DEFAULT_PROTOCOL_HEADER_LENGTH = 2 + 4 + 2 + 4;
    /**
     * 备份路由地址存储地址key
     */
    public  static final String ROUTE_BACKUP_KEY = "ROUTE_BACKUP_ADDRESS";
    /**
     * 主路由地址存储地址key
     */
    public static final String ROUTE_PRIMARY_KEY = "ROUTE_PRIMARY_ADDRESS";
    //检测地址可用性的连接超时时间ms
    static final int USED_TIMEOUT = 10;
    //等待返回结果时长，ms
    static final int WAIT_TIMEOUT = 5000;
    //检测更新时间间隔（毫秒）
    public  int heartBeatTimeOut = WAIT_TIMEOUT;
    //是否开启生产容灾
    public boolean failedOverMode = Boolean.FALSE;
    //是否压缩，1：压缩；0：不压缩
    static final short GZIP = 1;
    static final short NONE_ZIP = 0;

	public boolean isFailedOverMode() {
		return failedOverMode;
	}

	public void setFailedOverMode(boolean failedOverMode) {
		this.failedOverMode = failedOverMode;
	}

	public int getHeartBeatTimeOut() {
		return heartBeatTimeOut;
	}

	public void setHeartBeatTimeOut(int heartBeatTimeOut) {
		this.heartBeatTimeOut = heartBeatTimeOut;
	}

	public SOAPTransform jsonTools;
	public SOAPWriter jsonWriter;
	@Override
	public short getIs_order() {
		return is_order;
	}@Override
	public void setIs_order(short is_order) {
		this.is_order=is_order;
	}
//是否保证消息执行顺序，GZIP:保证执行顺序；NONE_ZIP:不保证执行顺序
	public short is_order = GZIP;
    private boolean synchronous = true;
    protected InetSocketAddress socketAddress;
    /**
     * Subclasses read this with TimeUnit.SECONDS as the reply timeout, so the default waits 60
     * seconds.
     */
    private int waitTimeout = 60;
    private int maxReceiveDataLength = DEFAULT_NUMBER_VALUE;
    private int maxSendDataLength = DEFAULT_NUMBER_VALUE;
    IoConnector connector;
	/**
	 * -1 disables compression; any other value is the minimum payload length in bytes that
	 * triggers gzip.
	 */
	private int compressThreshold = DEFAULT_NUMBER_VALUE; // 压缩阈值
    @Override
    public void setCompressThreshold(int compress_threshold) {
		this.compressThreshold = compress_threshold;
	}	
    //备份服务地址信息
    private List<InetSocketAddress> failedOverAddresses;
    /**
     * Created only by init in failover mode and otherwise left null, which destroy checks before
     * interrupting.
     */
    private UpdateChecker updateChecker;

    public AbsJsonTCPProxy(InetSocketAddress socketAddress) {
        this.socketAddress = socketAddress;
    }
    /**
     * Holds the current primary and backup routes; written by the UpdateChecker thread and read by
     * callers.
     */
    public  Map<String, InetSocketAddress> map = new ConcurrentHashMap<String, InetSocketAddress>();
    
    public AbsJsonTCPProxy(InetSocketAddress socketAddress, List<InetSocketAddress> addressList) {
        this.socketAddress = socketAddress;
        this.failedOverAddresses = addressList;
    }

    /**
     * @return the jsonTools
     */
    public SOAPTransform getJsonTools() {
        return jsonTools;
    }

    /**
     * @param jsonTools the jsonTools to set
     */
    public void setJsonTools(SOAPTransform jsonTools) {
        this.jsonTools = jsonTools;
    }

    /**
     * @return the jsonWriter
     */
    public SOAPWriter getJsonWriter() {
        return jsonWriter;
    }

    /**
     * @param jsonWriter the jsonWriter to set
     */
    public void setJsonWriter(SOAPWriter jsonWriter) {
        this.jsonWriter = jsonWriter;
    }

    /**
     * build one new IoSession object
     *
     * @return IoSession
     */
    protected IoSession buildIoSession(ConnectFuture future) {
        // Blocks until the connect attempt completes, so getSession is read only after the connect
        // has finished.
        future.awaitUninterruptibly();
        IoSession session = future.getSession();
        SocketSessionConfig ssCfg = (SocketSessionConfig) session.getConfig();
        //接收缓冲区设为2k
        ssCfg.setReceiveBufferSize(2048);
        return session;
    }




    /**
     * builde tcp prototol content
     *
     * @param value
     * @return
     */
    protected IoBuffer buildMsgBuffer(byte[] value) {
        short isCompress= NONE_ZIP ;
        // With threshold 1024, a 2000-byte payload is gzipped, the flag becomes 1 and the
        // compressed length goes into the header. A 500-byte payload, or any payload when the
        // threshold is -1, is sent as is with flag 0.
        if (compressThreshold != DEFAULT_NUMBER_VALUE && value.length >= compressThreshold) {
        	isCompress= GZIP ; // 是否压缩
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gop = null;
            try {
                gop = new GZIPOutputStream(out);
                gop.write(value);
                gop.finish();
                // finish writes the gzip trailer so toByteArray returns a complete stream, and the
                // compressed bytes replace the payload from here on.
                value = out.toByteArray();
            } catch (IOException e) {
                try {
                    gop.close();
                } catch (IOException e1) {
                }
                try {
                    out.close();
                } catch (IOException e1) {
                }
                // Both streams are closed quietly before the IOException is wrapped in the
                // unchecked InvokeException.
                throw new InvokeException(e);
            }
        }
        IoBuffer buffer = IoBuffer.allocate(DEFAULT_PROTOCOL_HEADER_LENGTH + value.length);
        buffer.putShort(isCompress);  
        buffer.putInt(value.length);
        buffer.putShort(is_order);
        buffer.put(value);
        // flip sets the limit to the bytes written and rewinds, so the session writes from the
        // start of the header.
        buffer.flip();
        return buffer;
    }

    public void init() {
    	// In failover mode the routes are checked once here, then by the checker thread.
    	if (failedOverMode) {
			checkPrimaryAvailable();
			checkBackupSocketAddress();
			updateChecker = new UpdateChecker();
			updateChecker.start();
		}
    }

    /**
     * 创建带长度前缀的字符串解码器
     * @param charset
     * @return
     */
    public abstract PrefixedStringDecoder createPrefixedStringDecoder(Charset charset);

    public void destroy() {
        if (updateChecker != null) {
            updateChecker.interrupt();
        }
        if (connector != null) {
            connector.dispose();
        }
    }

    public int getWaitTimeout() {
        return waitTimeout;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    public void setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
    }

    public void setMaxReceiveDataLength(int maxReceiveDataLength) {
        this.maxReceiveDataLength = maxReceiveDataLength;
    }

    public void setMaxSendDataLength(int maxSendDataLength) {
        this.maxSendDataLength = maxSendDataLength;
    }

    /**
     * In failover mode the address comes from the routes in map, with the primary preferred over
     * the backup, and null is returned when neither route is present. Otherwise the constructor
     * address is returned as is, without probing.
     */
    public InetSocketAddress getSocketAddress() {
    	InetSocketAddress address = null;
    	if (failedOverMode) {
			address = getPrimarySocketAddress();
			if (address == null) {
				address = getBackupSocketAddress();
			}
		} else {
			address = socketAddress;
		}
        return address;
    }

    /**
     * 主路由地址
     */
    public InetSocketAddress getPrimarySocketAddress() {
    	InetSocketAddress inetSocketAddress = null;
		Object primaryAddress = map.get(ROUTE_PRIMARY_KEY);
		if (primaryAddress != null) {
			inetSocketAddress = (InetSocketAddress) primaryAddress;
		}
		return inetSocketAddress;
	}
    /**
     * 备份路由地址
     */
    public InetSocketAddress getBackupSocketAddress() {
    	InetSocketAddress inetSocketAddress = null;
    	Object backupAddress = map.get(ROUTE_BACKUP_KEY);
		if (backupAddress != null) {
			inetSocketAddress = (InetSocketAddress) backupAddress;
		}
		return inetSocketAddress;
	}
    public IoConnector getConnector() {
        return connector;
    }

    public int getMaxReceiveDataLength() {
        return maxReceiveDataLength;
    }

    public int getMaxSendDataLength() {
        return maxSendDataLength;
    }

    /**
     * 设置备份服务地址路由信息
     */
    private void checkBackupSocketAddress() {
		// Every reachable backup overwrites the same key, so the last reachable address in list
		// order becomes the backup route; with none reachable the route is removed.
		if (failedOverAddresses != null && failedOverAddresses.size() > 0) {
			boolean anyAvailable = false;
			for (int i = 0; i < failedOverAddresses.size(); i++) {
				InetSocketAddress inetSocketAddress = failedOverAddresses.get(i);
				boolean is_available = checkSocketAddress(inetSocketAddress);
				if (is_available) {
					addAvailableRoute(inetSocketAddress);
					anyAvailable = true;
				}
			}
			if (!anyAvailable) {
				map.remove(ROUTE_BACKUP_KEY);
			}
		}
	}
    
    /**
	 * 检查主服务地址可用性
	 */
	private boolean checkPrimaryAvailable() {
		boolean is_available = Boolean.TRUE;
		is_available = checkSocketAddress(socketAddress);
		// The primary's availability is recorded by adding or removing its map entry, so
		// getSocketAddress sees the latest probe result.
		if (is_available) {
			map.put(ROUTE_PRIMARY_KEY, socketAddress);
		} else {
			map.remove(ROUTE_PRIMARY_KEY);
		}
		return is_available;
    }	
	/**
	 * @param backupAvailableAddress
	 */
	private void addAvailableRoute(InetSocketAddress backupAvailableAddress) {
		map.put(ROUTE_BACKUP_KEY, backupAvailableAddress);
	}  
	/**
     * 检查IP地址和端口是否可用
     *
     * @param inetSocketAddress
     */
    private boolean checkSocketAddress(InetSocketAddress inetSocketAddress) {
        // Only a connect that completes within USED_TIMEOUT gives true; unknown hosts, refused
        // connections and timeouts all give false.
        boolean is_available = Boolean.FALSE;
        Socket socket = null;
        try {
            socket = new Socket();
            socket.connect(inetSocketAddress, USED_TIMEOUT);
            is_available = socket.isConnected();
            return is_available;
        } catch (UnknownHostException e) {
			return is_available;
		} catch (IOException e) {
			return is_available;
		} finally {
			// The probe socket is always closed; if close throws, the return in this finally block
			// replaces the earlier result with false.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					return Boolean.FALSE;
				}
			} else {
				is_available = Boolean.FALSE;
			}
		
		}
    }

    /**
     * Background thread that alternates probes and sleeps. Because map is a ConcurrentHashMap,
     * request threads can read routes while this thread rewrites them.
     */
    class UpdateChecker extends Thread {

        @Override
        public void run() {
            // Loops until destroy interrupts it.
            while (true) {
                checkPrimaryAvailable();
                checkBackupSocketAddress();
                try {
                    // An interrupt from destroy ends the loop here; if the flag was set during a
                    // probe, sleep throws at once.
                    Thread.sleep(heartBeatTimeOut);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
