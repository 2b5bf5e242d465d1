/*
 * Tests Servlet's entry builders. Each argument holds "&&"-separated values, one per service; the
 * value at position i goes to service i, and content item i becomes that service's content.
 */
package com.zenronix.framework.web.mvc.domain;

import static org.junit.jupiter.api.Assertions.*;

import com.zenronix.crm.spec.domain.PubInfo;
import com.zenronix.crm.spec.domain.SVCInfo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServletTest {

	/**
	 * An empty anonymous subclass is enough to get an instance.
	 */
	Servlet servlet = new Servlet() {};

	@Test
	void oneSVCInfoPerServiceWithItsShareOfEachList() {
		Map a = Map.of("ID", "1"), b = Map.of("ID", "2");
		// "F1,F2&&F3" gives the first service the field list F1, F2 and the second F3: commas
		// split a service's own fields.
		List<SVCInfo> svcs = servlet.buildEntrys("1.0&&2.0", "8801&&8802", "QRY_A&&QRY_B", "F1,F2&&F3", "1&&2", "10&&20", new Object[] { a, b });
		assertEquals(2, svcs.size());
		PubInfo first = svcs.get(0).getPub_info(), second = svcs.get(1).getPub_info();
		assertEquals(List.of("1.0", "8801", "QRY_A", List.of("F1", "F2"), "1", "10"),
				List.of(first.getSvc_cont_ver(), first.getSvc_cont_id(), first.getType(), first.getField(), first.getPage_index(), first.getPage_size()));
		assertEquals(List.of("2.0", "8802", "QRY_B", List.of("F3"), "2", "20"),
				List.of(second.getSvc_cont_ver(), second.getSvc_cont_id(), second.getType(), second.getField(), second.getPage_index(), second.getPage_size()));
		assertSame(a, svcs.get(0).getContent());
		assertSame(b, svcs.get(1).getContent());

		// Arguments left null come out as null on every entry, while each "&&" list is still
		// spread by position.
		svcs = servlet.buildEntrys2(null, null, "QRY_A&&QRY_B", null, "T1&&T2", "P1&&P2", "V1&&V2", null, null, null);
		second = svcs.get(1).getPub_info();
		assertEquals(List.of("QRY_B", "T2", "P2", "V2"), List.of(second.getType(), second.getType_cd(), second.getParam_cd(), second.getParam_value()));
		assertNull(second.getField());
		assertNull(svcs.get(1).getContent());

		// A null service type gives no entries, even when other fields are set.
		assertTrue(servlet.buildEntrys("1.0", "8801", null, "F1", null, null, null).isEmpty());
	}
}
