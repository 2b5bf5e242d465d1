// Stand-in for outside code that cannot be had: the CRM services behind the proxies (see README, stubs).
package com.zenronix.crm.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenronix.crm.soap.internal.ContractJson;
import com.zenronix.crm.soap.internal.server.JSONTransformFactory;
import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.Request;
import com.zenronix.crm.spec.domain.Response;
import com.zenronix.crm.spec.domain.SVCInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.prefixedstring.PrefixedStringEncoder;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CRM services, played on loopback: HTTP (any path), the JSON TCP frames and the object TCP
 * protocol. Every request is answered from itself: TcpCont echoes ActionCode, TransactionID and
 * ServiceCode with ResCode "0", and each SOO element comes back with a PUB_RES carrying its TYPE
 * and SOO_ID beside its content entries.
 * <p>
 * {@code CrmServer.start(0, 0, 0)} binds free ports; the getters tell which, {@link #stop()} ends
 * it. {@link #main(String[])} starts it by hand.
 */
public class CrmServer {
	private static final Logger logger = LoggerFactory.getLogger(CrmServer.class);

	private final HttpServer http;
	private final NioSocketAcceptor jsonTcp;
	private final NioSocketAcceptor objectTcp;

	private CrmServer(HttpServer http, NioSocketAcceptor jsonTcp, NioSocketAcceptor objectTcp) {
		this.http = http;
		this.jsonTcp = jsonTcp;
		this.objectTcp = objectTcp;
	}

	/**
	 * Starts the three services on 127.0.0.1; a port of 0 takes a free one.
	 */
	public static CrmServer start(int httpPort, int jsonTcpPort, int objectTcpPort) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();

		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", new HttpAnswer());
		http.start();

		NioSocketAcceptor jsonTcp = new NioSocketAcceptor();
		// a restart binds the same port at once
		jsonTcp.setReuseAddress(true);
		PrefixedStringEncoder encoder = new PrefixedStringEncoder(StandardCharsets.UTF_8);
		encoder.setMaxDataLength(Integer.MAX_VALUE);
		jsonTcp.getFilterChain().addLast("codec", new ProtocolCodecFilter(encoder, new FrameDecoder()));
		jsonTcp.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				session.write(answer((String) message));
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				logger.error("JSON TCP request failed", cause);
				session.closeNow();
			}
		});

		NioSocketAcceptor objectTcp = new NioSocketAcceptor();
		ObjectSerializationCodecFactory objects = new ObjectSerializationCodecFactory();
		objects.accept("com.zenronix.crm.spec.domain.*", "java.lang.*", "java.util.*", "java.math.*", "com.alibaba.fastjson.*");
		objectTcp.getFilterChain().addLast("codec", new ProtocolCodecFilter(objects));
		objectTcp.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				session.write(answer((Request) message));
			}

			@Override
			public void exceptionCaught(IoSession session, Throwable cause) {
				logger.error("object TCP request failed", cause);
				session.closeNow();
			}
		});

		CrmServer server = new CrmServer(http, jsonTcp, objectTcp);
		try {
			jsonTcp.bind(new InetSocketAddress(loopback, jsonTcpPort));
			objectTcp.bind(new InetSocketAddress(loopback, objectTcpPort));
		} catch (IOException e) {
			server.stop();
			throw e;
		}
		return server;
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getJsonTcpPort() {
		return jsonTcp.getLocalAddress().getPort();
	}

	public int getObjectTcpPort() {
		return objectTcp.getLocalAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		jsonTcp.dispose(true);
		objectTcp.dispose(true);
	}

	/**
	 * Usage: CrmServer [httpPort [jsonTcpPort [objectTcpPort]]], defaults 8090 9091 9092.
	 */
	public static void main(String[] args) throws IOException {
		CrmServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				args.length > 1 ? Integer.parseInt(args[1]) : 9091,
				args.length > 2 ? Integer.parseInt(args[2]) : 9092);
		System.out.println("CRM stand-in on 127.0.0.1: http " + server.getHttpPort() + ", json tcp "
				+ server.getJsonTcpPort() + ", object tcp " + server.getObjectTcpPort());
	}

	/**
	 * The reply JSON to a request JSON.
	 */
	static String answer(String requestJson) {
		Map request = JSONTransformFactory.newFactory().transform("invoke", requestJson);
		Map tcp = (Map) request.get(ContractJson.TCP_CONT);

		Map<String, Object> rsp = new LinkedHashMap<String, Object>();
		rsp.put("RspCode", "0000");
		rsp.put("RspDesc", "ok");
		rsp.put("RspType", "0");
		Map<String, Object> tcpCont = new LinkedHashMap<String, Object>();
		tcpCont.put("ActionCode", tcp.get("ActionCode"));
		tcpCont.put("TransactionID", tcp.get("TransactionID"));
		tcpCont.put("ServiceCode", tcp.get("ServiceCode"));
		tcpCont.put("RspTime", now());
		tcpCont.put("ResCode", "0");
		tcpCont.put("ResDesc", "ok");
		tcpCont.put("Response", rsp);

		List soo = new ArrayList();
		for (Object o : (List) request.get(ContractJson.SOO)) {
			SVCInfo svc = (SVCInfo) o;
			Map<String, Object> element = new LinkedHashMap<String, Object>();
			element.put(ContractJson.PUB_RES, pubRes(svc.getPub_info()));
			element.putAll(svc.getContent());
			soo.add(element);
		}
		Map<String, Object> svcCont = new LinkedHashMap<String, Object>();
		svcCont.put(ContractJson.SOO, soo);

		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put(ContractJson.TCP_CONT, tcpCont);
		body.put(ContractJson.SVC_CONT, svcCont);
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put(ContractJson.CONTRACT_ROOT, body);
		return ContractJson.write(root);
	}

	/**
	 * The Response to a Request sent as an object.
	 */
	static Response answer(Request request) {
		Response response = new Response();
		response.setActionCode(request.getActionCode());
		response.setServiceCode(request.getServiceCode());
		response.setRspTime(now());
		response.setResCode("0");
		response.setResDesc("ok");
		response.setResType("0");
		List row = new ArrayList();
		if (request.getInfoContents() != null) {
			for (Object o : request.getInfoContents()) {
				SVCInfo in = o instanceof SVCInfo ? (SVCInfo) o : ContractJson.svcInfo((Map) o, ContractJson.PUB_REQ, true);
				SVCInfo out = new SVCInfo();
				out.setPub_info(pubInfo(in.getPub_info()));
				out.setContent(in.getContent() == null ? new LinkedHashMap() : new LinkedHashMap(in.getContent()));
				row.add(out);
			}
		}
		response.setRow(row);
		return response;
	}

	private static PubInfo pubInfo(PubInfo req) {
		PubInfo res = new PubInfo();
		if (req != null) {
			res.setType(req.getType());
			res.setSvc_cont_id(req.getSvc_cont_id());
		}
		return res;
	}

	private static Map<String, Object> pubRes(PubInfo req) {
		PubInfo res = pubInfo(req);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("TYPE", res.getType());
		m.put("SOO_ID", res.getSvc_cont_id());
		return m;
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static byte[] gunzip(byte[] body) throws IOException {
		return readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * POST of the request JSON to any path; a gzipped body (seen by its magic bytes, the clients
	 * send no header for it) gets a gzipped reply.
	 */
	static class HttpAnswer implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			try {
				byte[] body = readAll(exchange.getRequestBody());
				boolean gzip = body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b;
				byte[] reply;
				int status = 200;
				try {
					reply = answer(new String(gzip ? gunzip(body) : body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				} catch (RuntimeException e) {
					logger.error("HTTP request failed", e);
					status = 500;
					gzip = false;
					reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
				}
				if (gzip) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream out = new GZIPOutputStream(zipped);
					out.write(reply);
					out.close();
					reply = zipped.toByteArray();
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(status, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			} finally {
				exchange.close();
			}
		}
	}

	/**
	 * A JSON TCP request frame: short compress (1 = gzipped body), int body length, short isOrder,
	 * body; passes on the request JSON.
	 */
	static class FrameDecoder extends CumulativeProtocolDecoder {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			if (in.remaining() < 8) {
				return false;
			}
			int start = in.position();
			short compress = in.getShort();
			int length = in.getInt();
			in.getShort();
			if (in.remaining() < length) {
				in.position(start);
				return false;
			}
			byte[] body = new byte[length];
			in.get(body);
			out.write(new String(compress == 1 ? gunzip(body) : body, StandardCharsets.UTF_8));
			return true;
		}
	}
}
