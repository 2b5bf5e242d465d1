// Stand-in for outside code that cannot be had: the CRM service contract (see README, stubs).
package com.zenronix.crm.soap.codec;

import com.zenronix.crm.soap.internal.client.JSONTransformFactory;
import com.zenronix.crm.spec.domain.Response;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;

/**
 * Like PrefixedStringDecoder, but stores and passes on the reply read into a Response.
 */
public class PrefixedResponseDecoder extends PrefixedStringDecoder {
	private final JSONTransformFactory.SoapInputFactoryImp transform = new JSONTransformFactory.SoapInputFactoryImp();

	public PrefixedResponseDecoder(Charset charset) {
		super(charset);
	}

	@Override
	protected Object store(IoSession session, String reply) {
		Response response = transform.transform(reply);
		if (response.getActionCode() != null) {
			session.setAttribute(response.getActionCode(), response);
		}
		return response;
	}
}
