/*
 * Runs each JSP tag of the library outside a container, against the web app started once for the
 * class. Options, Show and Authenticate read service rows, TmpOptions calls a local server over
 * HTTP, and IbatisOptions reads rows of a statement. render gives each tag a mock page context and
 * calls doStartTag then doEndTag in page order, so the assertions compare the exact printed HTML.
 * Tags given a cache name are rendered again and their cache size checked. The last test parses
 * the tag library descriptor and matches each declared attribute to a setter.
 */
package com.zenronix.framework.web.mvc.tag;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.server.CrmServer;
import com.zenronix.crm.spec.domain.SVCInfo;
import com.zenronix.framework.web.mvc.core.ActionServletTest;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The tags on a page of the test web app: TestProxy answers Options, Show and Authenticate, the CRM stand-in TmpOptions, H2 IbatisOptions. */
class TagsTest {
	/**
	 * Set once for the class; every render builds its page on it, so each tag sees the same
	 * started web app.
	 */
	static MockServletContext sc;

	@BeforeAll
	static void webApp() {
		sc = ActionServletTest.startWebApp();
	}

	/** Runs the tag as a JSP page does; gives what it printed, with "+" when it takes its body. */
	static String render(BodyTagSupport tag) throws Exception {
		// Each render uses a fresh response, so nothing printed carries over; UTF-8 keeps the
		// Chinese option text intact.
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		MockPageContext page = new MockPageContext(sc, new MockHttpServletRequest(sc), response);
		tag.setPageContext(page);
		String body = tag.doStartTag() == Tag.EVAL_BODY_INCLUDE ? "+" : "";
		tag.doEndTag();
		// The page writer buffers its output, so it is flushed before the response content is
		// read.
		page.getOut().flush();
		return body + response.getContentAsString();
	}

	@Test
	void optionsFromTheServiceRowsWithEmptyTextAndInitValue() throws Exception {
		Options options = new Options();
		options.setService("QUERY_EMPALL_LATN");
		options.setValueField("COMMON_REGION_ID");
		options.setTextField("REGION_NAME");
		options.setEmptyText("--");
		options.setInitValue("553");
		String html = render(options);
		// The empty option comes first, then the rows in order; only the row whose value equals
		// the init value is marked selected.
		assertTrue(html.startsWith("<option value=\"\">--</option><option value=\"888\">全省</option><option value=\"553\" selected >芜湖分公司</option>"), html);
		// split drops the trailing empty piece, so with the output ending in an option, 19 pieces
		// means 19 options, the empty one included.
		assertEquals(19, html.split("</option>").length);
		// The same tag object is reused with a new service, so the new setters must fully replace
		// the earlier query.
		options.setService("QUERY_SYSUSER_PRIVILEGE");
		options.setValueField("PRIVILEGE_ID");
		options.setTextField("PRIVILEGE_NAME");
		options.setInitValue("900003000");
		assertTrue(render(options).contains("<option value=\"900003000\" selected >订单管理-手工优惠</option>"));
	}

	@Test
	void aParameterValueMayBeEmptyOrHoldEqualsSigns() {
		Options options = new Options();
		// "CODE=" gives an empty string, and only the first "=" separates name from value, so the
		// value keeps its trailing equals signs.
		options.setParameters("CODE=|TOKEN=dGVzdA==");
		assertEquals(Map.of("CODE", "", "TOKEN", "dGVzdA=="), ((SVCInfo) options.buildRequest().getInfoContents().get(0)).getContent());
	}

