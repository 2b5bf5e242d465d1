// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.soap.codec;

import com.alibaba.fastjson.JSONObject;
import com.zenronix.crm.soap.internal.ContractJson;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Decodes each length-prefixed reply, stores it as a session attribute named by its ActionCode
 * (where the caller waiting for that action finds it), then passes it on.
 */
public class PrefixedStringDecoder extends org.apache.mina.filter.codec.prefixedstring.PrefixedStringDecoder {
	private final Charset charset;

	public PrefixedStringDecoder(Charset charset) {
		super(charset);
		this.charset = charset;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		if (in.prefixedDataAvailable(getPrefixLength(), getMaxDataLength())) {
			String reply = in.getPrefixedString(getPrefixLength(), charset.newDecoder());
			out.write(store(session, reply));
			return true;
		}
		return false;
	}

	/**
	 * Stores the reply text under the ActionCode of its TcpCont; returns what is passed on.
	 */
	protected Object store(IoSession session, String reply) {
		JSONObject root = ContractJson.parse(reply, false);
		JSONObject tcpCont = root == null ? null : ContractJson.body(root).getJSONObject(ContractJson.TCP_CONT);
		String actionCode = tcpCont == null ? null : tcpCont.getString("ActionCode");
		if (actionCode != null) {
			session.setAttribute(actionCode, reply);
		}
		return reply;
	}
}
