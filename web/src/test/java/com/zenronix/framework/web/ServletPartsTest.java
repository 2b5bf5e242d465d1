/*
 * Checks that the Passwd3DES servlet encrypts and decrypts the JSON_DATA parameter with the key
 * from the system property, and that Action finds a result by its name.
 */
package com.zenronix.framework.web;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.framework.osgi.commons.util.ThreeDesUtils;
import com.zenronix.framework.web.mvc.domain.Action;
import com.zenronix.framework.web.mvc.domain.Result;
import com.zenronix.framework.web.sample.Passwd3DES;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class ServletPartsTest {

	private static String call(Passwd3DES servlet, String mode, String data) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/passwd");
		request.addParameter("MODE", mode);
		request.addParameter("JSON_DATA", data);
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response.getContentAsString();
	}

	@Test
	void passwd3DESRoundTrip() throws Exception {
		// A 24-character ASCII value gives exactly the 24 key bytes DESede needs. The property is
		// cleared afterwards so later tests see no key.
		System.setProperty(ThreeDesUtils.KEY_PROPERTY, "0123456789abcdefghijklmn");
		try {
			Passwd3DES servlet = new Passwd3DES();
			String plain = "{\"pwd\":\"s3cret+ /\"}";
			String cipher = call(servlet, "encryptMode", plain);
			assertNotEquals(plain, cipher);
			// The ciphertext must be plain Base64, with no line breaks or other characters.
			assertTrue(cipher.matches("[A-Za-z0-9+/=]+"), cipher);
			assertEquals(plain, call(servlet, "decryptMode", cipher));
			// With no MODE value the servlet is expected to decrypt, as with decryptMode.
			assertEquals(plain, call(servlet, null, cipher));
		} finally {
			System.clearProperty(ThreeDesUtils.KEY_PROPERTY);
		}
	}

	@Test
	void actionFindsResultByName() {
		Result ok = new Result();
		ok.setName("ok");
		Result error = new Result();
		error.setName("error");
		Action<Object> action = new Action<>();
		action.setResults(Arrays.asList(ok, error));
		assertSame(error, action.getResult("error"));
		// An unknown name gives null rather than an exception.
		assertNull(action.getResult("none"));
	}
}