	@Test
	void tmpOptionsSendsItsParametersAsTheServiceContent() throws Exception {
		CrmServer crm = CrmServer.start(0, 0, 0);
		try {
			// Points crm.url at this server's HTTP port; it is cleared in finally so later tests
			// do not see it.
			System.setProperty("crm.url", "http://127.0.0.1:" + crm.getHttpPort() + "/crm");
			TmpOptions options = new TmpOptions();
			options.setProxyId("crmProxy");
			options.setService("QRY_AREA");
			options.setParameters("CODE=551|TEXT=Hefei & Co|NOTE=");
			options.setInitValue("551");
			// The one option comes from the parameters sent, and its text is HTML-escaped, &
			// becoming &amp;.
			assertEquals("<option value=\"551\" selected >Hefei &amp; Co</option>", render(options));
		} finally {
			System.clearProperty("crm.url");
			crm.stop();
		}
	}

	@Test
	void showPrintsTheTextOfTheFirstRow() throws Exception {
		Show show = new Show();
		show.setService("QRY_DEVELOPER_BY_CODE");
		show.setTextField("DEVELOPER_NAME");
		assertEquals("李四", render(show));
		// With a cache name set, tmp holds one entry per service. The first service rendered twice
		// and the second once therefore give a size of 2.
		show.setCacheName("show");
		render(show);
		assertEquals("李四", render(show));
		show.setService("QUERY_EMPALL_LATN");
		show.setTextField("REGION_NAME");
		assertEquals("全省", render(show));
		assertEquals(2, show.tmp.size());
	}

	@Test
	void authenticateTakesItsBodyWhenACodeMatchesOrReversedWhenNone() throws Exception {
		Authenticate auth = new Authenticate();
		auth.setService("QUERY_SYSUSER_PRIVILEGE");
		auth.setValueField("PRIVILEGE_CODE");
		auth.setCode("20110218002");
		// "+" means doStartTag asked for the body, so the code was found among the PRIVILEGE_CODE
		// values.
		assertEquals("+", render(auth));
		auth.setReversed(true);
		assertEquals("", render(auth));
		// Called directly, on the page context left by the last render: with reversed set, a match
		// skips the body.
		assertEquals(Tag.SKIP_BODY, auth.doStartTag());
		// With reversed set and no matching code, the body is taken.
		auth.setCode("none");
		assertEquals("+", render(auth));
	}

	@Test
	void ibatisOptionsFromTheStatementRows() throws Exception {
		IbatisOptions options = new IbatisOptions();
		options.setStatementName("Region.byLatn");
		options.setParameters("latn=34");
		options.setEmptyText("--");
		options.setInitValue("553");
		// Rows come from the H2 statement, with the row matching the init value marked selected.
		assertEquals("<option value=\"\">--</option><option value=\"551\">Hefei</option><option value=\"553\" selected >Wuhu</option>", render(options));
		// An empty name parameter is passed as an empty value; rendered twice with the same
		// parameters, the cache ends up with one entry, and the & in the text is escaped.
		options.setParameters("latn=35|name=");
		options.setCacheName("regions");
		render(options);
		assertEquals("<option value=\"\">--</option><option value=\"556\">Anqing &amp; Chizhou</option>", render(options));
		assertEquals(1, options.tmp.size());
	}

	@Test
	void everyAttributeOfTheTagLibraryIsASetterOfItsTag() throws Exception {
		NodeList tags = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/META-INF/zenronix-mvc.tld")).getElementsByTagName("tag");
		// The library declares exactly five tags.
		assertEquals(5, tags.getLength());
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			Class<?> type = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
			Map<String, PropertyDescriptor> properties = Arrays.stream(Introspector.getBeanInfo(type).getPropertyDescriptors())
					.collect(Collectors.toMap(PropertyDescriptor::getName, Function.identity()));
			NodeList names = tag.getElementsByTagName("name");
			// j starts at 1 because a tag's first name element is the tag's own name; the ones
			// after it are attribute names.
			for (int j = 1; j < names.getLength(); j++) {
				PropertyDescriptor p = properties.get(names.item(j).getTextContent());
				// A missing property and a read-only one both give null here, so the failure names
				// Tag.attribute.
				assertNotNull(p == null ? null : p.getWriteMethod(), type.getSimpleName() + "." + names.item(j).getTextContent());
			}
		}
	}
}
